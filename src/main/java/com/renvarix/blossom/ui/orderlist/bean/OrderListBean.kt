/*
 * Holds an order-list response with the same envelope of code, message and basePageInfo as the
 * detail bean, but with a nullable list of DataBean entries.
 */
package com.renvarix.blossom.ui.orderlist.bean

class OrderListBean {
    var code = 0
    /**
     * Null and an empty list are separate states, so callers must handle both before iterating.
     */
    var data: List<DataBean>? = null
    var message: String? = null
    var basePageInfo: Any? = null

    class DataBean {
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
        var skuCameraVersion: String? = null
        var skuId = 0
        var skuPrice = 0
        var skuTotalPrice = 0
        var spuCameraVersion: String? = null
        var spuId = 0

    }
}
