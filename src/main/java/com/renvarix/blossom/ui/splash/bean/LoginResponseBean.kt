package com.renvarix.blossom.ui.splash.bean

/**
 * Reply of the login-type requests. On code 1, data is the AES-encrypted JSON of
 * WechatLoginBean.DataBean.
 */
class LoginResponseBean {
    var code = 0
    var message: String? = null
    var data: String? = null
}
