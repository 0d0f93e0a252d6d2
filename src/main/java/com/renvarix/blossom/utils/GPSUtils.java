/*
 * Reports whether location services are switched on, through either satellite or network location.
 */
package com.renvarix.blossom.utils;

import android.content.Context;
import android.location.LocationManager;

/**
 * Title:获取手机地理位置信息相关信息类
 */

public class GPSUtils {

    public static final boolean isOPen(final Context context) {
        LocationManager locationManager
                = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // 通过GPS卫星定位
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // 通过WLAN或移动网络确定的位置
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // Only the provider settings are read; no location is requested or waited for.
        if (gps || network) {
            return true;
        }
        return false;
    }
}
