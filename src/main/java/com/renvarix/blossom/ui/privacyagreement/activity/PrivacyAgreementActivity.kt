/*
 * Static screen: onCreate inflates the layout, wires the back arrow to finish() and fills the
 * content TextView with fixed Chinese text built from string literals, so changing the agreement
 * means editing this code.
 */
package com.renvarix.blossom.ui.privacyagreement.activity

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.renvarix.blossom.R

/**
 * The privacy agreement (placeholder text until the real agreement is supplied).
 */
class PrivacyAgreementActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacyagreement)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        // The "\n\n" after the title and after each item but the last leaves a blank line between
        // sections.
        findViewById<TextView>(R.id.tv_content).text =
            "隐私协议\n\n" +
            "1. 我们收集的信息：手机号码、昵称、头像、位置信息，以及您发布的内容。\n\n" +
            "2. 信息的使用：用于账号登录、展示附近的商家与用户、订单与支付、消息通知。\n\n" +
            "3. 信息的存储与保护：您的信息存储在我们的服务器上，我们采取加密等措施保护其安全。\n\n" +
            "4. 信息的共享：除法律要求或您的同意外，我们不会向第三方提供您的个人信息。\n\n" +
            "5. 您的权利：您可以查询、更正、删除您的个人信息，或注销账号。"
    }
}
