/*
 * Reply to adding a reply: code and message, plus data with the reply's text, id, time and user
 * id.
 */
package com.renvarix.blossom.ui.personalhome.bean

class AddReplyBean {

    var code: Int = 0
    var message: String? = null
    var data: DataBean? = null

    class DataBean {

        var replyContent: String? = null
        var replyId: Int = 0
        var replyTime: String? = null
        var userId: Int = 0
        var resourceUseNickName: Any? = null
    }
}
