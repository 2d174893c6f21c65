/*
 * Holds one static request whose answer updates the saved privacy switch in GM99LoginDao. The
 * request itself and its callback calls live in BusinessCallUtil; this class only decides what to
 * store.
 */
package com.lanrato.riversdk.gm99.utils;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.gm99.login.dao.GM99LoginDao;

import org.json.JSONObject;

public class GM99SDKManager {
    public static final String TAG = "GM99SDKManager";

    /**
     * Fetches the game's config (config_info) and keeps its privacy switch, IS_SHOW_PRIVACY 1 / 0.
     * Without an answer the stored switch stays.
     */
    public static void getZAState(Activity activity) {
        // The application context is taken up front, so the callback can run after the activity is
        // gone and still store through a context that outlives it.
        final Context context = activity.getApplicationContext();
        BusinessCallUtil.getZAState(activity, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(int code, JSONObject data) {
                if (data != null && data.has("IS_SHOW_PRIVACY")) {
                    // Any value other than 1, for example 0 or 2, saves false; a missing key
                    // leaves the switch untouched.
                    GM99LoginDao.getInstance().setShowPrivacy(context, data.optInt("IS_SHOW_PRIVACY") == 1);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                LogHelper.w(TAG, "getZAState failure: " + msg);
            }

            @Override
            public void onError(int code, String msg) {
                LogHelper.e(TAG, "getZAState error: " + msg);
            }
        });
    }
}
