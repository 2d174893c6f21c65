package com.lanrato.riversdk.core.login.manager;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.net.DoRequestUtil;

import org.json.JSONObject;

/**
 * Base of the channels' login managers: reports failed logins to the collect-data pixel.
 */
public class LoginManager {
    public static final String TAG = "LoginManager";
    /**
     * The collect-data pixel (the same address as GM99URLConstant.COLLECT_DATA).
     */
    public static final String COLLECT_DATA = "https://collectdata.sdkvendor.example/ps.gif";

    /**
     * Sends a login error as a GET to the pixel; its answer is only logged.
     *
     * @param type   1: the third-party SDK failed, 2: the login server request failed
     * @param action the login step, e.g. "login", "register", "facebook", "dirlogin"
     * @param msg    the error message
     */
    public static void report(Context context, int type, String action, String msg) {
        Bundle bundle = new Bundle();
        bundle.putString("game", SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE"));
        bundle.putString("device", SDKInformation.getInstance().getDeviceType());
        bundle.putString("account", UserInformation.getInstance().getLoginAccount());
        bundle.putString("type", String.valueOf(type));
        bundle.putString("action", action);
        bundle.putString("msg", msg);
        bundle.putString("time", CommonUtils.getSystemTimeMillis());
        DoRequestUtil.getInstance().doGetRequest(context, COLLECT_DATA, new RequestEntity(bundle), new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.i(TAG, "report result = " + result);
            }

            @Override
            public void callbackError(String errorMsg) {
                LogHelper.w(TAG, "report error = " + errorMsg);
            }
        });
    }
}
