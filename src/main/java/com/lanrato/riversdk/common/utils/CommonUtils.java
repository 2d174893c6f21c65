package com.lanrato.riversdk.common.utils;

import android.app.Activity;
import android.content.Context;

import java.io.File;

public class CommonUtils {

    /**
     * Two calls closer together than this count as one click.
     */
    public static final long FAST_CLICK_INTERVAL = 1000;

    private static long sLastClickTime = 0;

    public static String getSystemTimeMillis() {
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * 防止连点: true when the previous call came less than FAST_CLICK_INTERVAL ago.
     */
    public static synchronized boolean isFastClick() {
        long now = System.currentTimeMillis();
        boolean fast = now - sLastClickTime < FAST_CLICK_INTERVAL;
        if (!fast) {
            sLastClickTime = now;
        }
        return fast;
    }

    public static boolean isValidActivity(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * The named folder under the app's cache directory, created when missing; null if it cannot be.
     */
    public static File getInternalCacheDirectory(Context context, String dirName) {
        File dir = new File(context.getCacheDir(), dirName);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return dir;
    }
}
