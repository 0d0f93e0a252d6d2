/*
 * Static screen: onCreate inflates the layout, wires the back arrow to finish() and fills the
 * content TextView with fixed Chinese text built from string literals, so changing the terms means
 * editing this code.
 */
package com.renvarix.blossom.ui.useagreement.activity

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.renvarix.blossom.R

/**
 * The use agreement (placeholder text until the real agreement is supplied).
 */
class UseAgreementActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_useagreement)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        // "\n\n" after the title and after each item but the last leaves a blank line between
        // sections.
        findViewById<TextView>(R.id.tv_content).text =
            "使用协议\n\n" +
            "1. 注册账号时请提供真实的手机号码，并妥善保管您的密码。\n\n" +
            "2. 请勿发布违法、侵权或不实的内容，我们有权删除此类内容。\n\n" +
            "3. 通过本应用购买的服务由对应商家提供，订单与退款按应用内规则处理。\n\n" +
            "4. 我们可能更新本协议，更新后继续使用即视为同意。"
    }
}
