package com.renvarix.blossom.view;

import android.content.Context;

/**
 * Title / message dialog used for the IM connection failure.
 */
public class AlertDialog2 extends BaseAlertDialog<AlertDialog2> {

    public AlertDialog2(Context context) {
        super(context);
    }
}
