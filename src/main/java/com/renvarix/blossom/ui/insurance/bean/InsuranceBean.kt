/*
 * Model for a response holding an integer code, a message, untyped page info and a nullable list
 * of DataBean rows.
 */
package com.renvarix.blossom.ui.insurance.bean

class InsuranceBean {

    var code: Int = 0
    var message: String? = null
    var basePageInfo: Any? = null
    var data: MutableList<DataBean>? = null

    class DataBean {

        /**
         * All fields except id are nullable strings.
         */
        var bdh: String? = null
        var be: String? = null
        var bf: String? = null
        var cpmc: String? = null
        var eid: String? = null
        var id: Int = 0
        var jssj: String? = null
        var qssj: String? = null
    }
}
