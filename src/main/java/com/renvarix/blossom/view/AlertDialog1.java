package com.renvarix.blossom.view;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.View;

/**
 * Dialog whose message is styled text with clickable spans (the privacy consent).
 */
public class AlertDialog1 extends BaseAlertDialog<AlertDialog1> {

    public AlertDialog1(Context context) {
        super(context);
    }

    public AlertDialog1 setTextBuilder(SpannableStringBuilder text) {
        txtMsg.setText(text);
        // lets the ClickableSpans receive taps
        txtMsg.setMovementMethod(LinkMovementMethod.getInstance());
        txtMsg.setVisibility(View.VISIBLE);
        return this;
    }
}
