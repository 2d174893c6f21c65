/*
 * Shows short toasts from given text or from a string resource named at run time, posting each
 * toast to the main thread through the SDK's executor.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.widget.Toast;

import com.lanrato.riversdk.core.executors.SDKExecutorService;

public class ToastUtil {

    /**
     * Shows msg on the main thread; an empty msg shows nothing.
     */
    public static void toastByData(final Context context, final String msg) {
        if (context == null || StringVerifyUtil.isEmpty(msg)) {
            return;
        }
        SDKExecutorService.getInstance().executeInMainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void toastByResName(Context context, String resName) {
        if (context == null) {
            return;
        }
        // The name must exist: an unknown name gives id 0, and getString then throws
        // Resources.NotFoundException.
        toastByData(context, context.getString(ResourceUtils.getStringId(context, resName)));
    }
}
