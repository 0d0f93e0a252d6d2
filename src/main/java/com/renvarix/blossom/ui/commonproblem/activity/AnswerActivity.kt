/*
 * Shows one question and its answer, read from the launching Intent's "problem" and "answer"
 * extras, under a back button and title pushed down below the status bar. The back button closes
 * the screen, and on Lollipop and later the navigation bar is tinted.
 */
package com.renvarix.blossom.ui.commonproblem.activity

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity

import com.renvarix.blossom.R
import com.renvarix.blossom.utils.SizeUtils

import kotlinx.android.synthetic.main.activity_answer.*

class AnswerActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_answer)

        val dp2px: Int = SizeUtils.dp2px(SizeUtils.getStatusBarHeight(this))
        // Integer division makes this about a third of dp2px: for 90, 90/3*2 is 60, leaving 30.
        val statusBarHeight = dp2px - dp2px / 3 * 2
        (iv_back.layoutParams as RelativeLayout.LayoutParams).setMargins(0, statusBarHeight, 0, 0)
        (tv_title.layoutParams as RelativeLayout.LayoutParams).setMargins(0, statusBarHeight + 10, 0, 0)

        iv_back.setOnClickListener {
            this.finish()
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.navigationBarColor = Color.parseColor("#EDEFEF")
        }
        iv_back.setOnClickListener { this.finish() }
        // A missing extra comes back as null, so the text view is then left without text.
        tv_problem.text = intent.getStringExtra("problem")
        tv_answer.text = intent.getStringExtra("answer")

    }
}
