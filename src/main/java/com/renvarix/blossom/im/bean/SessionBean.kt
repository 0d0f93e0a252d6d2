package com.renvarix.blossom.im.bean

/**
 * Reply of /im/session/getSessionC2C: the session id and the peer's eid, nickname and avatar.
 */
class SessionBean {
    var code = 0
    var message: String? = null
    var data: DataBean? = null

    class DataBean {
        var imSessionPoId: String? = null
        var nickName: String? = null
        var headPic: String? = null
        var eid: String? = null
    }
}
