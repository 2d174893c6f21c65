/*
 * Adapts the generic River SDK entry points to the GM99 channel. Most sqSDK* overrides register
 * the game's callback in the SDKCallbackInstance singleton under a type (LOGIN, PURCHASE, WEBVIEW
 * or SHARE), then delegate to a GM99 manager, DAO or utility; results go back through
 * callback.onResult and failures through the inherited errorCallback. sqSDKInit has to run first,
 * because later calls read the SDKInformation config and the UserInformation state it sets up,
 * such as login status and the current user type. A successful login shows the float view, role
 * reporting feeds it role data, and logout tears it down and clears the stored float-view and
 * Firebase token data.
 */
package com.lanrato.riversdk.gm99;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.core.ad.ADPlugin;
import com.lanrato.riversdk.core.api.RiverSDKBaseApiImpl;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.facebook.share.FacebookShare;
import com.lanrato.riversdk.core.facebook.social.FacebookSocialActivity;
import com.lanrato.riversdk.core.firebase.dao.FirebaseDao;
import com.lanrato.riversdk.core.login.activity.SDKLoginActivity;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.DataMap;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.resupply.manager.ResupplyManager;
import com.lanrato.riversdk.core.share.SocialShareManager;
import com.lanrato.riversdk.core.share.SocialType;
import com.lanrato.riversdk.core.util.UpdatePlugin;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.functions.facebook.FacebookWrapper;
import com.lanrato.riversdk.gm99.firebase.GM99FirebaseManager;
import com.lanrato.riversdk.gm99.floatview.FloatViewManager;
import com.lanrato.riversdk.gm99.floatview.presenter.FloatViewPresenter;
import com.lanrato.riversdk.gm99.login.dao.GM99LoginDao;
import com.lanrato.riversdk.gm99.login.manager.GM99LoginManagerImpl;
import com.lanrato.riversdk.gm99.purchase.manager.GM99PurchaseManagerImpl;
import com.lanrato.riversdk.gm99.utils.BusinessCallUtil;
import com.lanrato.riversdk.gm99.utils.GM99SDKManager;
import com.lanrato.riversdk.gm99.utils.GM99WebViewUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Channel implementation of RiverSDKBaseApiImpl. It keeps no instance fields, so all shared state
 * lives in the singletons it calls (SDKInformation, UserInformation, SDKCallbackInstance,
 * FloatViewManager, GM99FirebaseManager, ResupplyManager, GM99LoginDao).
 */
public class GM99SDKApi extends RiverSDKBaseApiImpl {
    public static final String TAG = "GM99SDKApi";

    /**
     * Runs the start-up steps in a fixed order. SDKInformation is initialised before initAdSdk
     * because initAdSdk reads its config map. UserInformation is initialised before clearInfo, so
     * stale data is removed from state that is already loaded. The float view, resupply and
     * Firebase managers are set up after handleInit.
     */
    @Override
    public void sqSDKInit(final Activity activity, final SDKCallback callback) {
        LogHelper.i(TAG, "sqSDKInit");
        // SDK信息适配
        SDKInformation.getInstance().init(activity, "com.lanrato.riversdk.core.config.SDKConfig");

        // 本地用户信息初始化
        UserInformation.getInstance().init(activity);
        // 清除失效数据
        UserInformation.getInstance().clearInfo(activity.getApplicationContext());

        // 初始化对应国家语言
        initSDKLocale(activity);

        // 初始化广告SDK
        initAdSdk(activity, SDKInformation.getInstance().getSdkConfigMap());

        // 初始化facebook SDK
        FacebookWrapper.getInstance().initFacebookSDK(activity);

        // 版本更新
        UpdatePlugin.update(activity, "https://api.example/check_version", activity.getString(ResourceUtils.getStringId(activity, "a1_sdk_update_dialog_text")),
                activity.getString(ResourceUtils.getStringId(activity, "a1_sdk_update_message")),
                activity.getString(ResourceUtils.getStringId(activity, "a1_sdk_update_btn_text")));
        // The game's init callback goes only to the inherited handleInit, together with the
        // channel label and the manifest meta-data bundle. None of the steps after this line
        // reports anything to that callback.
        handleInit(activity, "RiverSDK_GM99", SDKInformation.getInstance().getMetaDataBundle(), callback);

        // 初始化浮层
        FloatViewManager.getInstance().init(activity);

        // 掉单补发
        ResupplyManager.getInstance().init(activity);

        GM99SDKManager.getZAState(activity);

        // 初始化firebase推送插件
        GM99FirebaseManager.getInstance().init(activity);
    }

