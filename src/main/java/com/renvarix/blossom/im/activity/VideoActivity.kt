/*
 * Shows an outgoing call screen built only from the toNickName and toHeadPic intent extras. The
 * name goes through HtmlUtils.replace and Html.fromHtml, the avatar is loaded by Glide with a
 * circle crop, and the hang-up button just finishes the activity.
 */
package com.renvarix.blossom.im.activity

import android.os.Bundle
import android.text.Html
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.renvarix.blossom.R
import com.renvarix.blossom.base.BaseActivity
import com.renvarix.blossom.utils.HtmlUtils

/**
 * Video call screen: shows the peer called, with a hang-up button. No video engine is bundled,
 * so the call never connects.
 */
class VideoActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video)
        val nickName = intent.getStringExtra("toNickName")
        val headPic = intent.getStringExtra("toHeadPic")
        // A missing nickname extra becomes "" so HtmlUtils.replace always receives a non-null
        // string.
        findViewById<TextView>(R.id.tv_nickname).text = Html.fromHtml(HtmlUtils.replace(nickName ?: ""))
        findViewById<TextView>(R.id.tv_state).text = "正在等待对方接受邀请…"
        val icon = findViewById<ImageView>(R.id.iv_icon)
        val options = RequestOptions.circleCropTransform()
        when {
            // Avatar choice: no value falls back to the bundled icon_head, a full https URL is
            // used as it is, and anything else is treated as a path under the image host prefix.
            headPic.isNullOrEmpty() -> Glide.with(this).load(R.mipmap.icon_head).apply(options).into(icon)
            headPic.startsWith("https://") -> Glide.with(this).load(headPic).apply(options).into(icon)
            else -> Glide.with(this).load("https://images.example/" + headPic).apply(options).into(icon)
        }
        findViewById<Button>(R.id.bt_hangup).setOnClickListener { finish() }
    }
}
