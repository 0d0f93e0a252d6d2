/*
 * Collects title, content and two button texts with their listeners in a Builder. show() then
 * inflates the layout, fills it and opens a new Dialog. Nothing is shown until show(), and each
 * call to show() creates a separate Dialog from the values set so far.
 */
package com.renvarix.blossom.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renvarix.blossom.R;

/**
 * Confirmation dialog with a title, a text and two buttons, built with CusDoubleDialog.Builder.
 */
public class CusDoubleDialog {

    /**
     * Setters only store values and return the builder for chaining; all views are made in show().
     */
    public static class Builder {
        private final Context context;
        private String title;
        private String content;
        private String submitText;
        private String cancelText;
        private OnDlgCtrlOnclickListener submitListener;
        private OnDlgCtrlOnclickListener cancelListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setSubmitButton(String text, OnDlgCtrlOnclickListener listener) {
            this.submitText = text;
            this.submitListener = listener;
            return this;
        }

        public Builder setCancelButton(String text, OnDlgCtrlOnclickListener listener) {
            this.cancelText = text;
            this.cancelListener = listener;
            return this;
        }

        @SuppressLint("InflateParams")
        public Dialog show() {
            final Dialog dialog = new Dialog(context, R.style.AlertDialogStyle);
            View view = LayoutInflater.from(context).inflate(R.layout.view_cus_double_dialog, null);
            ((TextView) view.findViewById(R.id.tv_title)).setText(title);
            ((TextView) view.findViewById(R.id.tv_content)).setText(content);
            Button submit = view.findViewById(R.id.bt_submit);
            Button cancel = view.findViewById(R.id.bt_cancel);
            submit.setText(submitText);
            cancel.setText(cancelText);
            // Clicks pass the dialog and the which code to the stored listener. The dialog stays
            // open unless that listener dismisses the dialog it receives.
            submit.setOnClickListener(v -> submitListener.callback(dialog, DialogInterface.BUTTON_POSITIVE));
            cancel.setOnClickListener(v -> cancelListener.callback(dialog, DialogInterface.BUTTON_NEGATIVE));
            dialog.setContentView(view);
            dialog.show();
            // Returned so the caller can dismiss it later.
            return dialog;
        }
    }
}
