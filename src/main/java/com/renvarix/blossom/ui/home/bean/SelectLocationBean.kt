package com.renvarix.blossom.ui.home.bean

/**
 * Nearby users from /app/user/selectLocation, each with the pets shown on the match cards.
 */
class SelectLocationBean {
    var code: Int = 0
    var message: String? = null
    var data: List<DataBean>? = null

    class DataBean {
        var userInfo: UserInfoBean? = null
        var cwInfoPos: List<CwInfoPosBean>? = null

        class UserInfoBean {
            var userId: Int = 0
            var distance: Double = 0.0//距离，单位米
        }

        class CwInfoPosBean {
            var photo: String? = null
            var name: String? = null
            var sex: String? = null//"GG" 公，其他为母
            var pzName: String? = null//品种
            var csrq: String? = null//出生日期
        }
    }
}
