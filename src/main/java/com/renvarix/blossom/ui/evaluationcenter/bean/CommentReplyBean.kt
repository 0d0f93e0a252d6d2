/*
 * Holds a reply-list response: a status code, a message, untyped page info and replies carrying
 * content, time, avatar and nickname strings.
 */
package com.renvarix.blossom.ui.evaluationcenter.bean

class CommentReplyBean {
    var code = 0
    var message: String? = null
    var basePageInfo: Any? = null
    var data: List<DataBean>? = null

    class DataBean {
        var replyContent: String? = null
        var replyTime: String? = null
        var userHeadPic: String? = null
        var userNickName: String? = null
    }
}
