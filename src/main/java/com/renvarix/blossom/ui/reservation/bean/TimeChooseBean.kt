/*
 * Maps a time-choice response: a status code, message, untyped page info, and a list of period
 * entries with open flags.
 */
package com.renvarix.blossom.ui.reservation.bean

class TimeChooseBean {

    var code: Int = 0
    var message: String? = null
    var basePageInfo: Any? = null
    var data: List<DataBean>? = null

    class DataBean {

        var count: Any? = null
        var period: String? = null
        var timeChoose: String? = null
        var openFlag: Int = 0

    }
}
