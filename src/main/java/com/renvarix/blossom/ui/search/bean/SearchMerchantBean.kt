/*
 * Holds a merchant search response: result code, message, untyped page info and a list of merchant
 * entries, with every field mutable and defaulting to null or zero.
 */
package com.renvarix.blossom.ui.search.bean

class SearchMerchantBean {

    var basePageInfo: Any? = null
    var code: Int = 0
    var message: String? = null
    var data: List<DataBean>? = null

    class DataBean {

        var id: Int = 0
        var merchantName: String? = null
        var merchantDescription: String? = null
        var merchantAddress: String? = null
        var merchantLogo: String? = null
        var merchantLongitude: Double = 0.toDouble()
        var merchantLatitude: Double = 0.toDouble()
        var merchantGrade: Double = 0.toDouble()
        var merchantDistance: String? = null
        /**
         * The element type is star-projected, so readers must cast each item before use.
         */
        var spuPos: List<*>? = null
    }
}
