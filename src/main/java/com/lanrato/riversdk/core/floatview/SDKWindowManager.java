/*
 * Places overlay views through the system WindowManager. getLayoutParams builds overlay params
 * whose window type depends on the API level. addView, updateLayout and removeView pass views and
 * those params to the single WindowManager obtained in the constructor. hasPermission and
 * doApplyPermission hand the overlay permission check and the settings request to
 * FloatWindowPermissionsUtils, and showApplyPermissionDialog shows an ApplyPermissionDialog on an
 * Activity. Nothing here checks permission before a view is added; addView catches and logs the
 * failure instead.
 */
package com.lanrato.riversdk.core.floatview;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.permissions.floatwindow.FloatWindowPermissionsUtils;
import com.lanrato.riversdk.core.callback.OnBtnClickListener;
import com.lanrato.riversdk.core.floatview.view.ApplyPermissionDialog;

/**
 * 创建配置WindowManager
 */
public class SDKWindowManager {

    public static final String TAG = "SDKWindowManager";

    private WindowManager windowManager;

    public SDKWindowManager(Context context) {
        // getWindowManager only queries the service while the field is null, which it is during
        // construction, so the instance always comes from the application context and keeps no
        // Activity.
        this.windowManager = getWindowManager(context.getApplicationContext());
    }

    private WindowManager getWindowManager(Context context) {
        if (windowManager == null) {
            windowManager = (WindowManager) (context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE));
        }
        return windowManager;
    }

    /**
     * Defaults to top-left gravity, so x and y count from the top-left corner of the screen.
     */
    public WindowManager.LayoutParams getLayoutParams(int width, int height) {
        return getLayoutParams(width, height, Gravity.LEFT | Gravity.TOP);
    }

    public WindowManager.LayoutParams getLayoutParams(int width, int height, int gravity) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        /**
         * 需要在清单文件中加入
         * <uses-permission android:name="android.permission.SYSTEM_ALERT_WINDOW" />
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Window type by API level: 26 and above use TYPE_APPLICATION_OVERLAY, exactly 25 uses
            // TYPE_SYSTEM_ALERT, 18 to 24 use TYPE_TOAST, and below 18 uses TYPE_SYSTEM_ALERT. For
            // example, on API 24 the first check passes, the check for 26 fails and 24 is not 25,
            // so the type is TYPE_TOAST.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1){
                    params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                }else{
                    params.type = WindowManager.LayoutParams.TYPE_TOAST;
                }
            }
        } else {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        params.format = PixelFormat.RGBA_8888;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE //不会获取焦点，弹起输入法不会把当前view顶上去
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN //布局在整个屏幕内
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS //允许超出屏幕边界
                | WindowManager.LayoutParams.FLAG_FULLSCREEN; //全屏

        // Fully opaque. The window starts at offset 0,0 from the gravity corner, and callers move
        // it by changing x and y and then calling updateLayout.
        params.alpha = 1.0f;
        // gravity
        params.gravity = gravity;
        // 悬浮窗大小
        params.width = width;
        params.height = height;
        //横坐标
        params.x = 0;
        //纵坐标
        params.y = 0;
        // The window title is the decimal text of the framework attribute id android.R.attr.type.
        params.setTitle(String.valueOf(android.R.attr.type));
        return params;
    }

    public void addView(View view, WindowManager.LayoutParams params) {
        // A null view or null params is ignored without any log. An exception thrown by the
        // WindowManager is logged and not rethrown, so the caller cannot tell whether the view was
        // shown.
        if (view == null || params == null) {
            return;
        }

        try {
            if (windowManager != null) {
                windowManager.addView(view, params);
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "addView error : " + e.getMessage());
        }
    }

    public void updateLayout(View view, WindowManager.LayoutParams params) {
        if (view == null || params == null) {
            return;
        }
        // If the update throws, for instance because the view is not attached, the catch block
        // adds the view and then updates it again. Exceptions thrown on that recovery path are not
        // caught and reach the caller.
        try {
            //noinspection ConstantConditions
            windowManager.updateViewLayout(view, params);
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "updateLayout error : " + e.getMessage());
            windowManager.addView(view, params);
            windowManager.updateViewLayout(view, params);
        }
    }

    /**
     * 检测悬浮窗权限，低于7.1都是true
     *
     * @return boolean
     */
    public boolean hasPermission(Context context) {
        // Below API 25 this returns true without any check. From API 25 up, an exception thrown
        // during the check counts as no permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            try {
                // Return true if permission was enabled by the user or false if the Floating Widget Permission is denied.
                return FloatWindowPermissionsUtils.checkPermission(context, context.getPackageName());
            } catch (Exception e) {
                e.printStackTrace();
                LogHelper.e(TAG, "hasPermission error:" + e);
                return false;
            }
        } else {
            return true;
        }
    }

    public void showApplyPermissionDialog(Activity activity, String tipStr, String cancelBtnText, String okBtnText, OnBtnClickListener onBtnClickListener) {
        // The Builder only receives the texts and the listener. The dialog is built on the given
        // Activity and shown at once, so this must run on the UI thread.
        new ApplyPermissionDialog.Builder()
                .setCancelText(cancelBtnText)
                .setComfirmText(okBtnText)
                .setContent(tipStr)
                .setOnBtnClickListener(onBtnClickListener)
                .build(activity)
                .show();
    }

    /**
     * 弹出权限的设置层
     */
    public void doApplyPermission(Context context) {
        // Apply Floating Widget Permission
        try {
            // Any failure to open the settings screen is only printed, so the caller gets no
            // signal that it failed.
            FloatWindowPermissionsUtils.applyPermission(context, context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike addView, exceptions thrown here are not caught, for example when the view was never
     * added.
     */
    public void removeView(View view) {
        if (view == null) {
            return;
        }
        if (windowManager != null) {
            windowManager.removeView(view);
        }
    }

}
