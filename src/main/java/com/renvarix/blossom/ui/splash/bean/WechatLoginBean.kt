/*
 * UserUtil.setUser copies every DataBean field into the shared User, replacing null strings with
 * empty ones; token is copied only when its isLogin flag is true.
 */
package com.renvarix.blossom.ui.splash.bean

/**
 * The user record of a login, decrypted from LoginResponseBean.data.
 */
class WechatLoginBean {
    var code = 0
    var message: String? = null
    var data: DataBean? = null

    class DataBean {
        var id = 0
        var eid: String? = null
        var token: String? = null
        var nickName: String? = null
        var headPic: String? = null
        var signature: String? = null
        var sex = 0
        var telephone: String? = null
        var activeDegree = 0
    }
}
