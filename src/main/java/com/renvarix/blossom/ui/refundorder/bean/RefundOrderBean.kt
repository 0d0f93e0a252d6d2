package com.renvarix.blossom.ui.refundorder.bean

/**
 * Reply of /app/order/refundOrder: only the result code and message are read.
 */
class RefundOrderBean {
    var code = 0
    var message: String? = null
    var basePageInfo: Any? = null
}
