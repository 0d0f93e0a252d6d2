package com.renvarix.blossom.ui.issueflower.bean

/**
 * Reply of /app/image/uploadOneImage; data.fileId names the stored image.
 */
class UploadOneImageBean {
    var code: Int = 0
    var message: String? = null
    var data: DataBean = DataBean()

    class DataBean {
        var fileId: String = ""
    }
}
