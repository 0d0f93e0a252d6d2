/*
 * builder() inflates the share layout into a Dialog anchored at the bottom with full width. It
 * must run before any other method, because they use view and dialog. Each setter goes through
 * bind, which attaches a click that runs the given listener and then closes the dialog.
 */
package com.renvarix.blossom.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.renvarix.blossom.R;

/**
 * Share sheet at the bottom of the screen: WeChat friend, Moments, and a cancel button. Every
 * button runs its listener (if any) and closes the sheet.
 */
public class ShareDialog {

    private final Context context;
    private Dialog dialog;
    private View view;

    public ShareDialog(Context context) {
        this.context = context;
    }

    @SuppressLint("InflateParams")
    public ShareDialog builder() {
        view = LayoutInflater.from(context).inflate(R.layout.view_alert_dialog4, null);
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = window.getAttributes();
            // Width is set on the window attributes so the sheet spans the screen.
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }
        // Binds cancel with no listener so it closes the sheet even when the caller never sets it.
        setCenterButton(null);
        return this;
    }

    public ShareDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    /** The cancel button. */
    public ShareDialog setCenterButton(View.OnClickListener listener) {
        bind(R.id.tv_cancel, listener);
        return this;
    }

    /** Share to a WeChat friend. */
    public ShareDialog shareToHY(View.OnClickListener listener) {
        bind(R.id.ll_share_hy, listener);
        return this;
    }

    /** Share to WeChat Moments. */
    public ShareDialog shareToPYQ(View.OnClickListener listener) {
        bind(R.id.ll_share_pyq, listener);
        return this;
    }

    /**
     * A later call for the same id replaces the earlier click listener; the listener runs before
     * the dismiss.
     */
    private void bind(int id, final View.OnClickListener listener) {
        view.findViewById(id).setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(v);
            }
            dialog.dismiss();
        });
    }

    public void show() {
        dialog.show();
    }
}
