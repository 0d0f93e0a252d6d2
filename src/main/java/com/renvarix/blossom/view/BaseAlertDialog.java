/*
 * Holds the shared build and show logic for title/message/two-button dialogs, with T as the
 * concrete subclass so each chained setter returns that subclass type. builder() inflates the
 * layout, finds the parts and creates the Dialog; the setters dereference those fields, so
 * builder() must run first. The button setters only record that a button is wanted, and show()
 * turns those flags into visibility, so the order of setters before show() does not matter.
 */
package com.renvarix.blossom.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvarix.blossom.R;

/**
 * Shared body of the title / message / two-button dialogs (AlertDialog, AlertDialog1,
 * AlertDialog2). Call builder() first; each setter returns the dialog for chaining.
 */
@SuppressWarnings("unchecked")
public abstract class BaseAlertDialog<T extends BaseAlertDialog<T>> {

    protected Context context;
    protected Dialog dialog;
    protected TextView txtTitle;
    protected TextView txtMsg;
    private Button btnNeg;
    private Button btnPos;
    private View imgLine;
    /**
     * Read only by show(); set by the button setters and cleared by setGone.
     */
    private boolean showPosBtn = false;
    private boolean showNegBtn = false;

    public BaseAlertDialog(Context context) {
        this.context = context;
    }

    @SuppressLint("InflateParams")
    public T builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_alert_dialog, null);
        LinearLayout lLayoutBg = view.findViewById(R.id.lLayout_bg);
        txtTitle = view.findViewById(R.id.txt_title);
        txtMsg = view.findViewById(R.id.txt_msg);
        btnNeg = view.findViewById(R.id.btn_neg);
        btnPos = view.findViewById(R.id.btn_pos);
        imgLine = view.findViewById(R.id.img_line);
        // Hides every part before any setter runs, so only the parts a caller fills become
        // visible.
        setGone();

        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);
        // 85% of the screen width
        lLayoutBg.setLayoutParams(new FrameLayout.LayoutParams(
                (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85),
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Unchecked cast; it holds only when the subclass passes itself as T.
        return (T) this;
    }

    /**
     * Hides every part; the setters below show the parts they fill.
     */
    public T setGone() {
        // The views are null until builder() runs; the flags are reset either way.
        if (txtTitle != null) {
            txtTitle.setVisibility(View.GONE);
            txtMsg.setVisibility(View.GONE);
            btnNeg.setVisibility(View.GONE);
            btnPos.setVisibility(View.GONE);
            imgLine.setVisibility(View.GONE);
        }
        showPosBtn = false;
        showNegBtn = false;
        return (T) this;
    }

    public T setTitle(String title) {
        txtTitle.setText(title);
        txtTitle.setVisibility(View.VISIBLE);
        return (T) this;
    }

    public T setMsg(String msg) {
        txtMsg.setText(msg);
        txtMsg.setVisibility(View.VISIBLE);
        return (T) this;
    }

    /**
     * Marks the positive button as the highlighted choice.
     */
    public T setTextColor() {
        btnPos.setTextColor(Color.parseColor("#FF0041"));
        return (T) this;
    }

    public T setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return (T) this;
    }

    /**
     * The button runs the listener (if any) and closes the dialog.
     */
    public T setPositiveButton(String text, final View.OnClickListener listener) {
        // Visibility is applied in show(), not here.
        showPosBtn = true;
        btnPos.setText(text);
        // The caller's listener runs first, then the dialog closes whatever the listener did.
        btnPos.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(v);
            }
            dismiss();
        });
        return (T) this;
    }

    public T setNegativeButton(String text, final View.OnClickListener listener) {
        showNegBtn = true;
        btnNeg.setText(text);
        btnNeg.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(v);
            }
            dismiss();
        });
        return (T) this;
    }

    public void dismiss() {
        // Null check lets this be called before builder() without effect.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void show() {
        // The divider between the buttons shows only when both buttons were set; a single button
        // appears without it.
        btnPos.setVisibility(showPosBtn ? View.VISIBLE : View.GONE);
        btnNeg.setVisibility(showNegBtn ? View.VISIBLE : View.GONE);
        imgLine.setVisibility(showPosBtn && showNegBtn ? View.VISIBLE : View.GONE);
        dialog.show();
    }
}
