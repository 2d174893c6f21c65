package com.lanrato.riversdk.core.util;

import android.app.Activity;

import com.lanrato.riversdk.core.ad.ADPlugin;

public class SDKUtil {

    /**
     * Sends the ad parameters (install info, AppsFlyer id, device) with the flag to the ad service.
     */
    public static void uploadADParams(Activity activity, String flag) {
        ADPlugin.getInstance().uploadInstallInfo(activity, flag);
    }
}
