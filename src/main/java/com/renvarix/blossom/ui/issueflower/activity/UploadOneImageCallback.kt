/*
 * Parses the reply off the UI thread and applies it on the UI thread. position indexes imageList
 * and selectImageList directly, so it must still point at the same tile when the reply arrives. On
 * failure or a code other than 1, only a toast is shown and the tile is left as it was.
 */
package com.renvarix.blossom.ui.issueflower.activity

import com.google.gson.Gson
import com.renvarix.blossom.ui.issueflower.bean.PostImageBean
import com.renvarix.blossom.ui.issueflower.bean.UploadOneImageBean
import com.renvarix.blossom.view.ToastUtil
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

/**
 * Handles the reply of uploadOneImage: the image at position is marked uploaded and its file id
 * kept for the post.
 */
class UploadOneImageCallback(private val activity: IssueFlowerActivity, private val position: Int, private val path: String) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        activity.runOnUiThread { ToastUtil.showToast(activity, "图片上传失败") }
    }

    override fun onResponse(call: Call, response: Response) {
        val bean = Gson().fromJson(response.body!!.string(), UploadOneImageBean::class.java)
        activity.runOnUiThread {
            if (bean.code == 1) {
                // Progress 100 marks the tile uploaded. fileId on the new bean stays empty,
                // because the id is kept in selectImageList instead.
                activity.imageList[position] = PostImageBean(path, "", 100)
                activity.selectImageList[position] = bean.data.fileId
                activity.imageAdapter?.setNewData(activity.imageList)
            } else {
                ToastUtil.showToast(activity, bean.message)
            }
        }
    }
}
