/*
 * assistActivity must run after setContentView, because the constructor reads the first child of
 * the content frame. For full-screen windows it creates an instance that checks each global layout
 * pass, sets that child's height to the visible area while a keyboard seems open and back to
 * MATCH_PARENT once it closes.
 */
package com.renvarix.blossom.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * In a full-screen activity adjustResize does nothing; this shrinks the content view to the part
 * the soft keyboard leaves visible.
 */
public class SoftKeyboardFixerForFullscreen {

    public static void assistActivity(Activity activity) {
        // other windows already resize for the keyboard
        if ((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0) {
            new SoftKeyboardFixerForFullscreen(activity);
        }
    }

    private final View childOfContent;
    private final FrameLayout.LayoutParams layoutParams;
    private int usableHeightPrevious;

    private SoftKeyboardFixerForFullscreen(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        childOfContent = content.getChildAt(0);
        layoutParams = (FrameLayout.LayoutParams) childOfContent.getLayoutParams();
        // The view tree holds the listener and through it the instance, so nothing else needs to
        // keep a reference.
        childOfContent.getViewTreeObserver().addOnGlobalLayoutListener(this::possiblyResizeChildOfContent);
    }

    private void possiblyResizeChildOfContent() {
        Rect r = new Rect();
        childOfContent.getWindowVisibleDisplayFrame(r);
        int usableHeightNow = r.bottom - r.top;
        // usableHeightPrevious starts at 0, so the first pass always measures; later passes do
        // nothing until the visible height changes.
        if (usableHeightNow != usableHeightPrevious) {
            int fullHeight = childOfContent.getRootView().getHeight();
            int keyboardHeight = fullHeight - usableHeightNow;
            // More than a quarter of the root hidden counts as a keyboard: root 2000 px, visible
            // 1200 px gives 800 > 500, so the child gets 1200 px; a 100 px drop keeps
            // MATCH_PARENT.
            if (keyboardHeight > fullHeight / 4) {
                layoutParams.height = fullHeight - keyboardHeight;
            } else {
                layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
            }
            // The new height takes effect only after requestLayout; the layout pass it causes
            // finds the visible height unchanged and stops there.
            childOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }
}
