/*
 * On API level O only, and only for an activity whose theme makes it translucent or floating, sets
 * the activity's private ActivityInfo orientation to unspecified through reflection.
 */
package com.lanrato.riversdk.common.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Build;

import com.lanrato.riversdk.common.log.LogHelper;

import java.lang.reflect.Field;

/**
 * Android 8.0 refuses a fixed orientation on a translucent activity ("Only fullscreen opaque
 * activities can request orientation"); this clears the orientation of such an activity there.
 */
public class FixOrientationUtil {
    public static final String TAG = "FixOrientationUtil";

    public static void FixOrientionBug(Activity activity) {
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O || !isTranslucentOrFloating(activity)) {
            return;
        }
        try {
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            // mActivityInfo is private to Activity, so access is forced; if the field is missing
            // or blocked, the catch only logs and the declared orientation stays.
            field.setAccessible(true);
            ActivityInfo info = (ActivityInfo) field.get(activity);
            info.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        } catch (Exception e) {
            LogHelper.e(TAG, "FixOrientionBug error", e);
        }
    }

    private static boolean isTranslucentOrFloating(Activity activity) {
        // Indexes 0 and 1 follow the two attributes in order; a theme that sets neither reads as
        // false.
        TypedArray ta = activity.obtainStyledAttributes(new int[]{android.R.attr.windowIsTranslucent, android.R.attr.windowIsFloating});
        boolean result = ta.getBoolean(0, false) || ta.getBoolean(1, false);
        ta.recycle();
        return result;
    }
}
