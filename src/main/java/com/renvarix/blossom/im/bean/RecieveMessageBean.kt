/*
 * Holds the fields of one received message, all mutable, defaulting to null or zero.
 */
package com.renvarix.blossom.im.bean

class RecieveMessageBean {
    var cFp: String? = null
    var fp: String? = null
    var message: String? = null
    var msgType = 0
    var sendType: String? = null
    var sessionId: String? = null
    var time: Long = 0
}
