package com.renvarix.blossom.ui.issueflower.activity

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

/**
 * Hands the reply of deleteImage to the UI thread; position is the index of the deleted image.
 */
class DeleteImageCallback(val activity: IssueFlowerActivity?, val position: Int) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        activity?.runOnUiThread(DeleteImageFailureTask(this))
    }

    override fun onResponse(call: Call, response: Response) {
        activity?.runOnUiThread(DeleteImageResponseTask(this, response))
    }
}
