/*
 * Holds a response that carries a single ticket in data. Its DataBean has the same fields as
 * ServiceTicketBean.DataBean, except that there is no ticketProgress and spuBuyNotes is typed as
 * String.
 */
package com.renvarix.blossom.ui.cardticketcenter.bean

class TicketInfoBean {
    var code = 0
    var message: String? = null
    var basePageInfo: Any? = null
    /**
     * A single object here, where ServiceTicketBean holds a list.
     */
    var data: DataBean? = null

    class DataBean {

        var merchantId = 0
        var merchantName: String? = null
        var merchantAddress: String? = null
        var merchantLatitude = 0.0
        var merchantLongitude = 0.0
        var ticketNumber: String? = null
        var skuPrice = 0
        var ticketPrice = 0
        var ticketExpreTime: String? = null
        var ticketCreateTime: String? = null
        var orderSpuCameraDownPaymentFlag = 0
        var spuBuyNotes: String? = null
        var orderSpuCameraTitle: String? = null
        var merchantLogo: String? = null
    }
}
