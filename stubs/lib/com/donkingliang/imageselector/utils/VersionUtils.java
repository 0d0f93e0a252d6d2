// Stand-in for ImageSelector's VersionUtils (library not served).
package com.donkingliang.imageselector.utils;

import android.os.Build;

public final class VersionUtils {

    private VersionUtils() {
    }

    /** True from Android 10 (API 29), where shared files are reached through content URIs. */
    public static boolean isAndroidQ() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }
}
