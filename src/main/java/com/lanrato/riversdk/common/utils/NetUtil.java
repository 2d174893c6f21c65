/*
 * Tells whether the active network is connected and names its type, both from
 * ConnectivityManager's active NetworkInfo.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtil {

    public static boolean hasNetwork(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * "wifi", "mobile", another network's type name in lower case, or "none".
     */
    public static String getNetType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // String.valueOf turns a null type name into "null" before lower-casing; "WIFI" becomes
        // "wifi".
        return String.valueOf(info.getTypeName()).toLowerCase();
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as having no network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
