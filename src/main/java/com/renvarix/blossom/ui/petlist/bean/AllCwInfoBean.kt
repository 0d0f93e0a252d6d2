/*
 * Each entry has the same fields as AddCwInfoBean.DataBean; data defaults to null, so a caller
 * reading the list must handle null as well as an empty list.
 */
package com.renvarix.blossom.ui.petlist.bean

/**
 * Reply of /app/userCw/allCwInfo (and deleteCwInfo): the user's pet profiles.
 */
class AllCwInfoBean {
    var code = 0
    var message: String? = null
    var data: List<DataBean>? = null

    class DataBean {
        var color: String? = null
        var csrq: String? = null
        var height = 0
        var id = 0
        var jy: String? = null
        var name: String? = null
        var photo: String? = null
        var pzId = 0
        var pzName: String? = null
        var sex: String? = null
        var typeId = 0
        var userId = 0
        var ym: String? = null
    }
}
