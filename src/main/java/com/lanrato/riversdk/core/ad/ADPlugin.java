package com.lanrato.riversdk.core.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.ad.sdk.appsflyer.AppsFlyerManager;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.model.DataMap;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.net.DoRequestUtil;

import java.util.Map;

import org.json.JSONObject;

/**
 * The ad SDK (AppsFlyer) start and the install report to the ad service. The install conversion
 * data AppsFlyer reports is kept, so a game callback set later still gets it.
 */
public class ADPlugin {
    public static final String TAG = "ADPlugin";

    private static volatile ADPlugin instance;

    private AppsFlyerManager mAppsFlyerManager;
    /** The signed install info (gameId, gameCode, timeStamp, sign) and the service's "url". */
    private Bundle mAdBundle;
    private ResultCallback<Map<String, String>> mConversionCallback;
    private Map<String, String> mConversionData;
    private String mConversionError;

    private ADPlugin() {
    }

    public static ADPlugin getInstance() {
        if (instance == null) {
            synchronized (ADPlugin.class) {
                if (instance == null) {
                    instance = new ADPlugin();
                }
            }
        }
        return instance;
    }

    /**
     * Starts AppsFlyer with the APPFLYER_KEY dev key and the push sender id, listening for the
     * install conversion data, then reports the install (flag "0").
     */
    public void initAdSdk(Activity activity, DataMap dataMap, Bundle adBundle) {
        mAdBundle = adBundle;
        String senderId = activity.getString(ResourceUtils.getStringId(activity, "gcm_defaultSenderId"));
        mAppsFlyerManager = new AppsFlyerManager(dataMap.getStringData("APPFLYER_KEY"), senderId);
        AppsFlyerLib.getInstance().registerConversionListener(activity.getApplicationContext(), new AppsFlyerConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
                LogHelper.i(TAG, "install conversion data: " + conversionData);
                mConversionData = conversionData;
                mConversionError = null;
                deliverConversion();
            }

            @Override
            public void onInstallConversionFailure(String errorMessage) {
                LogHelper.w(TAG, "install conversion failure: " + errorMessage);
                mConversionError = errorMessage;
                deliverConversion();
            }
        });
        mAppsFlyerManager.onCreate(activity);
        uploadInstallInfo(activity, "0");
    }

    public void setInstallConversionResultCallback(ResultCallback<Map<String, String>> callback) {
        mConversionCallback = callback;
        deliverConversion();
    }

    private void deliverConversion() {
        ResultCallback<Map<String, String>> callback = mConversionCallback;
        if (callback == null) {
            return;
        }
        if (mConversionData != null) {
            callback.onSuccess(1, mConversionData);
        } else if (mConversionError != null) {
            callback.onFailure(0, mConversionError);
        }
    }

    /**
     * Sends the signed install info with this install's AppsFlyer id, device and package, and the
     * flag ("1" asks the ad service to start collecting), to the ad service's url.
     */
    public void uploadInstallInfo(Context context, String flag) {
        if (mAdBundle == null || mAppsFlyerManager == null) {
            LogHelper.w(TAG, "uploadInstallInfo: the ad SDK is not started");
            return;
        }
        RequestEntity params = new RequestEntity(mAdBundle);
        String url = params.remove("url");
        params.put("appsflyerId", mAppsFlyerManager.getAppsFlyerUniqueId(context));
        params.put("device", SDKInformation.getInstance().getDeviceType());
        params.put("packageName", context.getPackageName());
        params.put("flag", flag);
        DoRequestUtil.getInstance().doPostRequest(context, url, params, new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject jsonObject) {
                LogHelper.i(TAG, "uploadInstallInfo result: " + jsonObject);
            }

            @Override
            public void callbackError(String msg) {
                LogHelper.w(TAG, "uploadInstallInfo error: " + msg);
            }
        });
    }
}
