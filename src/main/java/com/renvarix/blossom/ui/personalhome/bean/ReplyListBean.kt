/*
 * Mutable shape for a list of replies: a code and a message wrap a nullable list of DataBean. Each
 * entry holds one reply's text and time, its author's id, nickname and head picture, and its like
 * and reply counts.
 */
package com.renvarix.blossom.ui.personalhome.bean

class ReplyListBean {

    var code: Int = 0
    var message: String? = null
    var basePageInfo: Any? = null
    /**
     * A null list and an empty list are different values here, so callers must handle both.
     */
    var data: List<DataBean>? = null

    class DataBean {

        var likeCount: Int = 0
        var likeFlag: Int = 0
        var replyContent: String? = null
        var replyCount: Int = 0
        var replyId: Int = 0
        var replyTime: String? = null
        var userHeadPic: String? = null
        var userId: Int = 0
        var userNickName: String? = null
    }
}