    /**
     * Builds the signed bundle that the ad plugin needs. The sign is the MD5 of appId, gameCode,
     * timestamp and secret key joined with no separators. For example, appId "12", gameCode "gx"
     * and timestamp "345" hash the string "12gx345" followed by the key.
     */
    private void initAdSdk(Activity activity, DataMap dataMap) {
        String timeStamp = CommonUtils.getSystemTimeMillis();
        String secretKey = dataMap.getStringData("SECRETKEY");
        String appId = dataMap.getStringData("PRODUCTID");
        String gameCode = dataMap.getStringData("GAMECODE");
        // The receiving side must join the values in this same order to check the sign. Only the
        // hash is sent; the secret key itself is never put into the bundle.
        String sign = MD5Util.getMd5(appId + gameCode + timeStamp + secretKey);

        Bundle adBundle = new Bundle();
        adBundle.putString("gameId", appId);
        adBundle.putString("timeStamp", timeStamp);
        adBundle.putString("gameCode", gameCode);
        adBundle.putString("sign", sign);
        adBundle.putString("url", "https://api.example/installInfo");

        // The plugin receives both the full config map and the signed request bundle.
        ADPlugin.getInstance().initAdSdk(activity, dataMap, adBundle);
    }

    /**
     * Tries to log in from stored credentials. On success it shows the welcome toast, shows the
     * float view, requests its function list and only then passes the result map to the game.
     * Failure and error both end in errorCallback, and the float view stays hidden.
     */
    @Override
    public void sqSDKAutoLogin(final Activity activity, final SDKCallback callback) {
        LogHelper.i(TAG, "sqSDKAutoLogin");
        // Registers the game callback as the LOGIN entry before the login starts. This replaces
        // any LOGIN callback stored by an earlier call.
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.LOGIN, callback);

        GM99LoginManagerImpl.doAutoLoginAction(activity, true, new ResultCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int flag, Map<String, String> resultMap) {
                LogHelper.i(TAG, "sqSDKAutoLogin success!");
                GM99LoginManagerImpl.showWelcomeToast(activity);

                FloatViewManager.getInstance().show();
                FloatViewManager.getInstance().getFunctionList(activity);

                callback.onResult(flag, resultMap);
            }

            @Override
            public void onFailure(int flag, String msg) {
                LogHelper.w(TAG, "autologin fail! statusCode = " + flag + " errorMsg=" + msg);
                errorCallback(flag, msg, callback);
            }

