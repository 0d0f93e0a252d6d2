/*
 * Sets up the contact-us screen. It inflates the layout, then pushes the back button and the title
 * down by a share of the status-bar height. On API 21 and above it also tints the navigation bar,
 * and it closes the screen when the back button is tapped.
 */
package com.renvarix.blossom.ui.contactus.activity

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.renvarix.blossom.R
import com.renvarix.blossom.base.BaseActivity
import com.renvarix.blossom.utils.SizeUtils

class ConstactusActivity: BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_constact_us)
        val dp = SizeUtils.dp2px(SizeUtils.getStatusBarHeight(this))
        // Integer math leaves about a third of dp, with any remainder from the division added on;
        // for example dp=100 gives 100/3=33, 33*2=66, so margin is 34.
        var margin = dp - dp / 3 * 2

        val ivBack = findViewById<ImageView>(R.id.iv_back)
        // The cast needs the back button's parent to be a RelativeLayout, otherwise it throws
        // ClassCastException.
        val layoutParams = ivBack.layoutParams as RelativeLayout.LayoutParams
        layoutParams.setMargins(0, margin, 0, 0)

        val tvTitle = findViewById<TextView>(R.id.tv_title)
        // The title's top margin is 10 pixels more than the back button's, because setMargins
        // takes pixel values.
        val margin2 = margin + 10
        val params = tvTitle.layoutParams as RelativeLayout.LayoutParams
        params.setMargins(0, margin2, 0, 0)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //底部
            window.navigationBarColor = Color.parseColor("#EDEFEF")
        }
        ivBack.setOnClickListener {
            finish()
        }
    }
}
