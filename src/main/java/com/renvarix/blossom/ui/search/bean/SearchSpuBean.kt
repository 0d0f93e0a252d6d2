/*
 * Holds a product search response in the same shape as the merchant one: code, message, page info
 * and a list of product entries.
 */
package com.renvarix.blossom.ui.search.bean

class SearchSpuBean {

    var basePageInfo: Any? = null
    var code: Int = 0
    var message: String? = null
    var data: List<DataBean>? = null

    class DataBean {

        var spuId: Int = 0
        var spuTitle: String? = null
        var spuSmallPic: String? = null
        var merchantId: Int = 0
        var spuDiscountFlag: Int = 0
        var spuGrade: Double = 0.toDouble()
        var spuSaleCount: Int = 0
        var spuGroupFlag: Int = 0
        /**
         * price and merchantDistance are plain Int here, while the merchant entry keeps its
         * distance as a String.
         */
        var price: Int = 0
        var merchantDistance: Int = 0
    }
}
