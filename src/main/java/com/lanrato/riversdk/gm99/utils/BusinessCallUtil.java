/*
 * Builds the SDK's HTTP requests to its game servers and turns each JSON reply into a
 * ResultCallback call. Most methods read the game id, game code and secret from the SDKInformation
 * config map, and the account from UserInformation. They put the fields into a Bundle, wrap it in
 * a RequestEntity, and hand it to DoRequestUtil with an anonymous NetCallback. In most methods a
 * reply whose integer result is 1 maps to onSuccess with the data object, and any other result
 * maps to onFailure or onError. A transport error maps to onError with code 10001. A null reply
 * reaches no callback method at all.
 */
package com.lanrato.riversdk.gm99.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.PackageUtil;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.firebase.dao.FirebaseDao;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.gm99.constant.GM99URLConstant;

import org.json.JSONObject;

/**
 *desc   :Http请求封装调用
 */
public class BusinessCallUtil {
    public static final String TAG = "BusinessCallUtil";

	public static final String GET_SDK_PARAM="get_sdk_param";
    /**
     * Sent as the action value by getShareReward.
     */
    public static final String FB_SHARE="fb_share";
    public static final String CLEAR_RED_POINT="clear_red_point";

    /**
     * 上报角色所在服务器及角色信息
     * @param activity
     * @param serverCode
     * @param roleId
     * @param roleName
     * @param callback
     */
    public static void reportServerCodeAndRoleInfo(Activity activity, String serverCode, String roleId, String roleName, final ResultCallback<JSONObject> callback) {
        LogHelper.i(TAG,"reportServerCode serverCode=" + serverCode + " roleId=" + roleId +" roleName=" + roleName);
        // The account and timestamp read here go both into the bundle and into the sign. Reading
        // each once keeps the signed and sent values identical.
        String loginName = UserInformation.getInstance().getLoginAccount();
        String timeStamp = CommonUtils.getSystemTimeMillis();
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        // The sign is MD5(loginName + GAMECODE + timeStamp + secret). For example, "u1" + "gc" +
        // "1700" + "k" hashes "u1gc1700k".
        String sign = MD5Util.getMd5(loginName + gameCode + timeStamp
                + SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY"));

        Bundle bundle = new Bundle();
        bundle.putString("gameId", gameId);
        bundle.putString("gameCode",gameCode);
        bundle.putString("timeStamp", timeStamp);
        bundle.putString("sign", sign);

        // The server and role fields are sent but are not part of the sign.
        bundle.putString("gameServerId",serverCode);
        bundle.putString("loginName", loginName);
        bundle.putString("roleId", roleId);
        bundle.putString("roleName", roleName);

        RequestEntity requestEntity = new RequestEntity(bundle);
        String url = "https://svc-one.example/" + GM99URLConstant.ADDSERVER;
        NetCallback netCallback = new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject jsonObject) {
                LogHelper.w(TAG, "reportServerCodeAndRoleInfo callbackSuccess result:"+ (jsonObject==null?"null":jsonObject.toString()));
                if (jsonObject != null) {
                    // optInt yields 0 when result is missing or not numeric, so such a reply goes
                    // to onFailure with code 0. optString yields an empty msg when msg is absent.
                    int reslutCode = jsonObject.optInt("result");
                    String msg = jsonObject.optString("msg");

                    if (reslutCode==1) {
                        LogHelper.i(TAG, "reportServerCodeAndRoleInfo Enter Server Success!");
                        // The caller receives only the data member, which is null if the reply
                        // carries no data object.
                        callback.onSuccess(1, jsonObject.optJSONObject("data"));
                    } else {
                        LogHelper.i(TAG, "reportServerCodeAndRoleInfo fail msg = " + msg);
                        callback.onFailure(0, msg);
                    }
                }
            }

            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, "reportServerCodeAndRoleInfo error :" + msg);
                // 10001 marks the callbackError path, as opposed to the 0 passed for a server-side
                // refusal.
                callback.onError(10001, msg);
            }
        };

        DoRequestUtil.getInstance().doPostRequest(activity, url, requestEntity, netCallback);
    }



    /**
     * 查询是否显示第三方支付
     */
    public static void doGetThirdPaymentStatus(Activity activity, String serverId, String productId,
                                               String roleId, String roleName, String roleLevel, final ResultCallback<JSONObject> callback){
        LogHelper.i(TAG,"doGetThirdPaymentStatus serverId = "+serverId+" productId = "+productId+" roleId = "+roleId
                        +" roleName = "+roleName+" roleLevel:"+roleLevel);
        String timestamp = CommonUtils.getSystemTimeMillis();
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String secretKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");
        String device = SDKInformation.getInstance().getDeviceType();
        String netType = SDKInformation.getInstance().getNetType();
        // The sign concatenates secret, game id, server id, role level, device type, net type,
        // product id and timestamp in that order. For example "k", "g", "s1", "10", "d", "n", "p"
        // and "1700" hash "kgs110dnp1700". Device and net type enter the sign but are not added to
        // this bundle, while roleId, roleName and gameCode are sent unsigned.
        String unSign = secretKey + gameId + serverId + roleLevel + device + netType + productId + timestamp;
        String sign = MD5Util.getMd5(unSign);

        Bundle bundle = new Bundle();
        bundle.putString("gameId", gameId);
        bundle.putString("gameCode", gameCode);
        bundle.putString("timeStamp", timestamp);
        bundle.putString("roleLevel", roleLevel);
        bundle.putString("roleId", roleId);
        bundle.putString("roleName", roleName);
        bundle.putString("serverId", serverId);
        bundle.putString("productId", productId);
        bundle.putString("sign", sign);

        RequestEntity requestEntity = new RequestEntity(bundle);
        NetCallback netCallback = new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject jsonObject) {
                LogHelper.w(TAG, "doGetThirdPaymentStatus callbackSuccess result:"+ (jsonObject==null?"null":jsonObject.toString()));
                if(jsonObject!=null){
                    int resultCode = jsonObject.optInt("result");//0-失败,1-成功
                    String msg = jsonObject.optString("msg");
                    JSONObject dataJson = jsonObject.optJSONObject("data");
                    // Only result 1 counts as success. Even then, dataJson is null if the reply
                    // has no data object.
                    if(resultCode==1){
                        //成功
                        callback.onSuccess(1, dataJson);
                    }else{
                        callback.onFailure(0, msg);
                    }
                }
            }
            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, "doGetThirdPaymentStatus error :" + msg);
                callback.onError(10001, msg);
            }
        };
        DoRequestUtil.getInstance().doPostRequest(activity, "https://svc-two.example/isMobileOpen2", requestEntity, true, netCallback);
    }

    /*
     * 查询是否绑定
     */
    public static void getUserBindStatus(Activity activity, final ResultCallback<JSONObject> callback) {
        LogHelper.i(TAG, "getUserBindStatus");
        String timeStamp = CommonUtils.getSystemTimeMillis();
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String secretKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");
        String accountName = UserInformation.getInstance().getLoginAccount();

        // Same sign layout as reportServerCodeAndRoleInfo: account, game code, timestamp, then
        // secret.
        String str = accountName + gameCode + timeStamp + secretKey;
        String sign = MD5Util.getMd5(str);

        Bundle bundle = new Bundle();
        bundle.putString("gameId", gameId);
        bundle.putString("gameCode", gameCode);
        bundle.putString("timeStamp", timeStamp);
        bundle.putString("sign", sign);

        bundle.putString("loginName", accountName);

        RequestEntity requestEntity = new RequestEntity(bundle);
        String url = "https://svc-one.example/check_bind";
        NetCallback netCallback = new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject jsonObject) {
                LogHelper.w(TAG, "getUserBindStatus callbackSuccess result:"+ (jsonObject==null?"null":jsonObject.toString()));
                if (jsonObject != null) {
                    // This reply is judged by data.IS_BINDING and not by the result field.
                    String msg = jsonObject.optString("msg");

                    JSONObject dataObject = jsonObject.optJSONObject("data");
                    if (dataObject != null) {
                        // optInt gives 0 for a missing IS_BINDING, so an absent flag counts as
                        // unbound. A value of 0 goes to onFailure with 90001, and any other value,
                        // such as 1, goes to onSuccess with 90000 and the data object.
                        int bindStatus = dataObject.optInt("IS_BINDING");
                        LogHelper.i(TAG, "upgradeAccount bindStatus:" + bindStatus);
                        if (bindStatus == 0) {
                            callback.onFailure(90001, msg);
                        } else {
                            callback.onSuccess(90000, dataObject);
                        }
                    } else {
                        // A reply without a data object is reported with code 0, which keeps it
                        // apart from the unbound code 90001.
                        callback.onFailure(0, msg);
                    }
                }
            }

            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, "getUserBindStatus error :" + msg);
                callback.onError(10001, msg);
            }
        };

        DoRequestUtil.getInstance().doPostRequest(activity, url, requestEntity, true, netCallback);
    }

    /**
     * desc：ZA中的 State
     */
    public static void getZAState(Activity activity, final ResultCallback<JSONObject> callback) {
        LogHelper.i(TAG,"getZAState");
        String timestamp = CommonUtils.getSystemTimeMillis();
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String secretKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");

        // This sign starts with the game id instead of a login name: game id, game code,
        // timestamp, then secret. For example "g" + "gc" + "1700" + "k" hashes "ggc1700k". No user
        // account is involved.
        String str = gameId  + gameCode +timestamp + secretKey;
        String sign = MD5Util.getMd5(str);

        Bundle data = new Bundle();
        data.putString("gameId", gameId);
        data.putString("gameCode", gameCode);
        data.putString("timeStamp", timestamp);

        // The package name and version code from the application context are sent but are not
        // covered by the sign.
        data.putString("packageName",activity.getApplicationContext().getPackageName());
        data.putString("packageVersion",PackageUtil.getVersionCode(activity.getApplicationContext()));
        data.putString("sign", sign);

        RequestEntity requestEntity = new RequestEntity(data);
        String url =  "https://svc-one.example/config_info";
        NetCallback netCallback = new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject jsonObject) {
                LogHelper.w(TAG, "getZAState callbackSuccess result:"+ (jsonObject==null?"null":jsonObject.toString()));
                if (jsonObject != null) {
                    int reslutCode = jsonObject.optInt("result");
                    String msg = jsonObject.optString("msg");
                    if (reslutCode==1) {
                        LogHelper.i(TAG, "getZAState Success!");
                        callback.onSuccess(1, jsonObject.optJSONObject("data"));
                    } else {
                        LogHelper.i(TAG, "getZAState fail msg = " + msg);
                        callback.onFailure(0, msg);
                    }
                }
            }

            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, "getZAState error :" + msg);
                callback.onError(10001, msg);
            }
        };

        DoRequestUtil.getInstance().doPostRequest(activity, url, requestEntity, netCallback);
    }

    /**
     * 上报Firebase token
     * @param activity
     * @param firebaseToken
     */
    public static void uploadFirebaseTokenToServer(Activity activity, final String firebaseToken, final ResultCallback<String> callback){
        LogHelper.i(TAG,"uploadTokenToServer");
        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String loginAccount = UserInformation.getInstance().getLoginAccount();
        // The platform is fixed to android. This request carries no timestamp and no sign.
        String devicePlate = "android";
        String userId = UserInformation.getInstance().getUserId();

        // Read from the string resource named gcm_defaultSenderId and sent as firebaseProjectId.
        String firebaseProjectId = activity.getString(ResourceUtils.getStringId(activity, "gcm_defaultSenderId"));

        Bundle bundle = new Bundle();
        bundle.putString("gameId", gameId);
        bundle.putString("loginAccount", loginAccount);
        bundle.putString("devicePlate", devicePlate);
        bundle.putString("firebaseToken", firebaseToken);
        bundle.putString("userId", userId);
        bundle.putString("firebaseProjectId", firebaseProjectId);

        RequestEntity requestEntity = new RequestEntity(bundle);

        NetCallback netCallback = new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject jsonObject) {
                LogHelper.w(TAG, "uploadFirebaseTokenToServer callbackSuccess result:"+ (jsonObject==null?"null":jsonObject.toString()));
                if (jsonObject != null) {
                    int reslutCode = jsonObject.optInt("result");
                    String msg = jsonObject.optString("msg");

                    if (reslutCode==1) {
                        //成功,保存到本地
                        FirebaseDao dao = new FirebaseDao();
                        dao.setFirebaseToken(activity, firebaseToken);
                        callback.onSuccess(1, msg);
                    } else {
                        //失败
                        callback.onError(0, msg);
                    }

                }
            }

            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, "uploadFirebaseTokenToServer error :" + msg);
                callback.onError(10001, msg);
            }
        };

        DoRequestUtil.getInstance().doPostRequest(activity, "https://svc-three.example/game_message/collect_token", requestEntity, false, netCallback);
    }

    public static void getShareReward(Context context, RoleData role, final ResultCallback<JSONObject> callback) {
        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        Bundle data = new Bundle();
        // This call uses the snake_case key game_id. All other fields travel as one JSON string in
        // params, next to an action field set to FB_SHARE.
        data.putString("game_id", gameId);


        JSONObject paramsJsonObject = new JSONObject();
        try {
            paramsJsonObject.put("device", SDKInformation.getInstance().getDeviceType());
            paramsJsonObject.put("user", UserInformation.getInstance().getLoginAccount());
            // A null role sends empty strings for all four role fields. The device type and login
            // account are sent either way.
            paramsJsonObject.put("role_name", role == null ? "" : role.getRoleName());
            paramsJsonObject.put("role_id", role == null ? "" : role.getRoleId());
            paramsJsonObject.put("role_level", role == null ? "" : role.getRoleLevel());
            paramsJsonObject.put("sid", role == null ? "" : role.getServerId());
        } catch (Exception e) {
        }
        String params = paramsJsonObject.toString();

        data.putString("params", params);
        data.putString("action", FB_SHARE);

        NetCallback netCallback = new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject jsonObject) {
                LogHelper.i(TAG, "doRequest[url = " + GET_SDK_PARAM + "] result = " + (jsonObject == null ? "null" : jsonObject.toString()));
                if (jsonObject != null) {
                    int reslutCode = jsonObject.optInt("result");
                    String msg = jsonObject.optString("msg");
                    // On refusal, the server's code field is passed through to onFailure, or 0 if
                    // absent. This differs from the fixed 0 used by reportServerCodeAndRoleInfo,
                    // doGetThirdPaymentStatus and getZAState.
                    int code = jsonObject.optInt("code");
                    if (reslutCode == 1) {
                        LogHelper.i(TAG, "getShareReward callbackSuccess!");
                        callback.onSuccess(1, jsonObject.optJSONObject("data"));
                    } else {
                        LogHelper.i(TAG, "getShareReward fail! msg = " + msg);
                        callback.onFailure(code, msg);
                    }
                }
            }

            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, "getShareReward callbackError! msg = " + msg);
                callback.onError(10001, msg);
            }
        };

        RequestEntity requestEntity = new RequestEntity(data);

        // Sent as a GET request using the application context, so any Context works as the caller,
        // not only an Activity.
        DoRequestUtil.getInstance().doGetRequest(context.getApplicationContext(), "https://svc-three.example/river_sdk/execute", requestEntity, netCallback);
    }

    public static void statisticNotificationClick(Activity activity, String sendId, final ResultCallback<String> callback) {
        LogHelper.i(TAG, "statisticNotificationClick");
        Bundle bundle = new Bundle();
        // Only the notification send id is sent. There is no game id, timestamp or sign.
        bundle.putString("SEND_ID", sendId);

        RequestEntity requestEntity = new RequestEntity(bundle);

        NetCallback netCallback = new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject jsonObject) {
                LogHelper.w(TAG, "statisticNotificationClick callbackSuccess result:" + (jsonObject == null ? "null" : jsonObject.toString()));
                if (jsonObject != null) {
                    int reslutCode = jsonObject.optInt("result");
                    String msg = jsonObject.optString("msg");

                    // Same mapping as uploadFirebaseTokenToServer: a refusal reaches onError with
                    // 0, and a transport failure reaches onError with 10001.
                    if (reslutCode == 1) {
                        //成功
                        callback.onSuccess(1, msg);
                    } else {
                        //失败
                        callback.onError(0, msg);
                    }

                }
            }

            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, "statisticNotificationClick error :" + msg);
                callback.onError(10001, msg);
            }
        };

        DoRequestUtil.getInstance().doPostRequest(activity, "https://svc-three.example/game_message/open_times", requestEntity, false, netCallback);
    }
}
