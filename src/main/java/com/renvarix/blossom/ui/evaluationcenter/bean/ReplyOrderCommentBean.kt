/*
 * Wraps a status code and message with one reply's content and creation time.
 */
package com.renvarix.blossom.ui.evaluationcenter.bean

class ReplyOrderCommentBean {
    var code = 0
    var message: String? = null
    var data: DataBean? = null

    class DataBean {
        var replyContent: String? = null
        var replyCreateTime: String? = null
    }
}
