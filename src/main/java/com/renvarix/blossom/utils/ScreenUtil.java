/*
 * Both methods round to nearest by adding 0.5 before the int cast: at density 3, 10 dp gives 30
 * px, and 31 px gives 10 dp (10.33 + 0.5 = 10.83, cut to 10).
 */
package com.renvarix.blossom.utils;

import android.content.Context;

/**
 * dp / px conversions with a context's density.
 */
public class ScreenUtil {

    public static int px2dip(Context context, float pxValue) {
        return (int) (pxValue / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dip2px(Context context, float dipValue) {
        return (int) (dipValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
