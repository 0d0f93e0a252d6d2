package com.renvarix.blossom.view;

import android.content.Context;

/**
 * Title / message dialog with a positive and a negative button.
 */
public class AlertDialog extends BaseAlertDialog<AlertDialog> {

    public AlertDialog(Context context) {
        super(context);
    }
}
