// Stand-in for PreventKeyboardBlockUtil (library not served): lifts the given button view above the soft keyboard.
package com.hyb.library;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.WeakHashMap;

public class PreventKeyboardBlockUtil {

    private static final WeakHashMap<Activity, PreventKeyboardBlockUtil> INSTANCES = new WeakHashMap<>();

    private final Activity activity;
    private final View root;
    private View btnView;
    private boolean registered;

    private final ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (btnView == null) {
                return;
            }
            Rect visible = new Rect();
            root.getWindowVisibleDisplayFrame(visible);
            int keyboard = root.getRootView().getHeight() - visible.bottom;
            float lift = 0f;
            if (keyboard > root.getRootView().getHeight() / 5) { // the keyboard is up
                int[] location = new int[2];
                btnView.getLocationOnScreen(location);
                float bottom = location[1] - btnView.getTranslationY() + btnView.getHeight();
                lift = Math.min(0f, visible.bottom - bottom);
            }
            if (btnView.getTranslationY() != lift) {
                btnView.setTranslationY(lift);
            }
        }
    };

    private PreventKeyboardBlockUtil(Activity activity) {
        this.activity = activity;
        root = activity.getWindow().getDecorView();
    }

    /** One helper per activity until unRegister, so register and unRegister meet the same listener. */
    public static PreventKeyboardBlockUtil getInstance(Activity activity) {
        PreventKeyboardBlockUtil util = INSTANCES.get(activity);
        if (util == null) {
            util = new PreventKeyboardBlockUtil(activity);
            INSTANCES.put(activity, util);
        }
        return util;
    }

    public PreventKeyboardBlockUtil setBtnView(View btnView) {
        this.btnView = btnView;
        return this;
    }

    public void register() {
        if (!registered) {
            root.getViewTreeObserver().addOnGlobalLayoutListener(listener);
            registered = true;
        }
    }

    public void unRegister() {
        if (registered) {
            root.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
            registered = false;
        }
        if (btnView != null) {
            btnView.setTranslationY(0f);
        }
        INSTANCES.remove(activity);
    }
}
