/*
 * Handles a click by checking login state through UserUtil. A logged-in user gets a confirmation
 * dialog whose confirm button is wired to onConfirmClick. Otherwise the hosting PlayListActivity
 * is asked to show its login prompt.
 */
package com.renvarix.blossom.ui.personalhome.activity

import android.view.View

import com.renvarix.blossom.utils.UserUtil
import com.renvarix.blossom.view.AlertDialog

/**
 * 隐藏用户点击监听
 */
internal class HideUserClickListener(private val activity: PlayListActivity):View.OnClickListener {
    override fun onClick(view: View) {
        if (UserUtil.isLogin()) {
            val dialog = AlertDialog(activity).builder()
            dialog.setGone()
                .setTitle("提示")
                .setMsg("此操作将永久屏蔽此用户信息，请确认操作？").setTextColor()
                .setPositiveButton("确认", ::onConfirmClick)
                .setNegativeButton("取消", null)
            dialog.show()
        } else
            activity.showLoginTip()

    }

    // 确认屏蔽按钮点击
    private fun onConfirmClick(view: View) {
    }

}
