/*
 * Only a status code and message come back for an image deletion.
 */
package com.renvarix.blossom.ui.issueflower.bean

class DeleteImageBean {
    var code: Int = 0
    var message: String? = null
}
