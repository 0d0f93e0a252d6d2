package com.renvarix.blossom.ui.petlist.bean

/**
 * Reply of /app/userCw/allCwPz: the breeds of one species.
 */
class AllCwPzBean {
    var code = 0
    var message: String? = null
    var data: List<DataBean>? = null

    class DataBean {
        var id = 0
        var typeId = 0
        var name: String? = null
    }
}
