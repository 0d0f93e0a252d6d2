/*
 * Holds one order's detail as a response envelope: an integer code, a message, an untyped
 * basePageInfo and a nullable DataBean with the order's fields. Every property is mutable and
 * starts at 0 or null, so a field that is never set reads as that default.
 */
package com.renvarix.blossom.ui.orderlist.bean

class OrderDetailBean {
    var code = 0
    var data: DataBean? = null
    var message: String? = null
    var basePageInfo: Any? = null

    class DataBean {
        /**
         * Typed Any?, so callers must check the value's type before using it.
         */
        var appintmentTime: Any? = null
        var appointmentDate: Any? = null
        var groupBuyId = 0
        var groupProgress = 0
        var merchantId = 0
        var merchantName: String? = null
        var orderCount = 0
        var orderCreateTime: String? = null
        var orderNumber: String? = null
        var orderPrice = 0
        var orderProgress = 0
        var orderSkuCameraTitle: String? = null
        var orderSpuCameraDownPaymentFlag = 0
        var orderSpuCameraSmallPic: String? = null
        var orderSpuCameraTitle: String? = null
        var orderTotalPrice = 0
        var refundFee = 0
        var serviceTicketNumber: Any? = null
        var skuCameraVersion: String? = null
        var skuId = 0
        var skuPrice = 0
        var skuTotalPrice = 0
        var spuCameraVersion: String? = null
        var spuId = 0

    }
}
