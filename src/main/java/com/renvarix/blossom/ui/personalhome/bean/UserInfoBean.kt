/*
 * Reply with a user's profile: id, nickname, signature, avatar, two like totals and likeFlag;
 * numbers default to 0.
 */
package com.renvarix.blossom.ui.personalhome.bean

class UserInfoBean {

    var code: Int = 0
    var message: String? = null
    var data: DataBean? = null

    class DataBean {

        var userId: Int = 0
        var userNickName: String? = null
        var signature: String? = null
        var userHeadPic: String? = null
        var totalPostLikeNum: Int = 0
        var totalUserLikeNum: Int = 0
        var likeFlag: Int = 0
    }
}
