/*
 * Handles a tap on the call-merchant control. It reads the merchant phone number from the
 * activity's loaded product detail and shows a toast when the number is null or empty. Otherwise
 * it opens a confirmation dialog whose confirm button passes the number to DialPhoneClickListener.
 */
package com.renvarix.blossom.ui.service.activity

import android.view.View

import com.renvarix.blossom.view.AlertDialog
import com.renvarix.blossom.view.ToastUtil

class CallMerchantClickListener : View.OnClickListener {
    val activity: ServiceActivity

    constructor(activity: ServiceActivity) {
        this.activity = activity
    }

    override fun onClick(v: View?) {
        // Requires the product detail to be loaded, since a null anywhere in this chain throws.
        val merchantContactTelephone = activity.spuDetail!!.data!!.merchant!!.merchantContactTelephone
        if (merchantContactTelephone == null || merchantContactTelephone.isEmpty()) {
            ToastUtil.showToast(activity, "商户号码缺失")
            return
        }
        AlertDialog(activity)
            .builder()
            .setGone()
            .setTitle("提示")
            .setMsg("确认拨打该号码")
            .setTextColor()
            .setPositiveButton("确认", DialPhoneClickListener(this, merchantContactTelephone))
            .setNegativeButton("取消", null)
            .show()
    }
}
