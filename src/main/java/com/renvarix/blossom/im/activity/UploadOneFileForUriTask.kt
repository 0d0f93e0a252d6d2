/*
 * Uploads an image from a Uri as a multipart form and updates the progress of the matching chat
 * message while the upload runs. When the result code is 1, it sends an image message with the
 * returned data. The progress callback finds its message in the activity's messageList by cFp and
 * redraws that row through messageAdapter. The send step reads activity.session, so session and
 * messageAdapter must be set before run is called.
 */
package com.renvarix.blossom.im.activity

import android.net.Uri
import com.renvarix.blossom.ui.issueflower.bean.UploadImageBean
import kotlinx.coroutines.CoroutineScope
import rxhttp.RxHttp
import rxhttp.toClass
import rxhttp.upload

private class UploadOneFileForUriTask(
    private val activity: ImActivity,
    private val uri: Uri,
    private val cFp: String,
    private val width: Float,
    private val height: Float
) {


    suspend fun run(scope: CoroutineScope) {
        val uploadOneFileForUriResult = RxHttp.postForm("/app/image/uploadOneFile")
            .addPart(activity, "file", uri)
            .upload(scope) { progress ->
                val p = progress.progress //进度 0-100
                val currentSize: Long = progress.currentSize //当前上传的大小，单位byte
                val totalSize: Long = progress.totalSize //总共需要上传的大小，单位byte
                // If more than one message matches, the last one wins. If the value stays -1, no
                // message matched and nothing is redrawn.
                var idx = -1
                activity.messageList.forEachIndexed { index, messageBean ->
                    if(messageBean.cFp == cFp){
                        idx = index
                    }
                }
                if(idx != -1){
                    activity.messageList.get(idx).process = p
                    activity.messageAdapter!!.notifyItemChanged(idx)
                }
            }
            .toClass<UploadImageBean>()
            .await()
        if (uploadOneFileForUriResult.code == 1) {
            activity.doSendMessage(activity.session!!.sessionId, activity.session!!.toId,uploadOneFileForUriResult.data.toString(), "image", cFp,width,height)
        }
    }
}
