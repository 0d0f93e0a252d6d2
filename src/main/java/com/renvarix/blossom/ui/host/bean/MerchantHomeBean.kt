/*
 * Holds the merchant home response: code and message wrap a DataBean. That DataBean groups the
 * merchant's details, the rating summary and the list of services. ServiceAdapter shows the proSpu
 * entries. Every field is mutable with a null or zero default, so a value missing from the
 * response reads as null or 0.
 */
package com.renvarix.blossom.ui.host.bean

class MerchantHomeBean {


    /**
     * code : 0
     * message : 请求成功
     * basePageInfo : null
     */

    var code: Int = 0
    /**
     * Null until it is filled, so callers must check it before they reach merchant, gradeInfo or
     * proSpu.
     */
    var data: DataBean? = null
    var message: String? = null
    var basePageInfo: Any? = null

    class DataBean {
        /**
         * gradeInfo : {"grade":4.5,"servicePercent":63.33,"environmentPercent":96.67}
         * proSpu : [{"spuId":1,"spuTitle":"嵌入式","spuGradle":null,"spuSmallPic":"/static/blossom/assets/image/temp-left-pic.png","spuPrice":21000,"spuGroupFlag":1,"spuDiscountFlag":0,"skuDiscountPrice":0,"skuGroupPrice":10000,"merchantId":0}]
         */

        var merchant: MerchantBean? = null
        var gradeInfo: GradeInfoBean? = null
        var proSpu: List<ProSpuBean>? = null

        class MerchantBean {
            var merchantName: String? = null
            var merchantDescription: String? = null
            var merchantAddress: String? = null
            var merchantContactTelephone: Any? = null
            /**
             * The coordinates default to 0.0, so a missing location cannot be told apart from a
             * real point at zero.
             */
            var merchantLongitude: Double = 0.toDouble()
            var merchantLatitude: Double = 0.toDouble()
            var merchantLogo: String? = null
            var buyCount: Int = 0//购买总数
            var spuCount: Int = 0//服务总数
        }

        /**
         * The rating summary: grade is on the same scale as the sample 4.5, and the two percents
         * are kept as given, such as 63.33.
         */
        class GradeInfoBean {
            /**
             * grade : 4.5
             * servicePercent : 63.33
             * environmentPercent : 96.67
             */

            var grade: Double = 0.toDouble()
            var servicePercent: Double = 0.toDouble()
            var environmentPercent: Double = 0.toDouble()
        }

        /**
         * One service entry. All prices are in hundredths, and ServiceAdapter divides them by 100
         * for display.
         */
        class ProSpuBean {
            /**
             * spuId : 1
             * spuTitle : 嵌入式
             * spuGradle : null
             * spuSmallPic : /static/blossom/assets/image/temp-left-pic.png
             * spuPrice : 21000
             * spuGroupFlag : 1
             * spuDiscountFlag : 0
             * skuDiscountPrice : 0
             * skuGroupPrice : 10000
             * merchantId : 0
             */

            var spuId: Int = 0
            var spuTitle: String? = null
            var spuGradle: Any? = null
            var spuSmallPic: String? = null
            var spuPrice: Int = 0
            /**
             * When this is 1, skuGroupPrice is shown as the sale price. Otherwise spuDiscountFlag
             * set to 1 picks skuDiscountPrice, and any other value shows no sale price.
             */
            var spuGroupFlag: Int = 0
            var spuDiscountFlag: Int = 0
            var skuDiscountPrice: Int = 0
            var skuGroupPrice: Int = 0
            var merchantId: Int = 0
        }
    }
}
