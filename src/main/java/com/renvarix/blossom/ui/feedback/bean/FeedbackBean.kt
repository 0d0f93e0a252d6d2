/*
 * Holds only the status code and message of a feedback reply.
 */
package com.renvarix.blossom.ui.feedback.bean

class FeedbackBean {
    var code = 0
    var message: String? = null
}
