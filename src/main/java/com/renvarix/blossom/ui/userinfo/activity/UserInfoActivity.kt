/*
 * Every shown value is read from the shared User singleton once in onCreate, so changes made to
 * User while this screen is open appear only after it is created again.
 */
package com.renvarix.blossom.ui.userinfo.activity

import android.os.Bundle
import android.text.Html
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.renvarix.blossom.R
import com.renvarix.blossom.bean.User
import com.renvarix.blossom.utils.HtmlUtils

/**
 * Shows the logged-in user: avatar, nickname, signature and telephone. Nothing is edited here.
 */
class UserInfoActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_userinfo)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        val user = User.getInstance()
        val icon = findViewById<ImageView>(R.id.iv_icon)
        // One circle-crop option serves all three branches below, so the default head icon is
        // cropped the same way as a downloaded avatar.
        val options = RequestOptions.circleCropTransform()
        when {
            // The null-or-empty check runs first, so the startsWith test of the next branch only
            // ever sees a non-empty path.
            user.headPic.isNullOrEmpty() -> Glide.with(this).load(R.mipmap.icon_head).apply(options).into(icon)
            user.headPic.startsWith("https://") -> Glide.with(this).load(user.headPic).apply(options).into(icon)
            // relative path: on the image server
            else -> Glide.with(this).load("https://images.example/" + user.headPic).apply(options).into(icon)
        }
        // Nickname and signature pass through HtmlUtils.replace and then Html.fromHtml, so markup
        // in the result is rendered as styled text; the telephone below is set as plain text.
        findViewById<TextView>(R.id.tv_nickname).text = Html.fromHtml(HtmlUtils.replace(user.nickName))
        findViewById<TextView>(R.id.tv_signature).text = Html.fromHtml(HtmlUtils.replace(user.signature))
        findViewById<TextView>(R.id.tv_telephone).text = user.telephone
    }
}
