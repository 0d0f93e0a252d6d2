/*
 * Opens a cancelable share dialog whose two actions build the same payload from the activity's
 * intent and pass it to WX_Share.shareHH. The two actions differ only in the final argument,
 * "WXSceneSession" or "WXSceneTimeline". The payload is a JSON map of type and postId, encrypted
 * with AesUtil. The text is postContent passed through HtmlUtils.replace and Html.fromHtml.
 */
package com.renvarix.blossom.ui.personalhome.activity

import android.text.Html
import android.view.View

import com.google.gson.Gson
import com.renvarix.blossom.utils.AesUtil
import com.renvarix.blossom.utils.HtmlUtils
import com.renvarix.blossom.view.ShareDialog
import com.renvarix.blossom.wxapi.utils.WX_Share

class ShareDialogClickListener(private val activity: PlayListActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        val dialog = ShareDialog(activity).builder()
        dialog.setCancelable(true)
        dialog.setCenterButton(null)
        dialog.shareToHY(View.OnClickListener {
            // A missing extra gives postId 0, which is still encoded; postId 42 becomes
            // {"type":"post","postId":42} before encryption.
            val postId = activity.intent.getIntExtra("postId", 0)
            val map: Map<String, Any> = mapOf("type" to "post", "postId" to postId)
            val param = Gson().toJson(map).toString()
            val str = AesUtil.getInstance().encrypt(param)
            // If postImages is absent, the nullable toString passes the text "null" instead of
            // throwing.
            WX_Share.shareHH(
                activity,
                "快来看看我的宝贝吧～",
                Html.fromHtml(HtmlUtils.replace(activity.intent.getStringExtra("postContent"))).toString(),
                activity.intent.getStringExtra("postImages").toString(),
                str,
                "WXSceneSession"
            )
        })
        dialog.shareToPYQ(View.OnClickListener {
            val postId = activity.intent.getIntExtra("postId", 0)
            val map: Map<String, Any> = mapOf("type" to "post", "postId" to postId)
            val param = Gson().toJson(map).toString()
            val str = AesUtil.getInstance().encrypt(param)
            WX_Share.shareHH(
                activity,
                "快来看看我的宝贝吧～",
                Html.fromHtml(HtmlUtils.replace(activity.intent.getStringExtra("postContent"))).toString(),
                activity.intent.getStringExtra("postImages").toString(),
                str,
                "WXSceneTimeline"
            )
        })
        dialog.show();

    }
}
