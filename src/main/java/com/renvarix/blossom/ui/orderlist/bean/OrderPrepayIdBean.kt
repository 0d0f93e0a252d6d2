package com.renvarix.blossom.ui.orderlist.bean

/**
 * Reply of /app/order/getOrderPrepayId: data is the WeChat prepay id of the order.
 */
class OrderPrepayIdBean {
    var code = 0
    var data: String? = null
    var message: String? = null
    var basePageInfo: Any? = null
}
