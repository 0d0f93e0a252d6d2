/*
 * Holds a ticket list response made of a code, a message, paging info and a list of tickets. Each
 * DataBean carries the merchant, price, expiry and progress fields that ServiceTicketAdapter turns
 * into one row.
 */
package com.renvarix.blossom.ui.cardticketcenter.bean

class ServiceTicketBean {
    var code = 0
    var message: String? = null
    var basePageInfo: Any? = null
    var data: List<DataBean>? = null

    class DataBean {

        var merchantId = 0
        var merchantName: String? = null
        var merchantAddress: String? = null
        var merchantLatitude = 0.0
        var merchantLongitude = 0.0
        var ticketNumber: String? = null
        var skuPrice = 0
        /**
         * Price in hundredths; the adapter divides it by 100 for display.
         */
        var ticketPrice = 0
        /**
         * May be null, empty or the text "null"; the adapter treats all three as no expiry.
         */
        var ticketExpreTime: String? = null
        var ticketCreateTime: String? = null
        var orderSpuCameraDownPaymentFlag = 0
        var spuBuyNotes: Any? = null
        var orderSpuCameraTitle: String? = null
        /**
         * Empty by default. The adapter only gives button labels for kTypeUnUse, kTypeUse and
         * kTypeClose.
         */
        var ticketProgress = ""
        var merchantLogo: String? = null
    }
}
