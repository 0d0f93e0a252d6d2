package com.renvarix.blossom.ui.flower.bean

/**
 * Users you follow (getLikeUser) or who follow you (getBeLikeUser).
 */
class LikeUserBean {
    var code: Int = 0
    var message: String? = null
    var basePageInfo: Any? = null
    var data: List<DataBean>? = null

    class DataBean {
        var userId: Int = 0
        var userHeadPic: String? = null
        var userNickName: String? = null
        var userSignature: String? = null
        var hgFlag: Int = 0//1 表示互相关注
        /**
         * Only the list of users you follow reads it, so it starts true when the reply leaves it
         * out.
         */
        var isLike: Boolean = true
    }
}