            @Override
            public void onError(int flag, String msg) {
                LogHelper.w(TAG, "autologin error! statusCode = " + flag + " errorMsg=" + msg);
                errorCallback(flag, msg, callback);
            }
        });
    }

    /**
     * Guest login uses the shared login() path with the ANYNOMOUS_TYPE user type.
     */
    @Override
    public void sqSDKGuestLogin(Activity activity, final SDKCallback callback) {
        LogHelper.i(TAG, "sqSDKGuestLogin");
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.LOGIN, callback);
        login(activity, UserType.ANYNOMOUS_TYPE, callback);
    }

    /**
     * Facebook login uses the same shared path as guest login, with FACEBOOK_TYPE.
     */
    @Override
    public void sqSDKFacebookLogin(Activity activity, final SDKCallback callback) {
        LogHelper.i(TAG, "sqSDKFacebookLogin");
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.LOGIN, callback);
        login(activity, UserType.FACEBOOK_TYPE, callback);
    }

    /**
     * presentLoginView gets no callback argument, so the LOGIN registration just above is the only
     * link this class leaves between the login view and the game's callback.
     */
    @Override
    public void sqSDKPresentLoginView(Activity activity, final SDKCallback callback) {
        LogHelper.i(TAG, "sqSDKPresentLoginView");
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.LOGIN, callback);
        GM99LoginManagerImpl.presentLoginView(activity);
    }

    /**
     * Shared body of guest and Facebook login. Unlike auto login, it passes the result to the game
     * before showing the float view.
     */
    private void login(final Activity activity, final UserType type, final SDKCallback callback) {
        GM99LoginManagerImpl.doLoginAction(activity, true, type, "", "", new ResultCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int flag, Map<String, String> resultMap) {
                // The login type name is used only for logging here.
                LogHelper.i(TAG, "login success! type = " + type.name());
                GM99LoginManagerImpl.showWelcomeToast(activity);
                callback.onResult(flag, resultMap);

                FloatViewManager.getInstance().show();
                FloatViewManager.getInstance().getFunctionList(activity);

                // Login can be started from SDKLoginActivity; it is closed only after a successful
                // login.
                if (activity instanceof SDKLoginActivity) {
                    activity.finish();
                }
            }

            @Override
            public void onFailure(int flag, String msg) {
                // Failure and network error are logged separately but end in the same
                // errorCallback. The activity is left open in both cases.
                LogHelper.w(TAG, "login fail! type = " + type.name() + "statusCode = " + flag + " errorMsg=" + msg);
                errorCallback(flag, msg, callback);
            }

            @Override
            public void onError(int flag, String msg) {
                LogHelper.w(TAG, "login net error! type = " + type.name() + " errorMsg=" + msg);
                errorCallback(flag, msg, callback);
            }
        });
    }

    /**
     * Saves the role locally, with an empty fifth argument, before the server report. The report
     * runs through a callback whose results are only logged, and the game gets no result from it.
     * The float view update, resupply dialog and Firebase steps that follow do not wait for the
     * report to finish.
     */
    @Override
    public void sqSDKReportServerCode(final Activity activity, String serverCode, String roleId, String roleName) {
        LogHelper.i(TAG, "sqSDKReportServerCode serverCode=" + serverCode + " roleId=" + roleId
                + " roleName=" + roleName);

        GM99LoginDao.getInstance().saveRoleInfo(activity, serverCode, roleId, roleName, "");

        BusinessCallUtil.reportServerCodeAndRoleInfo(activity, serverCode, roleId, roleName, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(int flag, JSONObject resultMap) {
                LogHelper.e(TAG, "sqSDKReportServerCode onSuccess");
            }

            @Override
            public void onFailure(int flag, String msg) {
                LogHelper.e(TAG, "sqSDKReportServerCode onFailure statusCode = " + flag + "errorMsg = " + msg);
            }

            @Override
            public void onError(int flag, String msg) {
                LogHelper.e(TAG, "sqSDKReportServerCode onError errorMsg = " + msg);
            }
        });
        // 更新浮层数据
        RoleData roleData = new RoleData(serverCode, roleId, roleName);
        // Gives the float view the current server and role, so float-view features can use them
        // after this call.
        FloatViewManager.getInstance().setRoleData(roleData);

        // 游戏内补发逻辑
        ResupplyManager.getInstance().showReInGameResupplyDialog(activity);

        // firebase推送特殊权限提醒
        GM99FirebaseManager.getInstance().checkPermissionStatusInterGame();
        // Firebase permission checks and the token upload are placed here, after role reporting,
        // and not in init.
        GM99FirebaseManager.getInstance().onReportServerCode();

        // firebase推送token上传
        GM99FirebaseManager.getInstance().uploadFirebaseTokenToServer(activity, new ResultCallback<String>() {
            @Override
            public void onSuccess(int flag, String resultMap) {
                LogHelper.e(TAG, "uploadFirebaseTokenToServer onSuccess");
            }

            @Override
            public void onFailure(int flag, String msg) {
                LogHelper.e(TAG, "uploadFirebaseTokenToServer onFailure statusCode = " + flag + "errorMsg = " + msg);
            }

            @Override
            public void onError(int flag, String msg) {
                LogHelper.e(TAG, "uploadFirebaseTokenToServer onError errorMsg = " + msg);
            }
        });
    }

    /**
     * Needs a logged-in user. Otherwise it shows the login toast and returns without using the
     * callback. When logged in, it registers the callback as WEBVIEW and opens the account page in
     * the SDK web view.
     */
    @Override
    public void sqSDKPresentUserCenterView(Activity activity, ShowViewCallback callback) {
        LogHelper.i(TAG, "sqSDKPresentUserCenterView");
        if (!UserInformation.getInstance().getLoginStatus()) {
            ToastUtil.toastByResName(activity, "a1_toast_login_info");
            return;
        }
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW, callback);
        GM99WebViewUtil.openWebView(activity, WebViewUtil.WebType.ACCOUNT, null);
    }

    /**
     * Same login check as the user center. The chat URL is wrapped with session parameters by
     * wrapperSessionRequestURL and passed to openBrowser, not to the in-app web view.
     */
    @Override
    public void sqSDKPresentOnlineChatView(Activity activity) {
        LogHelper.i(TAG, "sqSDKPresentOnlineChatView");
        if (!UserInformation.getInstance().getLoginStatus()) {
            ToastUtil.toastByResName(activity, "a1_toast_login_info");
            return;
        }
        GM99WebViewUtil.openBrowser(activity, GM99WebViewUtil.wrapperSessionRequestURL(activity, WebViewUtil.WebType.AUTOCHAT, null));
    }

    /**
     * Uses the same login check and the same wrapped-URL-to-openBrowser path as online chat, for
     * the FAQ page. The callback argument is not registered here.
     */
    @Override
    public void sqSDKPresentFAQView(Activity activity, ShowViewCallback callback) {
        LogHelper.i(TAG, "sqSDKPresentFAQView");
        if (!UserInformation.getInstance().getLoginStatus()) {
            ToastUtil.toastByResName(activity, "a1_toast_login_info");
            return;
        }
        GM99WebViewUtil.openBrowser(activity, GM99WebViewUtil.wrapperSessionRequestURL(activity, WebViewUtil.WebType.FAQ, null));
    }

    /**
     * Starts a one-time purchase. The callback is stored as the PURCHASE entry and also passed
     * straight to the purchase manager.
     */
    @Override
    public void sqSDKInAppPurchase(Activity activity, String roleID, String rolename, String roleLevel,
                                   String serverID, String productID, String cpOrderID, String remark, SDKCallback callback) {
        LogHelper.i(TAG, "sqSDKInAppPurchase roleId=" + roleID + " roleName=" + rolename
                + " roleLevel=" + roleLevel + " serverId=" + serverID + " productId=" + productID
                + " cpOrderId=" + cpOrderID + " remark=" + remark);

        // 防止连点
        if (CommonUtils.isFastClick()) {
            LogHelper.w(TAG, "sqSDKInAppPurchase click too fast!");
            return;
        }

        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.PURCHASE, callback);
        GM99PurchaseManagerImpl.purchase(activity, new PurchaseInfo(roleID, rolename, roleLevel, serverID, productID, cpOrderID, remark), callback);
    }

    /**
     * Follows the in-app purchase path step for step. The only difference is the trailing argument
     * 2 given to the PurchaseInfo constructor.
     */
    @Override
    public void sqSDKSubscriptionPurchase(Activity activity, String roleID, String rolename, String roleLevel,
                                          String serverID, String productID, String cpOrderID, String remark, SDKCallback callback) {
        LogHelper.i(TAG, "sqSDKSubscriptionPurchase roleId=" + roleID + " roleName=" + rolename
                + " roleLevel=" + roleLevel + " serverId=" + serverID + " productId=" + productID
                + " cpOrderId=" + cpOrderID + " remark=" + remark);

        // 防止连点
        if (CommonUtils.isFastClick()) {
            LogHelper.w(TAG, "sqSDKSubscriptionPurchase click too fast!");
            return;
        }

        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.PURCHASE, callback);
        GM99PurchaseManagerImpl.purchase(activity, new PurchaseInfo(roleID, rolename, roleLevel, serverID, productID, cpOrderID, remark, 2), callback);
    }

    /**
     * Reads the current user type before logging out, because the logout call needs it.
     */
    @Override
    public void sqSDKLogout(final Context context, final SDKCallback callback) {
        UserType type = UserInformation.getInstance().getCurUserType();
        LogHelper.i(TAG, "sqSDKLogout userType = " + type);

        // On success, the float view is destroyed and its stored function info (null), web float
        // URL (empty) and Firebase token (empty) are cleared before the game is told. On failure
        // or error, all of these are kept.
        GM99LoginManagerImpl.logout(context, type, new ResultCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int flag, Map<String, String> resultMap) {
                LogHelper.i(TAG, "sqSDKLogout success!");
                FloatViewManager.getInstance().destroy();
                GM99LoginDao.getInstance().setFloatViewFunInfo(context, null);
                GM99LoginDao.getInstance().setWebFloatViewUrl(context, "");
                FirebaseDao firebaseDao = new FirebaseDao();
                // A new FirebaseDao is created just to clear the token.
                firebaseDao.setFirebaseToken(context, "");

                callback.onResult(flag, resultMap);
            }

            @Override
            public void onFailure(int flag, String msg) {
                LogHelper.w(TAG, "sqSDKLogout fail! msg=" + msg);
                errorCallback(flag, msg, callback);
            }

            @Override
            public void onError(int flag, String msg) {
                LogHelper.e(TAG, "sqSDKLogout net error! msg=" + msg);
                errorCallback(flag, msg, callback);
            }
        });
    }

    /**
     * Registers the callback as SHARE. FacebookShare is initialised again on every call with the
     * social host and key bundle, so the share always uses these values.
     */
    @Override
    public void sqSDKFacebookShare(Activity activity, String type_id, String serverId, String roleId, String rolename, String imageName, final SDKCallback callback) {
        LogHelper.i(TAG, "sqSDKFacebookShare id=" + type_id + " serverId=" + serverId + " roleId=" + roleId + " roleName=" + rolename + " path=" + imageName);

        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.SHARE, callback);

        Bundle requestBundle = new Bundle();
        requestBundle.putString("FBSOCIAL_APP_HOST", "https://social.example/");
        requestBundle.putString("SECRETKEY", "YOUR_SECRET_KEY");
        FacebookShare.getInstance().init(requestBundle);

        FacebookShare.getInstance().facebookShareWithImage(
                activity,
                type_id,
                serverId,
                roleId,
                rolename,
                imageName,
                new FacebookShare.ShareCallback() {
                    // The share result reaches the game as a map with one entry, "msg". The flag
                    // from FacebookShare is passed on unchanged.
                    @Override
                    public void onFinished(int flag, String msg) {
                        Map<String, String> map = new HashMap<>();
                        map.put("msg", msg);
                        callback.onResult(flag, map);
                    }
                });
    }

    /**
     * Needs a logged-in user and shows the same toast otherwise. It starts FacebookSocialActivity
     * with two bundles: the role parameters plus the Facebook app id from config, and the same
     * host and key pair that the share uses.
     */
    @Override
    public void sqSDKPresentFacebookSocialCenter(Activity activity, String serverId, String roleId, String rolename) {
        LogHelper.i(TAG, "sqSDKPresentFacebookSocialCenter serverId=" + serverId + " roleId=" + roleId + " roleName=" + rolename);
        if (!UserInformation.getInstance().getLoginStatus()) {
            ToastUtil.toastByResName(activity, "a1_toast_login_info");
            return;
        }

        Bundle bundleParams = new Bundle();
        bundleParams.putString("serverId", serverId);
        bundleParams.putString("roleId", roleId);
        bundleParams.putString("roleName", rolename);
        bundleParams.putString("appId", SDKInformation.getInstance().getSdkConfigMap().getStringData("FACEBOOK_APP_ID"));

        Bundle requestBundle = new Bundle();
        requestBundle.putString("FBSOCIAL_APP_HOST", "https://social.example/");
        requestBundle.putString("SECRETKEY", "YOUR_SECRET_KEY");

        Intent intent = new Intent(activity, FacebookSocialActivity.class);
        // The extra keys "PARAMS_BUNDLE" and "REQUEST_BUNDLE" must match the keys the social
        // activity reads.
        intent.putExtra("PARAMS_BUNDLE", bundleParams);
        intent.putExtra("REQUEST_BUNDLE", requestBundle);

        activity.startActivity(intent);

    }

    /**
     * Needs a logged-in user. The URL is the one GM99LoginDao stored earlier and is reset to empty
     * on logout. With an empty URL, nothing opens and no toast is shown.
     */
    @Override
    public void sqSDKOpenWebFloatView(Activity activity, String serverId, String roleId, String rolename) {
        LogHelper.i(TAG, "sqSDKOpenWebFloatView serverId=" + serverId + " roleId=" + roleId + " roleName=" + rolename);
        if (!UserInformation.getInstance().getLoginStatus()) {
            ToastUtil.toastByResName(activity, "a1_toast_login_info");
            return;
        }

        String url = GM99LoginDao.getInstance().getWebFloatViewUrl(activity);
        LogHelper.i(TAG, "sqSDKOpenWebFloatView url = " + url);
        if (StringVerifyUtil.isNotEmpty(url)) {
            // The click is recorded for statistics before the web view opens, and only when a URL
            // exists.
            new FloatViewPresenter().statisticClick(activity, "1", FloatViewPresenter.OPEN_WINDOW_STR, FloatViewPresenter.OPEN_WINDOW);
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            bundle.putString("roleId", roleId);
            bundle.putString("serverId", serverId);
            bundle.putString("roleName", rolename);
            // Role details travel in the bundle together with the URL, so the float-view menu page
            // gets the current role.
            GM99WebViewUtil.openWebView(activity, WebViewUtil.WebType.FLOATVIEW_MENU, bundle);
        }
    }

    /**
     * Passes straight to SocialShareManager with the game's callback. No callback type is
     * registered here.
     */
    @Override
    public void sqSDKShareToSocialAPP(Activity activity, SocialType type, final String title, final String msg, String imgPath, SDKCallback callback) {
        LogHelper.i(TAG, "shareToSocialApp shareUrl" + msg + "imgPath=" + imgPath + " socialType=" + type);
        SocialShareManager.getInstance().shareToSocialApp(activity, type, title, msg, imgPath, callback);
    }

    /**
     * Fetching Facebook friend info also goes directly to SocialShareManager, without a
     * registration.
     */
    @Override
    public void sqSDKFBInGameFriendInfo(Activity activity, SDKCallback callback) {
        LogHelper.i(TAG, "sqSDKFBInGameFriendInfo");
        SocialShareManager.getInstance().getFBFriendInfo(activity, callback);
    }

    /**
     * The invite title and content are passed through unchanged, and the callback goes directly to
     * the manager.
     */
    @Override
    public void sqSDKInviteFBFriends(Activity activity, String title, String content, SDKCallback callback) {
        LogHelper.i(TAG, "sqSDKInviteFBFriends title=" + title + " message=" + content);
        SocialShareManager.getInstance().inviteFBFriends(activity, title, content, callback);
    }

    /**
     * Wraps the game callback. A successful deep-link result map is passed on as is, and failure
     * or error goes to errorCallback.
     */
    @Override
    public void sqSDKGetDeepLinkData(final Activity activity, final Intent intent, final SDKCallback callback) {
        LogHelper.i(TAG, "sqSDKGetDeepLinkData");
        SocialShareManager.getInstance().getDeepLinkData(activity, intent, new ResultCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int flag, Map<String, String> resultMap) {
                callback.onResult(flag, resultMap);
            }

            @Override
            public void onFailure(int flag, String msg) {
                errorCallback(flag, msg, callback);
            }

            @Override
            public void onError(int flag, String msg) {
                errorCallback(flag, msg, callback);
            }
        });

    }

    /**
     * Installs a relay on the ad plugin so install-conversion results reach the game whenever the
     * plugin reports them. The activity argument is not used.
     */
    @Override
    public void sqSDKSetAdChannelDataCallback(final Activity activity, final SDKCallback callback) {
        LogHelper.i(TAG, "sqSDKSetAdChannelDataCallback");
        ADPlugin.getInstance().setInstallConversionResultCallback(new ResultCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int flag, Map<String, String> resultMap) {
                callback.onResult(flag, resultMap);
            }

            @Override
            public void onFailure(int flag, String msg) {
                errorCallback(flag, msg, callback);
            }

            @Override
            public void onError(int flag, String msg) {
                errorCallback(flag, msg, callback);
            }
        });
    }

    /**
     * The Firebase manager gets the launching intent, so a launch that came from a notification
     * can be handled.
     */
    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
        GM99FirebaseManager.getInstance().onCreate(activity.getIntent());
    }

    @Override
    public void onStart(Activity activity) {
        super.onStart(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        super.onRestart(activity);
    }

    /**
     * The float view resumes after the base class's own resume handling.
     */
    @Override
    public void onResume(final Activity activity) {
        super.onResume(activity);
        FloatViewManager.getInstance().onResume();
    }

    /**
     * Pause and stop both call onStop on the float view. It is treated the same when the activity
     * is paused as when it is stopped.
     */
    @Override
    public void onPause(final Activity activity) {
        super.onPause(activity);
        FloatViewManager.getInstance().onStop();
    }

    @Override
    public void onStop(final Activity activity) {
        super.onStop(activity);
        FloatViewManager.getInstance().onStop();
    }

    /**
     * Destroying the activity also destroys the float view, just as logout does.
     */
    @Override
    public void onDestroy(final Activity activity) {
        super.onDestroy(activity);
        FloatViewManager.getInstance().destroy();
    }

    /**
     * New intents, for example when the activity is opened again, are also passed to the Firebase
     * manager.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        GM99FirebaseManager.getInstance().onNewIntent(intent);
    }

    /**
     * Activity results go to the base class first and then to the login manager.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        super.onActivityResult(activity, requestCode, resultCode, data);
        GM99LoginManagerImpl.onActivityResult(activity, requestCode, resultCode, data);
    }
}
