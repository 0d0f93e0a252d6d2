/*
 * The fields dialog and ivAd stay null until builder() runs, which is why it must come before the
 * setters and show(). builder() inflates the layout with no parent and puts it in a Dialog with
 * the app's AlertDialogStyle; the close button dismisses that Dialog.
 */
package com.renvarix.blossom.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.renvarix.blossom.R;

/**
 * The app's own promotion shown after a payment: one picture with a close button. Call builder()
 * first; each setter returns the dialog for chaining.
 */
public class AdvertisingDialog {

    private final Context context;
    private Dialog dialog;
    private ImageView ivAd;

    public AdvertisingDialog(Context context) {
        this.context = context;
    }

    @SuppressLint("InflateParams")
    public AdvertisingDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_advertising_dialog, null);
        ivAd = view.findViewById(R.id.iv_ad);
        // The lambda reads the dialog field only when tapped, after it is assigned just below, so
        // it dismisses the Dialog made in this same builder() call.
        view.findViewById(R.id.iv_close).setOnClickListener(v -> dialog.dismiss());
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);
        return this;
    }

    public AdvertisingDialog setImage() {
        // Takes no argument: the picture is always the banner2 mipmap.
        ivAd.setImageResource(R.mipmap.banner2);
        return this;
    }

    /**
     * With false, the back key and outside taps do not close the dialog, so the close button is
     * the way out.
     */
    public AdvertisingDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public void show() {
        dialog.show();
    }
}
