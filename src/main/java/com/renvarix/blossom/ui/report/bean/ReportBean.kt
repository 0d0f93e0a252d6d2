/*
 * Reply with only a result code, 0 by default, and a message.
 */
package com.renvarix.blossom.ui.report.bean

class ReportBean {
    var code = 0
    var message: String? = null
}
