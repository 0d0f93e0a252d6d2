package com.renvarix.blossom.ui.issueflower.bean

/**
 * Reply of /app/image/uploadOneFile; data is the stored file's path.
 */
class UploadImageBean {
    var code: Int = 0
    var message: String? = null
    var data: Any? = null
}
