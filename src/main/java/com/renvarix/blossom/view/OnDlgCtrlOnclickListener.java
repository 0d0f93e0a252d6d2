package com.renvarix.blossom.view;

import android.app.Dialog;

/**
 * Button callback of CusDoubleDialog; which is DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE.
 * The callback decides whether to dismiss the dialog.
 */
public interface OnDlgCtrlOnclickListener {
    void callback(Dialog dialog, int which);
}
