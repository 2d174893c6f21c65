/*
 * Static entry points for the account flows: auto login, login by a saved type, registration,
 * password login, device (anonymous) login, Facebook login and logout. Each network flow fills a
 * Bundle with a timestamp, game code, game id and an MD5 sign over request fields plus the
 * configured SECRETKEY, posts it through DoRequestUtil, and routes the reply to
 * handleCallbackSuccess or netErrorCallback. The showLoginView flag decides how failures surface:
 * true shows a toast and reopens the login activity, false hands the error to the ResultCallback.
 * On success, the reply's data is stored through GM99LoginDao and then summarised into a string
 * map for the caller.
 */
package com.lanrato.riversdk.gm99.login.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.NetUtil;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.login.activity.SDKLoginActivity;
import com.lanrato.riversdk.core.login.manager.LoginManager;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.login.view.WelcomeToast;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.functions.facebook.FacebookWrapper;
import com.lanrato.riversdk.gm99.constant.GM99URLConstant;
import com.lanrato.riversdk.gm99.login.dao.GM99LoginDao;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * MAB SDK登录业务
 */
public class GM99LoginManagerImpl extends LoginManager {
    public static final String TAG = "GM99LoginManagerImpl";


    /**
     * 自动登陆
     */
    public static void doAutoLoginAction(final Activity activity, final boolean showLoginView, final ResultCallback<Map<String, String>> callback) {
        // When the auto-login flag is off, the login view opens and the callback is not invoked on
        // this path.
        boolean canAutoLogin = canAutoLogin(activity);
        if (!canAutoLogin) {
            LogHelper.i(TAG, "doAutoLoginAction canAutoLogin=" + canAutoLogin);
            // 显示游戏登陆框
            presentLoginView(activity);
            return;
        }
        // An empty saved type stays NULL_TYPE, which reaches the default branch of doLoginAction
        // and opens the login view.
        String strLoginType = GM99LoginDao.getInstance().getUserType(activity);
        UserType loginType = UserType.NULL_TYPE;
        if (StringVerifyUtil.isNotEmpty(strLoginType)) {
            loginType = UserType.toUserType(strLoginType);
        }
        // The saved account and password are read for every type, but only NORMAL_TYPE uses them.
        String username = GM99LoginDao.getInstance().getLastLoginAccount(activity);
        String pwd = GM99LoginDao.getInstance().getLastLoginPwd(activity);
        doLoginAction(activity, showLoginView, loginType, username, pwd, callback);
    }

    public static void doLoginAction(final Activity activity, final boolean showLoginView, final UserType userType, final String username, final String pwd, final ResultCallback<Map<String, String>> callback) {
        LogHelper.i(TAG, "doLoginAction loginType = " + userType + " username = " + username);
        // Only password login needs credentials; if either is missing, no request is sent and the
        // login view opens instead, without calling the callback.
        if (UserType.NORMAL_TYPE == userType
                && (StringVerifyUtil.isEmpty(username) || StringVerifyUtil.isEmpty(pwd))) {
            LogHelper.i(TAG, "doLoginAction the username or pwd is empty!");
            // 显示游戏登陆框
            presentLoginView(activity);
            return;
        }
        // 检查网络状态
        if (!NetUtil.hasNetwork(activity)) {
            callback.onError(10001,
                activity.getString(ResourceUtils.getStringId(activity, "a1_network_error_notice")));
            return;
        }
        // userType must not be null here, because switching on a null enum throws
        // NullPointerException.
        switch (userType) {
            case NORMAL_TYPE:
                normalLogin(activity, showLoginView, username, pwd, callback);
                break;
            case ANYNOMOUS_TYPE:
                directLogin(activity, showLoginView, callback);
                break;
            case FACEBOOK_TYPE:
                facebookAuth(activity, showLoginView, callback);
                break;
            default:
                // No saved type to log in with: the player chooses on the login view.
                presentLoginView(activity);
                break;
        }
    }

