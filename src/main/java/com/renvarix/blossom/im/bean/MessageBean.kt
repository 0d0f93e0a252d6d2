package com.renvarix.blossom.im.bean

/**
 * The content of an IM message: sender and receiver eids, type ("text"/"image"), data (the text or
 * the uploaded image path) and exc, a JSON string of DataBean.
 */
class MessageBean {
    var sessionId: String? = null
    var from: String? = null
    var to: String? = null
    var type: String? = null
    var data: String? = null
    var exc: String? = null

    /**
     * Sender details; w and h are the image size, for images only.
     */
    class DataBean {
        var sendId = 0
        var nickName: String? = null
        var headPic: String? = null
        var w = 0f
        var h = 0f
    }
}
