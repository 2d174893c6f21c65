package com.lanrato.riversdk.core.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.ad.sdk.util.DeviceUUIDFactory;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.NetUtil;
import com.lanrato.riversdk.common.utils.ReflectUtil;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;

import java.util.UUID;

/**
 * What the SDK knows of its settings (the SDKConfig class), the app's manifest meta-data and this
 * device. init must run first.
 */
public class SDKInformation {
    public static final String TAG = "SDKInformation";
    private static final String PREFS = "river_sdk_device";

    private static volatile SDKInformation instance;

    private Context mContext;
    private DataMap mSdkConfigMap = new DataMap(null);
    private DataBundle mMetaDataBundle = new DataBundle(null);
    private String mDeviceId;

    private SDKInformation() {
    }

    public static SDKInformation getInstance() {
        if (instance == null) {
            synchronized (SDKInformation.class) {
                if (instance == null) {
                    instance = new SDKInformation();
                }
            }
        }
        return instance;
    }

    /**
     * Reads every static field of the config class named by configClassPath and the application's
     * meta-data.
     */
    public void init(Context context, String configClassPath) {
        mContext = context.getApplicationContext();
        mSdkConfigMap = new DataMap(ReflectUtil.getAllFileldAndValue(configClassPath));
        try {
            mMetaDataBundle = new DataBundle(mContext.getPackageManager()
                    .getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA).metaData);
        } catch (PackageManager.NameNotFoundException e) {
            LogHelper.e(TAG, "init meta-data error", e);
        }
    }

    public DataMap getSdkConfigMap() {
        return mSdkConfigMap;
    }

    public DataBundle getMetaDataBundle() {
        return mMetaDataBundle;
    }

    /**
     * This device's id, the same for the install.
     */
    public String getDeviceType() {
        if (mDeviceId == null) {
            mDeviceId = new DeviceUUIDFactory(mContext).getDeviceUUID().toString();
        }
        return mDeviceId;
    }

    /**
     * The guest login id. Hardware addresses are hidden from apps, so the device id stands for it.
     */
    public String getMac() {
        return getDeviceType();
    }

    /**
     * The advertising id of this install.
     */
    public String getGpid() {
        return getStoredId("gpid");
    }

    public String getNetType() {
        return NetUtil.getNetType(mContext);
    }

    private synchronized String getStoredId(String key) {
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(key, "");
        if (StringVerifyUtil.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(key, id).apply();
        }
        return id;
    }
}
