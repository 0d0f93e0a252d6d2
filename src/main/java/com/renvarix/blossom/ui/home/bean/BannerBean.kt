/*
 * Carries a status code, a message and an optional list of spuId and banner pairs.
 */
package com.renvarix.blossom.ui.home.bean

class BannerBean {

    var code: Int = 0
    var message: String? = null
    var basePageInfo: Any? = null
    var data: List<DataBean>? = null

    class DataBean {

        var spuId: Int = 0

        var banner: String? = null
    }
}
