/*
 * Shows a settings screen with a back icon and several rows: most rows open another screen, and
 * one offers to clear the app cache. onCreate first moves the back icon and the title down by an
 * offset taken from the status bar height. It then colours the navigation bar and attaches one
 * click listener per row. Nothing is kept in fields, so all state lives in the views and listeners
 * created here.
 */
package com.renvarix.blossom.ui.settting.activity

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.renvarix.blossom.R
import com.renvarix.blossom.ui.commonproblem.activity.CommonProblemActivity
import com.renvarix.blossom.ui.contactus.activity.ConstactusActivity
import com.renvarix.blossom.ui.privacyagreement.activity.PrivacyAgreementActivity
import com.renvarix.blossom.ui.useagreement.activity.UseAgreementActivity
import com.renvarix.blossom.utils.CacheUtil
import com.renvarix.blossom.utils.SizeUtils
import com.renvarix.blossom.view.AlertDialog
import com.renvarix.blossom.view.ToastUtil

class SettingActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)

        val statusBarHeight = SizeUtils.getStatusBarHeight(this)
        var dp = SizeUtils.dp2px(statusBarHeight)
        // Integer division keeps about a third of the converted value. For example, 72 becomes 72
        // - 24*2 = 24, and 10 becomes 10 - 3*2 = 4, so small values keep slightly more than a
        // third.
        dp -= dp / 3 * 2
        val iv_back = findViewById<ImageView>(R.id.iv_back)
        // The cast works only while the icon's parent is a RelativeLayout; any other parent makes
        // it throw ClassCastException. The params are changed in place during onCreate, before the
        // first layout pass.
        val layoutParams = iv_back.layoutParams as RelativeLayout.LayoutParams
        layoutParams.setMargins(0, dp, 0, 0)
        val tv_title = findViewById<TextView>(R.id.tv_title)
        val params = tv_title.layoutParams as RelativeLayout.LayoutParams
        // The title gets the same offset plus 10 pixels, so it sits 10 pixels lower than the back
        // icon.
        params.setMargins(0, dp + 10, 0, 0)

        // Window.navigationBarColor exists only from API 21, so the version check keeps older
        // devices from calling it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //底部导航栏颜色
            window.navigationBarColor = Color.parseColor("#EDEFEF")
        }
        findViewById<View>(R.id.iv_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Closing the activity returns the user to whichever screen started it.
                finish()
            }

        })
        findViewById<View>(R.id.ll_contactus).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                startActivity(
                    Intent(
                        this@SettingActivity,
                        ConstactusActivity::class.java
                    )
                )
            }

        })
        // Although the row is named feedback, it opens the common-problem screen.
        findViewById<View>(R.id.ll_feedback).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                startActivity(
                    Intent(
                        this@SettingActivity,
                        CommonProblemActivity::class.java
                    )
                )
            }

        })
        findViewById<View>(R.id.ll_clean).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                var dialogs: AlertDialog

                // The cache size is read each time the row is tapped, so the dialog text shows the
                // size at that moment.
                dialogs = AlertDialog(this@SettingActivity).builder()
                dialogs.setGone()
                    .setTitle("提示")
                    .setMsg("检测到" + CacheUtil.getTotalCacheSize(this@SettingActivity) + "缓存可清理,是否清理")
                    .setTextColor()
                    .setPositiveButton(
                        "确定"
                    ) { view ->
                        CacheUtil.clearAllCache(this@SettingActivity)
                        // The toast is shown right after clearAllCache returns, on the same click
                        // callback.
                        ToastUtil.showToast(this@SettingActivity, "清理成功")
                    }
                    .setNegativeButton("取消", null)
                    .show()
            }

        })

        findViewById<View>(R.id.ll_useagreement).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                startActivity(
                    Intent(
                        this@SettingActivity,
                        UseAgreementActivity::class.java
                    )
                )
            }

        })
        findViewById<View>(R.id.ll_privacyagreement).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                startActivity(
                    Intent(
                        this@SettingActivity,
                        PrivacyAgreementActivity::class.java
                    )
                )
            }

        })
    }


}