    /**
     * 注册
     */
    public static void doRegisterAction(final Activity activity, final String username, final String pwd, final ResultCallback<Map<String, String>> callback) {
        String timeStamp = CommonUtils.getSystemTimeMillis();
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        // The sign is MD5 of username + pwd + gameCode + timeStamp + SECRETKEY, the same
        // concatenation that normalLogin uses.
        String sign = MD5Util.getMd5(username + pwd + gameCode + timeStamp + SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY"));
        Bundle bundle = new Bundle();
        bundle.putString("gameId", gameId);
        bundle.putString("gameCode", gameCode);
        bundle.putString("timeStamp", timeStamp);
        bundle.putString("sign", sign);
        bundle.putString("loginName", username);
        bundle.putString("loginPwd", pwd);
        RequestEntity entity = new RequestEntity(bundle);
        NetCallback<JSONObject> netCallback = new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                // Registration success is handled as a NORMAL_TYPE login with showLoginView false,
                // so the new credentials are stored and any failure goes to the callback.
                handleCallbackSuccess(activity, false, UserType.NORMAL_TYPE, username, pwd, result, callback);
            }

            @Override
            public void callbackError(String errorMsg) {
                // Every request failure is first passed to report with 2 and a step name, then to
                // the showLoginView-dependent error handling.
                report(activity.getApplicationContext(), 2, "register", errorMsg);
                netErrorCallback(activity, false, errorMsg, callback);
            }
        };
        DoRequestUtil.getInstance().doPostRequest(activity, "https://login-sdk.example/register", entity, true, netCallback);
    }

    /**
     * 普通登陆
     */
    public static synchronized void normalLogin(final Activity activity, final boolean showLoginView, final String username, final String pwd, final ResultCallback<Map<String, String>> callback) {
        // The platform marker is set before the request is sent, so it reflects the attempted
        // method even if the request fails.
        UserInformation.getInstance().setThirdPlatform(SDKInformation.getInstance().getSdkConfigMap().getStringData("PTCODE"));
        // 生成SIGN
        String timeStamp = CommonUtils.getSystemTimeMillis();
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String sign = MD5Util.getMd5(username + pwd + gameCode + timeStamp + SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY"));
        Bundle bundle = new Bundle();
        bundle.putString("timeStamp", timeStamp);
        bundle.putString("gameCode", gameCode);
        bundle.putString("loginName", username);
        bundle.putString("loginPwd", pwd);
        bundle.putString("gameId", gameId);
        bundle.putString("sign", sign);
        RequestEntity entity = new RequestEntity(bundle);
        NetCallback<JSONObject> netCallback = new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                handleCallbackSuccess(activity, showLoginView, UserType.NORMAL_TYPE, username, pwd, result, callback);
            }

            @Override
            public void callbackError(String errorMsg) {
                report(activity.getApplicationContext(), 2, "login", errorMsg);
                netErrorCallback(activity, showLoginView, errorMsg, callback);
            }
        };
        DoRequestUtil.getInstance().doPostRequest(activity, "https://login-sdk.example/login", entity, true, netCallback);
    }

    /**
     * 匿名登陆
     */
    public static synchronized void directLogin(final Activity activity, final boolean showLoginView, final ResultCallback<Map<String, String>> loginCallback) {
        UserInformation.getInstance().setThirdPlatform("mac");
        // 获取登陆参数
        String timeStamp = CommonUtils.getSystemTimeMillis();
        String mac = SDKInformation.getInstance().getMac();
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String secretKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");
        String gpid = SDKInformation.getInstance().getGpid();
        // 生成SIGN
        String sign = MD5Util.getMd5(gpid + gameCode + timeStamp + secretKey);
        Bundle bundle = new Bundle();
        bundle.putString("loginId", mac);
        bundle.putString("timeStamp", timeStamp);
        bundle.putString("gpid", gpid);
        bundle.putString("gameCode", gameCode);
        bundle.putString("gameId", gameId);
        bundle.putString("sign", sign);
        RequestEntity entity = new RequestEntity(bundle);
        final String open_Login = "https://login-sdk.example/" + GM99URLConstant.DIRECT_LOGIN;
        NetCallback<JSONObject> netCallback = new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                // Null username and pwd are passed because anonymous login has no local
                // credentials to store.
                handleCallbackSuccess(activity, showLoginView, UserType.ANYNOMOUS_TYPE, null, null, result, loginCallback);
            }

            @Override
            public void callbackError(String errorMsg) {
                report(activity.getApplicationContext(), 2, "dirlogin", errorMsg);
                netErrorCallback(activity, showLoginView, errorMsg, loginCallback);
            }
        };
        DoRequestUtil.getInstance().doPostRequest(activity, open_Login, entity, true, netCallback);
    }


    /**
     * Facebook授权登录
     */
    public static synchronized void facebookAuth(final Activity activity, final boolean showLoginView, final ResultCallback<Map<String, String>> callBack) {
        // Facebook login runs in two stages: the Facebook SDK first yields an access token, and
        // facebookLogin then posts that token to the server.
        FacebookWrapper.getInstance().facebookLogin(activity, false, 1, new FacebookWrapper.FBCallback<Bundle>() {
            @Override
            public void onSuccess(Bundle result) {
                String accessToken = result.getString("accessToken");
                String businessToken = "businessToken";
                facebookLogin(activity, showLoginView, accessToken, businessToken, callBack);
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                // An empty SDK error message falls back to the network-error string. This path
                // always calls onFailure with 0, whatever showLoginView is, so the login view is
                // not reopened.
                if (StringVerifyUtil.isEmpty(errorMsg)) {
                    errorMsg = activity.getString(ResourceUtils.getStringId(activity, "a1_network_error_notice"));
                }
                report(activity.getApplicationContext(), 1, "facebook", errorMsg);
                callBack.onFailure(0, errorMsg);
            }

            @Override
            public void onCancel() {
                String cancelMsg = activity.getString(ResourceUtils.getStringId(activity, "a1_sdk_cancel_text"));
                // 用户主动取消
                callBack.onFailure(-1, cancelMsg);
            }
        });
    }

    /**
     * Facebook登录
     */
    public static synchronized void facebookLogin(final Activity activity, final boolean showLoginView, String accessToken, String businessToken, final ResultCallback<Map<String, String>> callBack) {
        UserInformation.getInstance().setThirdPlatform("fb");
        // 获取登陆参数
        String timeStamp = CommonUtils.getSystemTimeMillis();
        String appId = SDKInformation.getInstance().getSdkConfigMap().getStringData("FACEBOOK_APP_ID");
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        // The sign is MD5 of appId + accessToken + businessToken + timeStamp + SECRETKEY.
        String sign = MD5Util.getMd5(appId + accessToken + businessToken + timeStamp + SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY"));
        Bundle bundle = new Bundle();
        bundle.putString("accessToken", accessToken);
        bundle.putString("appId", appId);
        bundle.putString("businessToken", businessToken);
        bundle.putString("timeStamp", timeStamp);
        bundle.putString("gameCode", gameCode);
        bundle.putString("gameId", gameId);
        bundle.putString("sign", sign);
        RequestEntity entity = new RequestEntity(bundle);
        NetCallback<JSONObject> netCallback = new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                // 登陆成功后处理
                handleCallbackSuccess(activity, showLoginView, UserType.FACEBOOK_TYPE, null, null, result, callBack);
            }

            @Override
            public void callbackError(String errorMsg) {
                report(activity.getApplicationContext(), 2, "facebook", errorMsg);
                // 服务请求错误
                netErrorCallback(activity, showLoginView, errorMsg, callBack);
            }
        };
        DoRequestUtil.getInstance().doPostRequest(activity, "https://login-sdk.example/facebook", entity, true, netCallback);
    }



    public static void presentLoginView(final Activity activity) {
        Intent intent = new Intent(activity, SDKLoginActivity.class);
        // SDKLoginActivity is told which view to host by this class-path string, so renaming or
        // moving GM99LoginView requires updating this literal.
        intent.putExtra("IVIEW_CLASS_PATH", "com.lanrato.riversdk.gm99.login.view.GM99LoginView");
        activity.startActivity(intent);
    }

    /**
     * 显示欢迎对话框
     */
    public static void showWelcomeToast(final Activity activity) {
        WelcomeToast welcome = new WelcomeToast(activity, "a1_sdk_dialog_welcome", "tvAccount");
        // The account shown is read from UserInformation, so this is meaningful only after a login
        // has filled it in.
        welcome.show(UserInformation.getInstance().getLoginAccount());
    }

    /**
     * 登出
     */
    public static void logout(Context context, UserType loginMethod, ResultCallback<Map<String, String>> callback) {
        // The Facebook session is ended only when the given type is Facebook; all other types skip
        // straight to clearing local state.
        if (UserType.FACEBOOK_TYPE == loginMethod) {
            FacebookWrapper.getInstance().logoutByFB();
        }
        // 清空内存中登陆用户的基础信息
        UserInformation.getInstance().resetUserInformation();
        //清除当前登陆缓存数据
        GM99LoginDao.getInstance().clearRealtimeLoginData(context);
        GM99LoginDao.getInstance().setAutoLoginFlag(context, false);
        // Turning the flag off and resetting the type to NULL_TYPE makes the next
        // doAutoLoginAction open the login view. The callback always reports success with code 1
        // and an empty map.
        GM99LoginDao.getInstance().setUserType(context, UserType.NULL_TYPE);
        callback.onSuccess(1, new HashMap<String, String>());
    }

    /**
     * 服务请求成功处理方法
     *
     * @param showLoginView 是否显示登录框
     * @param userType      登陆类型{含本地用户、facebook等}
     * @param username      本地登陆
     * @param pwd           本地登陆
     */
    private static void handleCallbackSuccess(Activity activity, boolean showLoginView, UserType userType, String username, String pwd, JSONObject result, ResultCallback<Map<String, String>> callback) {
        LogHelper.i(TAG, " handleCallbackSuccess isShowLoginView = " + showLoginView + " userType = " + userType + " username = " + username + " result = " + (result == null ? "null" : result.toString()));
        // 解析回调Json
        if (result != null) {
            // optInt returns 0 when "result" is missing, so only an explicit 1 counts as success.
            int retCode = result.optInt("result");
            String msg = result.optString("msg");
            if (retCode == 1) {
                JSONObject data = result.optJSONObject("data");
                // 更新登录信息(更新应用内存中的用户信息与存储与应用外的Prefs中)
                GM99LoginDao.getInstance().updateUserProfileInApps(activity, userType, data);
                // 刷新内存中登录用户的基础信息
                GM99LoginDao.getInstance().updateUserProfileInMemory(activity, username, pwd, userType);
                // 登陆成功回调处理
                loginSuccessCallback(userType, msg, data, callback);
            } else {
                //回调登陆请求失败
                loginFailedCallback(activity, showLoginView, 0, msg, callback);
            }
        }
    }

    /**
     * 登陆成功回调处理
     */
    private static void loginSuccessCallback(UserType userType, String msg, JSONObject data, ResultCallback<Map<String, String>> callback) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("userType", userType.toString());
        result.put("msg", msg);
        // optString yields an empty string for missing keys. "sign" carries the server's
        // GAME_TOKEN and "timeStamp" the server's TIMESTAMP, not the request's own timestamp.
        result.put("userId", data.optString("ID"));
        result.put("sign", data.optString("GAME_TOKEN"));
        result.put("timeStamp", data.optString("TIMESTAMP"));
        result.put("device", SDKInformation.getInstance().getDeviceType());
        result.put("gameCode", SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE"));
        result.put("channelId", SDKInformation.getInstance().getMetaDataBundle().getStringData("RiverSDK.PublishPlatform"));
        callback.onSuccess(1, result);
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        // Relays the host activity's result unchanged to FacebookWrapper.
        FacebookWrapper.getInstance()
                .onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * 是否自动登陆
     */
    public static boolean canAutoLogin(Context context) {
        // Auto login depends only on the flag in GM99LoginDao, which logout turns off.
        return GM99LoginDao.getInstance().getAutoLoginFlag(context);
    }

    /**
     * 普通失败回调
     */
    private static void loginFailedCallback(Activity activity, boolean showLoginView, int retCode, String msg, ResultCallback<Map<String, String>> callback) {
        // A server rejection goes to onFailure with the given code, while netErrorCallback uses
        // onError with 10001, the same code as the offline check.
        if (showLoginView) {
            ToastUtil.toastByData(activity, msg);
            presentLoginView(activity);
        } else {
            callback.onFailure(retCode, msg);
        }
    }

    /**
     * 网络错误回调
     */
    private static void netErrorCallback(Activity activity, boolean showLoginView, String msg, ResultCallback<Map<String, String>> callback) {
        // Request errors share code 10001 with the offline check in doLoginAction, so callers can
        // treat both alike.
        if (showLoginView) {
            ToastUtil.toastByData(activity, msg);
            presentLoginView(activity);
        } else {
            callback.onError(10001, msg);
        }
    }


}
