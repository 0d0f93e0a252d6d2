package com.renvarix.blossom.ui.issueflower.activity

import android.view.View
import android.widget.EditText
import com.renvarix.blossom.R
import com.renvarix.blossom.view.ToastUtil

/**
 * Checks the title, the content and the images, then sends the post.
 */
class PublishClickHandler(private val activity: IssueFlowerActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        val title = activity.findViewById<EditText>(R.id.et_theme).text.toString().trim()
        val content = activity.findViewById<EditText>(R.id.et_content).text.toString().trim()
        if (title.isEmpty()) {
            ToastUtil.showToast(activity, "请输入标题")
        } else if (content.isEmpty()) {
            ToastUtil.showToast(activity, "请输入内容")
        } else if (activity.imageList.size <= 1) {
            // The feed shows a post by its first image, so one is needed.
            ToastUtil.showToast(activity, "请至少选择一张图片")
        } else if (!activity.isUploadSuccess()) {
            ToastUtil.showToast(activity, "图片正在上传，请稍候")
        } else {
            activity.showProgressDialog("正在发布")
            activity.sendPost()
        }
    }
}
