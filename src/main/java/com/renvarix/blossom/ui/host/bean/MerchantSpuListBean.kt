/*
 * Holds the response for a merchant's service list. Each DataBean in data becomes one row of
 * MerchantSpuAdapter.
 */
package com.renvarix.blossom.ui.host.bean

class MerchantSpuListBean {

    /**
     * code : 0
     * data : [{"spuId":20,"merchantId":20,"spuTitle":"软件安装","merchantDistance":10,"spuSaleCount":"0","spuGrade":"4.5","spuGroupFlag":0,"spuDiscountFlag":0,"price":20000,"spuSmallPic":"/static/blossom/assets/image/temp-left-pic.png"}]
     * message : 请求成功
     * basePageInfo : null
     */

    var code: Int = 0
    var message: String? = null
    var basePageInfo: Any? = null
    /**
     * Null until filled, and the list is not paged here.
     */
    var data: List<DataBean>? = null

    class DataBean {
        /**
         * spuId : 20
         * merchantId : 20
         * spuTitle : 软件安装
         * merchantDistance : 10
         * spuSaleCount : 0
         * spuGrade : 4.5
         * spuGroupFlag : 0
         * spuDiscountFlag : 0
         * price : 20000
         * spuSmallPic : /static/blossom/assets/image/temp-left-pic.png
         */

        var spuId: Int = 0
        var merchantId: Int = 0
        var spuTitle: String? = null
        var merchantDistance: Int = 0
        /**
         * The sample quotes these two as strings, but they are held as numbers. The adapter prints
         * spuSaleCount after "已售：" and shows spuGrade as stars and as text.
         */
        var spuSaleCount: Int =0
        var spuGrade: Double =0.0
        var spuGroupFlag: Int = 0
        var spuDiscountFlag: Int = 0
        /**
         * The price is in hundredths, so 20000 is shown as ￥200.00.
         */
        var price: Int = 0
        var spuSmallPic: String? = null
    }
}
