/*
 * Carries just a status code and a message, with no data field.
 */
package com.renvarix.blossom.ui.evaluation.bean

/**
 * Reply of /app/comment/addOrderComment.
 */
class AddOrderCommentBean {
    var code = 0
    var message: String? = null
}
