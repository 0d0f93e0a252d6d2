package com.renvarix.blossom.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * Size conversions with the screen density.
 */
public class SizeUtils {

    public static int dp2px(int dp) {
        return dp2px((float) dp);
    }

    public static int dp2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The status bar height in dp (callers turn it into px with dp2px).
     */
    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        int px = id > 0 ? res.getDimensionPixelSize(id) : 0;
        return (int) (px / res.getDisplayMetrics().density + 0.5f);
    }
}
