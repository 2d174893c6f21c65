/*
 * Converts dp to pixels and reads an activity's usable screen size, whole screen size and status
 * bar height.
 */
package com.lanrato.riversdk.common.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class DisPlayUtil {

    /**
     * dp to pixels on this device.
     */
    public static int dpToPx(Context context, int dpValue) {
        // applyDimension gives a float that the cast truncates: at density 2.75, 10 dp is 27.5 and
        // becomes 27.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());
    }

    /**
     * Usable screen size {width, height}, without system decorations.
     */
    public static int[] getScreenSize(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    /**
     * Whole screen size {width, height}, decorations included.
     */
    public static int[] getRealScreenSize(Activity activity) {
        Point point = new Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(point);
        return new int[]{point.x, point.y};
    }

    public static int getStatusHeight(Activity activity) {
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // The top of the window's visible frame is taken as the status bar height, so it reads 0
        // when the status bar is hidden.
        return frame.top;
    }
}
