/*
 * Uploads one image to the same endpoint, either as a Uri part or as a local file. While it runs,
 * it tracks progress on the chat message that shares cFp. When the result code is 1, it sends an
 * image message with the returned data. The isPart flag decides how str is read. Only the
 * file-path branch also closes the emoji and menu panels after a successful send. The callbacks
 * and the send step use the activity's messageList, messageAdapter and session, which must be set
 * before run.
 */
package com.renvarix.blossom.im.activity

import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.renvarix.blossom.R
import com.renvarix.blossom.ui.issueflower.bean.UploadImageBean
import java.io.File
import kotlinx.coroutines.CoroutineScope
import rxhttp.RxHttp
import rxhttp.toClass
import rxhttp.upload

private class UploadOneFileTask(
    private val activity: ImActivity,
    private val isPart: Boolean,
    private val str: String,
    private val cFp: String,
    private val width: Float,
    private val height: Float
) {

    suspend fun run(scope: CoroutineScope) {
        // When this is true, str must be a Uri string that can be parsed. Otherwise str is used as
        // a filesystem path.
        if (isPart) {
            val uri = Uri.parse(str)
            val uploadOneFileResult1 = RxHttp.postForm("/app/image/uploadOneFile")
                .addPart(
                    activity, "file",
                    uri
                )
                .upload(scope) { progress ->
                    // Update the upload progress of the matching message
                    var idx = -1
                    // The loop keeps scanning after a match, so if several messages share cFp, the
                    // last one is updated.
                    activity.messageList.forEachIndexed { index, messageBean ->
                        if (messageBean.cFp == cFp) {
                            idx = index
                        }
                    }
                    if (idx != -1) {
                        activity.messageList.get(idx).process = progress.progress
                        activity.messageAdapter!!.notifyItemChanged(idx)
                    }
                }
                .toClass<UploadImageBean>()
                .await()
            // Any code other than 1 leaves the message in place without sending it or reporting
            // anything.
            if (uploadOneFileResult1.code == 1) {
                activity.doSendMessage(activity.session!!.sessionId,
                    activity.session!!.toId, uploadOneFileResult1.data.toString(), "image",cFp,width,height )

            }
        } else {
            val uploadOneFileResult2 = RxHttp.postForm("/app/image/uploadOneFile")
                .add("key", "value")
                .addFile("file", File(str))
                .upload(scope) { progress ->
                    // Update the upload progress of the matching message
                    var idx = -1
                    activity.messageList.forEachIndexed { index, messageBean ->
                        if (messageBean.cFp == cFp) {
                            idx = index
                        }
                    }
                    if (idx != -1) {
                        activity.messageList.get(idx).process = progress.progress
                        activity.messageAdapter!!.notifyItemChanged(idx)
                    }
                }
                .toClass<UploadImageBean>()
                .await()
            if (uploadOneFileResult2.code == 1) {
                activity.doSendMessage(activity.session!!.sessionId,
                    activity.session!!.toId, uploadOneFileResult2.data.toString(), "image",cFp,width,height )

                // Hiding the emoji panel also resets its toggle icon to the emoji image, so the
                // button matches the panel state.
                if(activity.findViewById<LinearLayout>(R.id.ll_emoji).visibility == View.VISIBLE){
                    activity.findViewById<LinearLayout>(R.id.ll_emoji).visibility = View.GONE
                    activity.findViewById<ImageView>(R.id.ivEmo).setImageResource(R.mipmap.ic_emoji)
                }

                if(activity.findViewById<LinearLayout>(R.id.ll_menu).visibility == View.VISIBLE){
                    activity.findViewById<LinearLayout>(R.id.ll_menu).visibility = View.GONE
                }
            }
        }

    }
}
