/*
 * Lays out a full-screen web page under a custom header. The back arrow and title get top margins
 * derived from the status-bar height, the title text comes from pageTitle, and a WebView with
 * JavaScript and DOM storage loads the address from pageUrl. onCreate calls each open method once,
 * so a subclass changes the page by overriding only those two.
 */
package com.renvarix.blossom.ui.insurance.activity

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.renvarix.blossom.R
import com.renvarix.blossom.base.BaseActivity
import com.renvarix.blossom.constant.Api
import com.renvarix.blossom.utils.SizeUtils

/**
 * Shows the document of one pet-insurance policy: the insurer's page for the policy number in the
 * bdh extra. Other insurer pages reuse the screen with their own title and address.
 */
open class InsuranceWebviewActivity : BaseActivity() {

    protected open fun pageTitle() = "保单详情"

    protected open fun pageUrl() = Api.insuranceUrl + "?bdh=" + intent.getStringExtra("bdh")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)
        val dp = SizeUtils.dp2px(SizeUtils.getStatusBarHeight(this))
        // Keeps roughly a third of dp, because integer division rounds the removed part down: 72
        // gives 72 - 48 = 24, and 70 gives 70 - 46 = 24.
        val margin = dp - dp / 3 * 2
        val ivBack = findViewById<ImageView>(R.id.iv_back)
        (ivBack.layoutParams as RelativeLayout.LayoutParams).setMargins(0, margin, 0, 0)
        val tvTitle = findViewById<TextView>(R.id.tv_title)
        (tvTitle.layoutParams as RelativeLayout.LayoutParams).setMargins(0, margin + 10, 0, 0)
        tvTitle.text = pageTitle()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.navigationBarColor = Color.parseColor("#EDEFEF")
        }
        ivBack.setOnClickListener { finish() }
        val webView = findViewById<WebView>(R.id.webView)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to another app.
        webView.webViewClient = WebViewClient()
        webView.loadUrl(pageUrl())
    }
}
