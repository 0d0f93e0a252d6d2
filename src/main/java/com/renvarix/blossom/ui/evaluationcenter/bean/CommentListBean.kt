/*
 * Models one page of comments: a status code, a message, untyped paging info and a list of comment
 * rows, each with its author, text, counts and like state.
 */
package com.renvarix.blossom.ui.evaluationcenter.bean

class CommentListBean {
    var code = 0
    var message: String? = null
    var basePageInfo: Any? = null
    /**
     * Stays null when the reply has no list, so readers must check it before iterating.
     */
    var data: List<DataBean>? = null

    class DataBean {
        var commentContent: String? = null
        var commentCreateTime: String? = null
        var commentId = 0
        /** JSON array of image paths, as a string. */
        var commentImages: String? = null
        var commentLikeNum = 0
        var commentSkuCameraTitle: String? = null
        var headPic: String? = null
        var nickName: String? = null
        var replyCount = 0
        var spuGrade: String? = null
        var isLike = false
    }
}
