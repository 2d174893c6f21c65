package com.lanrato.riversdk.gm99.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.gm99.constant.GM99URLConstant;
import com.lanrato.riversdk.gm99.floatview.FloatViewManager;

import org.json.JSONObject;

/**
 * The float view's requests to the events server ("sdk/execute" with an action): the function
 * list, the click statistics and the red point clearing; the share reward goes through
 * BusinessCallUtil. Like BusinessCallUtil.getShareReward each request carries game_id, action and
 * params, a JSON of device, user and the role fields plus the action's own fields.
 */
public class FloatViewWebRequestUtil {
    public static final String TAG = "FloatViewWebRequestUtil";

    public static final String REPORT_CLICK = "report_click";

    /**
     * The function list: on success the data object (sdk_url, device, sdk_state, sdk_icon,
     * function_lists) that FloatViewPresenter hands to Gson.
     */
    public static void getFunctionList(Context context, ResultCallback<JSONObject> callback) {
        doRequest(context, GM99URLConstant.EVENTS_API_HOST + GM99URLConstant.FLOAT_VIEW_EVENTS,
                BusinessCallUtil.GET_SDK_PARAM, new JSONObject(), callback);
    }

    /**
     * 功能点击统计
     */
    public static void reportClick(Activity activity, String description, String functionName, String functionType) {
        JSONObject extra = new JSONObject();
        try {
            extra.put("description", description);
            extra.put("function_name", functionName);
            extra.put("function_type", functionType);
        } catch (Exception e) {
            LogHelper.e(TAG, "reportClick params error", e);
        }
        doRequest(activity, GM99URLConstant.EVENTS_HOST + GM99URLConstant.FLOAT_VIEW_EVENTS, REPORT_CLICK, extra, null);
    }

    /**
     * Tells the server the user has seen the entry configId, so its red point is not sent again.
     */
    public static void setUnreadState(Activity activity, String configId) {
        JSONObject extra = new JSONObject();
        try {
            extra.put("config_id", configId);
        } catch (Exception e) {
            LogHelper.e(TAG, "setUnreadState params error", e);
        }
        doRequest(activity, GM99URLConstant.EVENTS_API_HOST + GM99URLConstant.FLOAT_VIEW_EVENTS,
                BusinessCallUtil.CLEAR_RED_POINT, extra, null);
    }

    public static void getShareReward(Activity activity, RoleData roleData, ResultCallback<JSONObject> callback) {
        BusinessCallUtil.getShareReward(activity, roleData, callback);
    }

    /**
     * result 1 gives onSuccess(1, data), any other result onFailure(0, msg), a transport error
     * onError(10001, msg). A null callback only logs the answer.
     */
    private static void doRequest(Context context, final String url, final String action, JSONObject params,
                                  final ResultCallback<JSONObject> callback) {
        RoleData role = FloatViewManager.getInstance().getRoleData();
        try {
            params.put("device", SDKInformation.getInstance().getDeviceType());
            params.put("user", UserInformation.getInstance().getLoginAccount());
            params.put("role_name", role == null ? "" : role.getRoleName());
            params.put("role_id", role == null ? "" : role.getRoleId());
            params.put("role_level", role == null ? "" : role.getRoleLevel());
            params.put("sid", role == null ? "" : role.getServerId());
        } catch (Exception e) {
            LogHelper.e(TAG, "doRequest params error", e);
        }

        Bundle data = new Bundle();
        data.putString("game_id", SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID"));
        data.putString("action", action);
        data.putString("params", params.toString());

        NetCallback<JSONObject> netCallback = new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject jsonObject) {
                LogHelper.i(TAG, "doRequest[action = " + action + "] result = " + (jsonObject == null ? "null" : jsonObject.toString()));
                if (jsonObject == null || callback == null) {
                    return;
                }
                if (jsonObject.optInt("result") == 1) {
                    callback.onSuccess(1, jsonObject.optJSONObject("data"));
                } else {
                    callback.onFailure(0, jsonObject.optString("msg"));
                }
            }

            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, "doRequest[action = " + action + "] error = " + msg);
                if (callback != null) {
                    callback.onError(10001, msg);
                }
            }
        };
        DoRequestUtil.getInstance().doPostRequest(context.getApplicationContext(), url, new RequestEntity(data), false, netCallback);
    }
}
