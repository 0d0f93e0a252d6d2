/*
 * Holds a response with a result code, a message, untyped page info and a list of liked posts.
 * Every field is mutable and starts null or at a numeric default.
 */
package com.renvarix.blossom.ui.flower.bean

class LikePostBean {
    var code: Int = 0
    var message: String? = null
    var basePageInfo: Any? = null
    var data: List<DataBean>? = null

    class DataBean {
        var postContent: String? = null
        var likeTime: String? = null
        var postUserNickName: String? = null
        var postTitle: String? = null
        var likeFlag: Int = 1
        var userLikeFlag: Int = 0
        var postId: Int = 0
        var postTime: String? = null
        var postUserId: Int = 0
        var postImages: String? = null
        var postUserHeadPic: String? = null
    }
}
