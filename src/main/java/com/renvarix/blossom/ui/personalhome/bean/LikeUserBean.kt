/*
 * Reply with a code, a message and an untyped data value.
 */
package com.renvarix.blossom.ui.personalhome.bean

class LikeUserBean {

    var code: Int = 0
    var message: String? = null
    var data: Any? = null
}
