/*
 * Closes the given dialog on click, and does nothing when the dialog is null or already hidden.
 */
package com.renvarix.blossom.ui.service.activity

import android.app.Dialog
import android.view.View

class DismissDialogClickListener : View.OnClickListener {
    private val cameraDialog: Dialog?

    constructor(cameraDialog: Dialog?) {
        this.cameraDialog = cameraDialog
    }

    override fun onClick(v: View?) {
        if (cameraDialog != null && cameraDialog.isShowing) {
            cameraDialog.dismiss()
        }
    }
}
