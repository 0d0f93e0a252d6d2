/*
 * Builds a bottom-anchored input dialog in its constructor. The send button trims the field, hands
 * non-empty text to the listener and closes the dialog. The listener also hears every close of a
 * visible dialog through the overridden dismiss(), whether it came from sending or from elsewhere.
 */
package com.renvarix.blossom.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatDialog;

import com.renvarix.blossom.R;

/**
 * Comment input bar at the bottom of the screen: a text field and a send button. Sending empty
 * text only shows a hint; otherwise the text goes to the listener and the dialog closes.
 */
public class InputTextMsgDialog extends AppCompatDialog {

    public interface OnTextSendListener {
        void onTextSend(String msg);

        /** called when the dialog closes */
        void dismiss();
    }

    private final EditText etInput;
    private OnTextSendListener mOnTextSendListener;

    public InputTextMsgDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_input_text_msg);
        etInput = findViewById(R.id.et_input_message);
        Button send = findViewById(R.id.bt_send);
        send.setOnClickListener(v -> {
            // Trimmed, so text of only spaces counts as empty and keeps the dialog open.
            String msg = etInput.getText().toString().trim();
            if (TextUtils.isEmpty(msg)) {
                ToastUtil.showToast(getContext(), "请输入文字");
                return;
            }
            if (mOnTextSendListener != null) {
                mOnTextSendListener.onTextSend(msg);
            }
            // Cleared before closing so the next show starts with an empty field.
            etInput.setText("");
            dismiss();
        });
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Full width at the bottom, with the keyboard forced open.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    public void setmOnTextSendListener(OnTextSendListener onTextSendListener) {
        this.mOnTextSendListener = onTextSendListener;
    }

    @Override
    public void show() {
        super.show();
        // Focus is requested after super.show() so the field receives the keyboard's input.
        etInput.requestFocus();
    }

    @Override
    public void dismiss() {
        // The isShowing() guard reports each close once, so a second dismiss on a closed dialog
        // does not call the listener again.
        if (mOnTextSendListener != null && isShowing()) {
            mOnTextSendListener.dismiss();
        }
        super.dismiss();
    }
}
