/*
 * Response model of a member's profile: data holds avatar, nickname, level figures and a workList
 * of entries, each with an id, picture, title, active value and a today-finished flag.
 */
package com.renvarix.blossom.ui.members.bean

class MembersBean {
    var code: Int? = null
    var message: String? = null
    var data: DataBean? = null

    class DataBean {
        var headPic: String? = null
        var nickName: String? = null
        var vipLevel = 0
        var nextLevel = 0
        var activeDegree: Int? = null
        var nextLevelActiveDegree: Int? = null
        var hb = 0
        var workList: List<WorkListBean>? = null

        class WorkListBean {
            var id: Int? = null
            var pic: String? = null
            var title: String? = null
            var active: Int? = null
            var hb: Int? = null
            var todayFinishFlag: Int? = null
        }
    }
}
