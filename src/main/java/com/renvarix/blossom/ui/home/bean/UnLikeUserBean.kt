package com.renvarix.blossom.ui.home.bean

/**
 * Users who follow you, from /app/user/getUnLikeBackUser; hgFlag 1 means you follow them back.
 */
class UnLikeUserBean {
    var code: Int = 0
    var message: String? = null
    var basePageInfo: Any? = null
    var data: List<DataBean>? = null

    class DataBean {
        var userId: Int = 0
        var userHeadPic: String? = null
        var userNickName: String? = null
        var hgFlag: Int = 0
    }
}
