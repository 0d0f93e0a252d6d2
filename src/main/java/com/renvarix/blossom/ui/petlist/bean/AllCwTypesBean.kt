package com.renvarix.blossom.ui.petlist.bean

/**
 * Reply of /app/userCw/allCwTypes: the pet species. isSelected is screen state, not sent by the
 * server.
 */
class AllCwTypesBean {
    var code = 0
    var message: String? = null
    var data: List<DataBean>? = null

    class DataBean {
        var id = 0
        var type: String? = null
        var isSelected = false
    }
}
