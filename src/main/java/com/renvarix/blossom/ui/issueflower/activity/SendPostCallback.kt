/*
 * Reads and parses the reply body on the thread that calls it, then moves every view change onto
 * the main thread through runOnUiThread. Both outcomes close the progress dialog that
 * PublishClickHandler opened before calling sendPost. On a code other than 1 the server message is
 * shown and the screen stays open, so the user can press publish again.
 */
package com.renvarix.blossom.ui.issueflower.activity

import android.app.Activity
import android.content.Intent
import com.google.gson.Gson
import com.renvarix.blossom.ui.personalhome.bean.PostByIdBean
import com.renvarix.blossom.utils.SharedPreferencesUtil
import com.renvarix.blossom.view.ToastUtil
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Handles the reply of sendPost. On code 1 the new post (data) goes back to the feed as extras,
 * and the daily post task is reported once a day.
 */
class SendPostCallback(private val activity: IssueFlowerActivity) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        activity.runOnUiThread {
            activity.hideProgressDialog()
            ToastUtil.showToast(activity, "发布失败")
        }
    }

    override fun onResponse(call: Call, response: Response) {
        // Reading the body before the hop to the UI thread keeps the network read off the main
        // thread; only the parsed bean is passed across.
        val bean = Gson().fromJson(response.body!!.string(), PostByIdBean::class.java)
        activity.runOnUiThread {
            activity.hideProgressDialog()
            if (bean.code == 1) {
                // Formatted with the device's default time zone, so the day changes at local
                // midnight.
                val today = SimpleDateFormat("yyyy-MM-dd").format(Date(System.currentTimeMillis()))
                // finishWork runs only when the day stored under issueNowData differs from today;
                // this callback reads that key but never writes it.
                if (SharedPreferencesUtil.getString(activity, "issueNowData", "") != today) {
                    activity.finishWork()
                }
                // A missing data object falls back to an empty DataBean, so the extras still carry
                // its default values instead of failing on null.
                val post = bean.data ?: PostByIdBean.DataBean()
                val intent = Intent()
                intent.putExtra("userLikeFlag", post.userLikeFlag)
                intent.putExtra("likeFlag", post.likeFlag)
                intent.putExtra("likeNum", post.likeNum)
                intent.putExtra("postContent", post.postContent)
                intent.putExtra("postId", post.postId)
                intent.putExtra("postImages", post.postImages)
                intent.putExtra("postTime", post.postTime)
                intent.putExtra("postTitle", post.postTitle)
                intent.putExtra("postUserHeadPic", post.postUserHeadPic)
                intent.putExtra("postUserId", post.postUserId)
                intent.putExtra("postUserName", post.postUserName)
                intent.putExtra("replyNum", post.replyNum)
                // setResult has to come before finish for RESULT_OK and these extras to reach the
                // screen that opened this one.
                activity.setResult(Activity.RESULT_OK, intent)
                activity.finish()
            } else {
                ToastUtil.showToast(activity, bean.message)
            }
        }
    }
}
