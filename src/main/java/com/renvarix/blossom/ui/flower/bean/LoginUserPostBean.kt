/*
 * Holds a response with a code, a message, page info and the user's posts, which MyFlowerAdapter
 * binds one per cell.
 */
package com.renvarix.blossom.ui.flower.bean

class LoginUserPostBean {
    var code: Int = 0
    var message: String? = null
    var basePageInfo: Any? = null
    var data: List<DataBean>? = null

    class DataBean {
        var postContent: String? = null
        var postUserName: String? = null
        var replyNum: Int = 0
        var postTitle: String? = null
        var likeFlag: Any? = null
        var userLikeFlag: Any? = null
        var likeNum: Int = 0
        var postId: Int = 0
        var postTime: String? = null
        var postUserId: Int = 0
        /**
         * MyFlowerAdapter parses this as JSON array text and shows only its first entry.
         */
        var postImages: String? = null
        var postUserHeadPic: String? = null
    }
}
