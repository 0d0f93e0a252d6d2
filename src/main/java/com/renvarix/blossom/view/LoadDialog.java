/*
 * Wraps a Dialog with a progress bar and a text line. builder() must run before setCancelable,
 * setProgressChange or show, which use the views and dialog it creates. isShowing and dismiss also
 * work before builder().
 */
package com.renvarix.blossom.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvarix.blossom.R;

/**
 * Progress dialog for loading messages page by page.
 */
public class LoadDialog {

    private final Context context;
    private Dialog dialog;
    private ProgressBar progressBar;
    private TextView tvProgress;

    public LoadDialog(Context context) {
        this.context = context;
    }

    @SuppressLint("InflateParams")
    public LoadDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_load_dialog, null);
        progressBar = view.findViewById(R.id.pb_load);
        tvProgress = view.findViewById(R.id.tv_load);
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);
        return this;
    }

    public LoadDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    /**
     * Shows page of count as a bar and as text.
     */
    public void setProgressChange(int count, int page) {
        // Max is set before progress because ProgressBar clamps progress to the current max. Count
        // 10 and page 3 show the bar at 3/10 and text ending "3/10".
        progressBar.setMax(count);
        progressBar.setProgress(page);
        tvProgress.setText("正在加载消息 " + page + "/" + count);
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
