/*
 * Mutable shape for a list of replies, built like ReplyListBean. Its DataBean has no reply count
 * and adds resourceUseNickName.
 */
package com.renvarix.blossom.ui.personalhome.bean

class SubReplyBean{

    var code: Int = 0
    var message: String? = null
    var basePageInfo: Any? = null
    var data: List<DataBean>? = null
        class DataBean {

            var likeCount: Int = 0
            var likeFlag: Int = 0
            var replyContent: String? = null
            var replyId: Int = 0
            var replyTime: String? = null
            /**
             * Declared Any?, so any value assigned here passes without a type check and must be
             * cast before use.
             */
            var resourceUseNickName: Any? = null
            var userHeadPic: String? = null
            var userId: Int = 0
            var userNickName: String? = null
        }
    }
