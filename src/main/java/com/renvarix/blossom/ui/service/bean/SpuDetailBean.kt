/*
 * Holds a detail response for one spu as nested mutable classes. The outer wrapper carries a code,
 * a message and a DataBean, which groups the spu, its merchant, a comment summary, specification
 * lists, group-buy entries and the sku list. No class here runs any logic: every field is a var
 * with a default, so values are set from outside and read back unchanged. Numbers default to 0 and
 * objects and lists to null, so readers cannot tell a missing number from a real zero.
 */
package com.renvarix.blossom.ui.service.bean

class SpuDetailBean {

    var code: Int = 0
    var message: String? = null
    var data: DataBean? = null
    var basePageInfo: Any? = null

    class DataBean {

        var spu: SpuBean? = null

        var merchant: MerchantBean? = null

        var comment: CommentBean? = null

        /**
         * Each SpeBean pairs one specification with its list of values, and that list may itself
         * be null.
         */
        var spe: List<SpeBean>? = null

        var groupBuy: List<GroupBuyBean>? = null

        /**
         * Null when absent, which differs from an empty list, so callers must handle both cases.
         */
        var sku: List<SkuBean>? = null

        class SpuBean {
            var spuApproveProgress: Int = 0
            var spuPutOnShelfFlag: Int = 0
            var spuRemoveFlag: Int = 0
            var id: Int = 0
            var spuTypeId: Int = 0
            var spuCategoryId: Int = 0
            var merchantId: Int = 0
            var spuTitle: String? = null
            var spuVersion: String? = null
            var spuSaleCount: Int = 0
            /**
             * Although it is written as `String ?=`, this is the same nullable String with a null
             * default as the fields around it.
             */
            var spuTextDescription: String ?= null
            var spuImageBanner: String? = null
            var spuImageDescription: String? = null
            var spuCreateTime: String? = null
            var spuServiceExpireMonth: Int = 0
            var spuServiceDownPaymentFlag: Int = 0
            var spuServiceDownPaymentPercent: Int = 0
            var spuServiceAppointmentOpenFlag: Int = 0
            var spuDiscountFlag: Int = 0
            var spuGroupFlag: Int = 0
            var spuGroupUserCount: Int = 0
            var spuSmallPic: String? = null
            var spuBuyNotes: String? = null
        }

        class MerchantBean {
            var merchantContactTelephone: String? = null
            var id: Int = 0
            var merchantGrade: Double = 0.toDouble()
            var merchantName: String? = null
            var merchantApproveProgress: Int = 0
            var merchantActiveStatus: Int = 0
            var merchantLogo: String? = null
            var merchantDescription: String? = null
            var merchantAddress: String? = null
            var merchantContactUser: String? = null
            var merchantLongitude: Double = 0.toDouble()
            var merchantLatitude: Double = 0.toDouble()
        }

        class CommentBean {

            var lastCommentShowPo: LastCommentShowPoBean? = null

            var gradeInfoPo: GradeInfoPoBean? = null

            class LastCommentShowPoBean {
                var spuGrade: String? = null
                var commentId: Int = 0
                var userId: Int = 0
                var nickName: String? = null
                /**
                 * Unlike the other picture fields, this one is typed Any?, so the kind of its
                 * content is not fixed here.
                 */
                var headPic: Any? = null
                var commentSkuCameraTitle: String? = null
                var commentLikeNum: Int = 0
                var commentContent: String? = null
                var commentImages: String? = null
                var commentCreateTime: String? = null
                var replyCount: Int = 0
            }

            class GradeInfoPoBean {
                var count: Int = 0
                var grade: Double = 0.toDouble()
                var spuPercent: Double = 0.toDouble()
            }
        }

        class SpeBean {

            var specification: SpecificationBean? = null

            var values: List<ValuesBean>? = null

            class SpecificationBean {
                /**
                 * This is the only non-null String in this file, so readers need no null check; it
                 * starts as an empty string.
                 */
                var selectId: String = ""
                var specificationNumberFlag: Int = 0
                var spuId: Int = 0
                var specificationType: Int = 0
                var specificationName: String? = null
                var categoryId: Int = 0
                var specificationSearchFlag: Int = 0
                var specificationEnableType: Int = 0
                var id: Int = 0
                var specificationUnit: String? = null
            }

            class ValuesBean {
                /**
                 * The name is spelled spcificationId, so any code that reads it must use exactly
                 * this name.
                 */
                var spcificationId: Int = 0
                var id: Int = 0
                var spuId: Int = 0
                var value: String? = null
            }
        }

        class GroupBuyBean {
            var groupId: Int = 0
            var userHeadPic: String? = null
            var userNickName: String? = null
        }

        class SkuBean {
            var id: Int = 0
            var skuEnableFlag: Int = 0
            var spuId: Int = 0
            var skuTitle: String? = null
            /**
             * Each sku has three price fields, all Int with a 0 default, so an unset price reads
             * as 0.
             */
            var skuPrice: Int = 0
            var skuDiscountPrice: Int = 0
            var skuGroupPrice: Int = 0
            var skuVersion: String? = null
            var skuSpecification: String? = null
            var skuCreateTime: String? = null
        }
    }
}
