/*
 * Mutable shape for a list of posts: a code and a message wrap a nullable list of DataBean. Each
 * entry has the same fields as PostByIdBean's DataBean except userLikeFlag.
 */
package com.renvarix.blossom.ui.personalhome.bean

class UserFlowerBean {

    var code: Int = 0
    var message: String? = null
    var basePageInfo: Any? = null
    /**
     * Null until assigned, and distinct from an empty list, so callers must check for both cases.
     */
    var data: List<DataBean>? = null

    class DataBean {

        var likeFlag: Int = 0
        var likeNum: Int = 0
        var postContent: String? = null
        var postId: Int = 0
        var postImages: String? = null
        var postTime: String? = null
        var postTitle: String? = null
        var postUserHeadPic: String? = null
        var postUserId: Int = 0
        var postUserName: String? = null
        var replyNum: Int = 0
    }
}
