package com.renvarix.blossom.constant

/**
 * Reply envelope {code, message, data} read by ResponseParser; code 1 means success.
 */
class Response<T> {
    var code = 0
    var message: String? = null
    var data: T? = null
}
