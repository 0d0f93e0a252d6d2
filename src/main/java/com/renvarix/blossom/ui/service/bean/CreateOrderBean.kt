/*
 * Holds an order-creation response as plain mutable fields: a status code and message around a
 * nested DataBean, with nothing computed here.
 */
package com.renvarix.blossom.ui.service.bean

class CreateOrderBean {

    var code: Int = 0
    var message: String? = null
    var data: DataBean? = null
    var basePageInfo: Any? = null

    class DataBean {

        /**
         * Typed Any? so any kind of value fits; readers must check its type before use.
         */
        var appointmentDate: Any? = null
        var appointmentTime: Any? = null
        var orderNumber: String? = null
        var spuSmallPic: String? = null
        var spuTitle: String? = null
        var skuTitle: String? = null
        var merchantName: String? = null
        var prepayId: String? = null
        var orderProgress: Int = 0
        var totalPrice: Int = 0
        var createTime: String? = null
    }
}
