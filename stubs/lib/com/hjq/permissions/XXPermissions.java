// Stand-in for the XXPermissions library (not served): asks Android's runtime permissions through a headless fragment.
package com.hjq.permissions;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class XXPermissions {

    private final Activity activity;
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(Activity activity) {
        this.activity = activity;
    }

    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    public XXPermissions permission(String... permissions) {
        Collections.addAll(this.permissions, permissions);
        return this;
    }

    public XXPermissions permission(String[]... groups) {
        for (String[] group : groups) {
            permission(group);
        }
        return this;
    }

    /** Reports at once what is already granted; asks the rest through {@link PermissionFragment}. */
    public void request(OnPermission callback) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        List<String> ask = new ArrayList<>();
        for (String p : permissions) {
            if (isGranted(activity, p)) {
                granted.add(p);
            } else if (Permission.MANAGE_EXTERNAL_STORAGE.equals(p)) {
                denied.add(p); // granted only on the settings page, see startPermissionActivity
            } else if (!ask.contains(p)) {
                ask.add(p);
            }
        }
        if (ask.isEmpty() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            denied.addAll(ask);
            deliver(callback, granted, denied, !ask.isEmpty());
            return;
        }
        PermissionFragment fragment = new PermissionFragment();
        fragment.setRequest(ask, granted, denied, callback);
        activity.getFragmentManager().beginTransaction().add(fragment, null).commitAllowingStateLoss();
    }

    static boolean isGranted(Context context, String permission) {
        if (Permission.MANAGE_EXTERNAL_STORAGE.equals(permission)) {
            // The all-files access app-op, which the settings page grants.
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.R || context.getSystemService(AppOpsManager.class).unsafeCheckOpNoThrow(
                    "android:manage_external_storage", Process.myUid(), context.getPackageName())
                    == AppOpsManager.MODE_ALLOWED;
        }
        // From API 33 this permission grants nothing and can no longer be asked for.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && android.Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
            return true;
        }
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** All granted, or some granted: hasPermission; none granted: noPermission. */
    static void deliver(OnPermission callback, List<String> granted, List<String> denied, boolean never) {
        if (denied.isEmpty()) {
            callback.hasPermission(granted, true);
        } else if (!granted.isEmpty()) {
            callback.hasPermission(granted, false);
        } else {
            callback.noPermission(denied, never);
        }
    }

    /** Opens the app's settings page (the all-files access page when that permission is missing). */
    public static void startPermissionActivity(Context context, List<String> denied) {
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && denied != null && denied.contains(Permission.MANAGE_EXTERNAL_STORAGE)) {
            intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, uri);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
