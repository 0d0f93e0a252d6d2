/*
 * While attached, checks every global layout pass by comparing the visible window frame with the
 * root view height to infer whether the soft keyboard is shown. The listener set through
 * setKeyboardListener is called only when the open state flips or when the height of an open
 * keyboard changes.
 */
package com.renvarix.blossom.im.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Root layout that reports when the soft keyboard opens or closes, with its height in px.
 */
public class KeyboardLayout extends FrameLayout {

    public interface KeyboardLayoutListener {
        void onKeyboardStateChanged(boolean isOpen, int keyboardHeight);
    }

    private KeyboardLayoutListener listener;
    private boolean isKeyboardOpen = false;
    private int keyboardHeight = 0;

    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = () -> {
        Rect r = new Rect();
        getWindowVisibleDisplayFrame(r);
        int screenHeight = getRootView().getHeight();
        // The hidden height is whatever lies below the visible frame; for example, a 2000 px root
        // with r.bottom at 1200 gives 800.
        int height = screenHeight - r.bottom;
        // more than a fifth of the screen hidden: the keyboard is up
        boolean open = height > screenHeight / 5;
        // With a 2000 px root the threshold is 400, so 800 counts as open. Layout passes with no
        // change are ignored, and on closing the last open height is kept and reported again.
        if (open != isKeyboardOpen || (open && height != keyboardHeight)) {
            isKeyboardOpen = open;
            if (open) {
                keyboardHeight = height;
            }
            if (listener != null) {
                listener.onKeyboardStateChanged(open, keyboardHeight);
            }
        }
    };

    public KeyboardLayout(Context context) {
        super(context);
    }

    public KeyboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setKeyboardListener(KeyboardLayoutListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removed before detaching so the view stops receiving layout callbacks from a tree it no
        // longer belongs to.
        getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        super.onDetachedFromWindow();
    }
}
