/*
 * Checks whether the app may draw over other apps, and opens the system screen for that permission
 * when asked.
 */
package com.lanrato.riversdk.common.permissions.floatwindow;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * 悬浮窗权限
 */
public class FloatWindowPermissionsUtils {

    /**
     * packageName is not used; Settings.canDrawOverlays answers only for the app that owns
     * context.
     */
    public static boolean checkPermission(Context context, String packageName) {
        return Settings.canDrawOverlays(context);
    }

    /**
     * Opens the system screen where the user grants packageName the overlay permission.
     */
    public static void applyPermission(Context context, String packageName) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + packageName));
        // NEW_TASK lets a non-activity context start the settings screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
