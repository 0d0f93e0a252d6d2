/*
 * Carries a status code, a message and an optional list of merchants. Each merchant has a
 * location, a description, a logo, a distance, a grade and a nested list of product entries with
 * prices and group and discount flags.
 */
package com.renvarix.blossom.ui.home.bean

class StoreHomeMerchantsBean {
    var code: Int = 0
    var message: String? = null
    var data: List<DataBean>? = null

    class DataBean {
        /**
         * "id":1,
         * "merchantName":"商家名称",
         * "merchantAddress":"商家地址",
         * "merchantLatitude":10.10,
         * "merchantLongitude":2.23,
         * "merchantDescription":"商家简介",
         * "merchantLogo":"image",
         * "merchantDistance":1,
         * "merchantGrade":10.2
         * "spuPos":""
         */
        var id: Int = 0
        var merchantName: String? = null
        var merchantAddress: String? = null
        var merchantLatitude: Double = 0.0
        var merchantLongitude: Double = 0.0
        var merchantDescription: String? = null
        var merchantLogo: String? = null
        /**
         * This starts at -1 and not 0, so a distance that was never set is told apart from a
         * distance of 0.
         */
        var merchantDistance: Int = -1//商家距离
        var merchantGrade: Double = 0.0//商家评分
        var spuPos: List<SpuPosBean>? = null

        class SpuPosBean {
            /**
             * merchantId : 21
             * spuId : 21
             * spuTitle : 啊啊啊啊阿斯顿啊实打实的
             * spuPrice : 12
             * spuGroupFlag : 1
             * spuDiscountFlag : 1
             */
            var merchantId: Int = 0//商家ID
            var spuId: Int = 0//spuID
            var spuTitle: String? = null//商品标题
            /**
             * The base, group and discount prices are all whole Ints that start at 0.
             */
            var spuPrice: Int = 0//基准价格
            var spuSmallPic: String? = null//图片
            /**
             * The group and discount flags are Ints, not Booleans, and this class does not say
             * which values mean that a flag is on.
             */
            var spuGroupFlag: Int = 0//拼团标志
            var skuGroupPrice: Int = 0//拼团价格
            var skuDiscountPrice: Int = 0//折扣价格
            var spuDiscountFlag: Int = 0//折扣标志
        }
    }
}
