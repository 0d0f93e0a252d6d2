/*
 * Mutable shape for one post: a code, a message and an untyped page-info value wrap a single
 * nullable DataBean. That DataBean carries the post's title, content, images and time, its
 * author's id, name and head picture, and its like and reply counts.
 */
package com.renvarix.blossom.ui.personalhome.bean

class PostByIdBean {

    var code: Int = 0
    var message: String? = null
    var basePageInfo: Any? = null
    /**
     * Stays null until a caller assigns it, so readers must check it before reading any post
     * field.
     */
    var data: DataBean? = null

    class DataBean {

        var userLikeFlag: Int = 0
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
