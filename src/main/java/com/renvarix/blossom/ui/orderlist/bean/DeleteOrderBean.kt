package com.renvarix.blossom.ui.orderlist.bean

/**
 * Reply of /app/order/deleteOrder: only the result code and message are read.
 */
class DeleteOrderBean {
    var code = 0
    var message: String? = null
    var basePageInfo: Any? = null
}
