/*
 * Mutable holder for one event's values; ints start at 0 or -1 and the two strings start empty
 * until assigned.
 */
package com.renvarix.blossom.ui.personalhome.bean

class EventBean {
    var count: Int = 0
    var page: Int = 0
    var type: Int = 0
    var position = -1
    var userLikeFlag = -1
    var likeFlag = -1
    var replyNum = -1
    var postId = -1
    var postUserId = -1

    var sessionId = ""
    var fp = ""
}
