/*
 * A centred, dialog-sized picker whose window is resized to 85% of the display width and half its
 * height, with three clickable rows and a cancel button all handled by one onClick. Each row ends
 * the screen with RESULT_OK and a "code" extra of "0", "1" or "2", while cancel ends it with no
 * result set. Every finish() call plays R.anim.dialog_exit as the exit transition.
 */
package com.renvarix.blossom.ui.navigation.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import com.renvarix.blossom.R

class SelectMapActivity : Activity(), View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_selectmap)
        //屏幕高度
        @Suppress("DEPRECATION")
        val height = window.windowManager.defaultDisplay.height
        //得到当前窗口对象
        val rootView = window
        //获取rootView的布局参数对象
        val layoutParams = rootView.attributes
        //设置宽
        @Suppress("DEPRECATION")
        layoutParams.width = (window.windowManager.defaultDisplay.width * 0.85).toInt()
        //设置高
        layoutParams.gravity = Gravity.CENTER
        // Half the display height in integer pixels, e.g. 1920 gives 960; the width above is
        // truncated, e.g. 1080 * 0.85 gives 918.
        layoutParams.height = height / 2
        //给根视图设置参数
        window.attributes = layoutParams
        val bt_cancel = findViewById<Button>(R.id.bt_cancle)
        bt_cancel.setOnClickListener(this)
        val rl_bd = findViewById<RelativeLayout>(R.id.rl_bd)
        rl_bd.setOnClickListener(this)
        val rl_gd = findViewById<RelativeLayout>(R.id.rl_gd)
        rl_gd.setOnClickListener(this)
        val rl_tx = findViewById<RelativeLayout>(R.id.rl_tx)
        rl_tx.setOnClickListener(this)
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(0, R.anim.dialog_exit)
    }

    override fun onClick(v: View?) {
        val i = Intent()
        when (v!!.id) {
            R.id.rl_bd -> {
                i.putExtra("code", "0")
                setResult(Activity.RESULT_OK, i)
                finish()
            }
            R.id.rl_gd -> {
                i.putExtra("code", "1")
                setResult(Activity.RESULT_OK, i)
                finish()
            }
            R.id.rl_tx -> {
                i.putExtra("code", "2")
                setResult(Activity.RESULT_OK, i)
                finish()
            }
            // No setResult here, so the caller receives RESULT_CANCELED with no "code" extra.
            R.id.bt_cancle -> finish()
            else -> {
            }
        }
    }


}
