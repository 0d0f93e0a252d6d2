package com.renvarix.blossom.ui.resetpassword.bean

/**
 * Reply of the password reset; code 1 means the new password is stored.
 */
class ResetPasswordBean {
    var code = 0
    var message: String? = null
}
