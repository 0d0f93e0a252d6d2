/*
 * Shows a cancelable share dialog with no centre button and connects its two share targets to the
 * session and timeline listeners. Each listener holds this one to reach the activity and its
 * product detail.
 */
package com.renvarix.blossom.ui.service.activity

import android.view.View

import com.renvarix.blossom.view.ShareDialog

class ShowShareDialogListener(activity: ServiceActivity) : View.OnClickListener {

    val activity: ServiceActivity


    init {
        this.activity = activity

    }

    override fun onClick(v: View?) {
        val dialog: ShareDialog = ShareDialog(activity).builder()!!
        dialog.setCancelable(true)
        dialog.setCenterButton(null)
        dialog.shareToHY(ShareSessionClickListener(this))
        dialog.shareToPYQ(ShareTimelineClickListener(this))
        dialog.show()
    }
}
