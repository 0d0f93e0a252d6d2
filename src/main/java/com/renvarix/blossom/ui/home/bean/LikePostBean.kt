package com.renvarix.blossom.ui.home.bean

/**
 * Reply of likePost, cancelLikePost, removePost and clearRemovePost; the last sends the number of
 * cleared records as data.
 */
class LikePostBean {
    var code: Int = 0
    var message: String? = null
    var data: Any? = null
}
