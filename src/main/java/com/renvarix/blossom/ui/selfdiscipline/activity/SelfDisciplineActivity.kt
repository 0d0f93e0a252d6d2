/*
 * Shows a pact screen whose confirm label counts down once per second from 10. A background
 * scheduler drives the count, and each tick is posted to the UI thread. Only after the count
 * reaches zero does a tap store the "isRead" preference, return RESULT_OK to the caller and close
 * the screen. The scheduled task is cancelled either when the count ends or in onDestroy.
 */
package com.renvarix.blossom.ui.selfdiscipline.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.widget.RelativeLayout
import android.widget.TextView
import com.renvarix.blossom.R
import com.renvarix.blossom.base.BaseActivity
import com.renvarix.blossom.utils.SharedPreferencesUtil
import com.renvarix.blossom.utils.SizeUtils
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

class SelfDisciplineActivity : BaseActivity(){

    /**
     * A single-thread scheduler drives the countdown; schedule keeps the returned handle so the
     * task can be cancelled later.
     */
    var scheduleService: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()
    var schedule: ScheduledFuture<*>?=null
    /**
     * Remaining seconds, changed only inside the tick on the UI thread and read by the click
     * listener to decide whether confirming is allowed.
     */
    var seconds = 10
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_selfdiscipline)

        var statusBarHeight=SizeUtils.dp2px(SizeUtils.getStatusBarHeight(this))

        // Integer division leaves roughly a third of the height: for 75, 75/3*2 is 50, so the
        // title's top margin becomes 25.
        val size=statusBarHeight-statusBarHeight/3*2
        var tvTitle = findViewById<TextView>(R.id.tv_title)

        var rlp = tvTitle.layoutParams as RelativeLayout.LayoutParams
        rlp.setMargins(0, size, 0, 0)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.navigationBarColor = Color.parseColor("#FB7F7F")

        }
        // Views may only be touched on the main thread
        schedule = scheduleService.scheduleAtFixedRate ({
            runOnUiThread {
                seconds -= 1; if (seconds <= 0) {
                    findViewById<TextView>(R.id.tv_confirm).setText("同意")
                    findViewById<TextView>(R.id.tv_confirm).setTextColor(resources.getColor(R.color.white))
                    // Cancelling here stops further ticks, so seconds stays at zero and the label
                    // stays in its final state.
                    if (schedule != null) {
                        schedule!!.cancel(true)
                        schedule=null
                    }
                } else {
                    findViewById<TextView>(R.id.tv_confirm).setText("请仔细阅读花花自律公约(${seconds}S)")
                    findViewById<TextView>(R.id.tv_confirm).setTextColor(resources.getColor(R.color.colortextBlack1))
                }
            }
        }, 1000, 1000, TimeUnit.MILLISECONDS)

        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            // Taps made while the countdown is still running are ignored.
            if (seconds<=0){
                SharedPreferencesUtil.putBoolean(this, "isRead", true)
                val intent = Intent()
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels a countdown that is still running, so no later tick touches the views after the
        // activity has been destroyed.
        if (schedule!=null){
            schedule!!.cancel(true)
            schedule=null
        }
    }

}
