/*
 * Starts AppsFlyer tracking for the activity's application with the dev key given at construction,
 * and sets the customer user id to a UUID from DeviceUUIDFactory for that activity. It also turns
 * Android ID collection on and IMEI collection off, and enables uninstall tracking only when a
 * non-empty sender id was supplied.
 */
package com.ad.sdk.appsflyer;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.ad.sdk.util.DeviceUUIDFactory;
import com.appsflyer.AppsFlyerLib;

/**
 * AppsFlyer  初始化等管理
 */

public class AppsFlyerManager {

    private final static  String  TAG = "AppsFlyerManager";
    private String mDevKey ;
    /**
     * Holds the sender id from the constructor; null or empty leaves uninstall tracking off in
     * onCreate.
     */
    private String fcmClientId = null;

    public  AppsFlyerManager(String devkey,String senderId){
        mDevKey = devkey;
        this.fcmClientId =  senderId;
    }
    public void onCreate(Activity context){
        AppsFlyerLib.getInstance().startTracking(context.getApplication(), mDevKey);
        String uniqueId = new DeviceUUIDFactory(context).getDeviceUUID().toString();
        Log.i(TAG,uniqueId);
        AppsFlyerLib.getInstance().setCustomerUserId(uniqueId);
        AppsFlyerLib.getInstance().sendDeepLinkData(context);
        AppsFlyerLib.getInstance().setCollectAndroidID(true);
        AppsFlyerLib.getInstance().setCollectIMEI(false);

        if(fcmClientId != null && !"".equals(fcmClientId)) {
            AppsFlyerLib.getInstance().enableUninstallTracking(this.fcmClientId);
        }
    }

    /**
     * Returns the id AppsFlyer itself assigns, which is distinct from the customer user id set in
     * onCreate.
     */
    public String getAppsFlyerUniqueId(Context context){
        return AppsFlyerLib.getInstance().getAppsFlyerUID(context);
    }
}
