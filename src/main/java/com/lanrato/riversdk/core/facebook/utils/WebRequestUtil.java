package com.lanrato.riversdk.core.facebook.utils;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.DoRequestUtil;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Signed requests to the Facebook social server: {"result":1,"msg":...,"data":{...}} answers, result 1
 * meaning success.
 */
public class WebRequestUtil {
    public static final String TAG = "WebRequestUtil";

    /**
     * Asks url for the server time: posts params with the local "timestamp" (epoch seconds) and its
     * "sign"; the answer's data.TIME (epoch seconds) goes to onSuccess. A refusal goes to onFailure,
     * a network error to onError with code 0.
     */
    public static void requestServerTimestamp(Activity activity, String url, String secretKey, Bundle params, final ResultCallback<Long> callback) {
        RequestEntity entity = new RequestEntity(params);
        entity.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        entity.put("sign", getSignature(entity, secretKey));
        DoRequestUtil.getInstance().doPostRequest(activity, url, entity, true, new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject jsonObject) {
                if (!paraseResultAndCallback(jsonObject, callback)) {
                    return;
                }
                JSONObject data = jsonObject.optJSONObject("data");
                long time = data == null ? 0 : data.optLong("TIME");
                if (time <= 0) {
                    callback.onFailure(0, "no server time in the answer");
                } else {
                    callback.onSuccess(1, time);
                }
            }

            @Override
            public void callbackError(String errorMsg) {
                LogHelper.w(TAG, "requestServerTimestamp error " + errorMsg);
                callback.onError(0, errorMsg);
            }
        });
    }

    /**
     * The request's sign: MD5 (lower-case hex) of every value but "sign", in ascending order of their
     * keys, joined with no separator, followed by the secret key. For {b:"2", a:"1"} and key "k" it
     * hashes "12k".
     */
    public static String getSignature(RequestEntity entity, String secretKey) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(entity).entrySet()) {
            if (!"sign".equals(entry.getKey()) && entry.getValue() != null) {
                text.append(entry.getValue());
            }
        }
        return MD5Util.getMd5(text.append(secretKey).toString());
    }

    /**
     * True when the answer's result is 1. Otherwise its result and msg go to the callback's
     * onFailure, when a callback is given.
     */
    public static boolean paraseResultAndCallback(JSONObject jsonObject, ResultCallback<?> callback) {
        int result = jsonObject == null ? 0 : jsonObject.optInt("result");
        if (result == 1) {
            return true;
        }
        String msg = jsonObject == null ? "empty answer" : jsonObject.optString("msg");
        LogHelper.w(TAG, "paraseResultAndCallback result=" + result + " msg=" + msg);
        if (callback != null) {
            callback.onFailure(result, msg);
        }
        return false;
    }
}
