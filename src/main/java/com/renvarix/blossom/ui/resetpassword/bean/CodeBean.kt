package com.renvarix.blossom.ui.resetpassword.bean

/**
 * Reply of the SMS code request; code 1 means the code was sent.
 */
class CodeBean {
    var code = 0
    var message: String? = null
}
