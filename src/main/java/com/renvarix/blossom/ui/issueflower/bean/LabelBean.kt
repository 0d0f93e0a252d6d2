/*
 * A reply that lists labels, each with an integer id and its text.
 */
package com.renvarix.blossom.ui.issueflower.bean

class LabelBean {
    var code: Int = 0
    var message: String? = null
    var data: List<DataBean>? = null

    class DataBean {
        var id: Int = 0
        var text: String? = null
    }
}
