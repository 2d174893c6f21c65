/*
 * Common base for every channel. The one-argument init, setting the language, the login check and
 * the purchase-type switch are done here, many calls a channel may not offer are answered as
 * unsupported, and the lifecycle hooks are empty. Subclasses supply login, purchase and
 * subscription, and can build their answers with handleInit, initSDKLocale and errorCallback,
 * which reach the game as a code and a map of strings.
 */
package com.lanrato.riversdk.core.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shared part of every channel's API: the init answer, error answers, purchase routing and the
 * lifecycle hooks. A request this channel does not offer answers its callback with code 0.
 */
public abstract class RiverSDKBaseApiImpl implements RiverSDKBaseApi {
    public static final String TAG = "RiverSDKBaseApiImpl";

    /**
     * Target of the purchase-type switch below for PurchaseInfo.SUBSCRIPTION; each channel must
     * supply it.
     */
    public abstract void sqSDKSubscriptionPurchase(Activity activity, String roleID, String rolename, String roleLevel,
                                                   String serverID, String productID, String cpOrderID, String remark, SDKCallback callback);

    /**
     * Answers the game's init with the app's package, game code (gid), product id (pid), channel
     * code (ptCode), device id and publish platform (channelId).
     */
    protected void handleInit(Activity activity, String sdkName, DataBundle metaData, SDKCallback callback) {
        LogHelper.i(TAG, "handleInit " + sdkName);
        // With no callback nothing is built, though the log line above is still written.
        if (callback == null) {
            return;
        }
        SDKInformation info = SDKInformation.getInstance();
        Map<String, String> result = new HashMap<>();
        result.put("packageName", activity.getPackageName());
        // These codes are read at answer time from the SDK config map under GAMECODE, PRODUCTID
        // and PTCODE.
        result.put("gid", info.getSdkConfigMap().getStringData("GAMECODE"));
        result.put("pid", info.getSdkConfigMap().getStringData("PRODUCTID"));
        result.put("ptCode", info.getSdkConfigMap().getStringData("PTCODE"));
        result.put("device", info.getDeviceType());
        // channelId comes from the metaData passed in, not from the config map.
        result.put("channelId", metaData.getStringData("RiverSDK.PublishPlatform"));
        // Code 1 is success; the unsupported answers below use 0.
        callback.onResult(1, result);
    }

    /**
     * The language set by the game, else the config's LANGUAGE, kept as the app's locale number.
     */
    protected void initSDKLocale(Activity activity) {
        // Only locale 0 counts as unset, so a language the game set earlier through
        // sqSDKSetLocalLanguage is kept.
        if (UserInformation.getInstance().getAppLocale() == 0) {
            try {
                // "2" becomes locale 2; a null or non-numeric value is logged and the locale stays
                // 0.
                UserInformation.getInstance().setAppLocale(Integer.parseInt(
                        SDKInformation.getInstance().getSdkConfigMap().getStringData("LANGUAGE")));
            } catch (NumberFormatException e) {
                LogHelper.w(TAG, "initSDKLocale LANGUAGE is not a number");
            }
        }
    }

    /**
     * The error text goes under msg, the map's only key; a null callback makes this do nothing.
     */
    protected void errorCallback(int code, String msg, SDKCallback callback) {
        if (callback != null) {
            Map<String, String> result = new HashMap<>();
            result.put("msg", msg);
            callback.onResult(code, result);
        }
    }

    /**
     * Each call this base does not offer ends here: a warning log, then code 0 with "<name> is not
     * supported" as msg.
     */
    private void unsupported(String name, SDKCallback callback) {
        LogHelper.w(TAG, name + " is not offered by this channel");
        errorCallback(0, name + " is not supported", callback);
    }

    @Override
    public void sqSDKInit(Activity activity) {
        // Through handleInit this form gives the game no answer, since a null callback returns
        // early.
        sqSDKInit(activity, null);
    }

    @Override
    public void sqSDKSetLocalLanguage(Activity activity, int language) {
        UserInformation.getInstance().setAppLocale(language);
    }

    @Override
    public void sqSDKGoogleLogin(Activity activity, SDKCallback callback) {
        unsupported("sqSDKGoogleLogin", callback);
    }

    @Override
    public void sqSDKTwitterLogin(Activity activity, SDKCallback callback) {
        unsupported("sqSDKTwitterLogin", callback);
    }

    @Override
    public void sqSDKBindPlatform(Activity activity, UserType userType, SDKCallback callback) {
        unsupported("sqSDKBindPlatform", callback);
    }

    @Override
    public void sqSDKUnbindPlatform(Activity activity, UserType userType, SDKCallback callback) {
        unsupported("sqSDKUnbindPlatform", callback);
    }

    @Override
    public void sqSDKSetSwitchAccountCallback(SDKCallback callback) {
        // The callback is neither kept nor answered; null is passed, so only the warning is
        // logged.
        unsupported("sqSDKSetSwitchAccountCallback", null);
    }

    @Override
    public void sqSDKReportServerCode(Activity activity, String gsuCode) {
        // This and the other calls that pass null here only log, even when the caller gave a
        // callback.
        unsupported("sqSDKReportServerCode(gsuCode)", null);
    }

    /**
     * The game's purchase call: the seven strings go on in their order, and purchaseType is
     * PurchaseInfo.SUBSCRIPTION for a subscription, anything else an in-app purchase.
     */
    @Override
    public void sqSDKInAppPurchase(Activity activity, String roleId, String roleName, String roleLevel, String serverId,
                                   String productId, String cpOrderId, String remark, int purchaseType, SDKCallback callback) {
        // Only an exact match with PurchaseInfo.SUBSCRIPTION takes the subscription path; any
        // other value goes to the in-app form with the same arguments, purchaseType dropped.
        if (purchaseType == PurchaseInfo.SUBSCRIPTION) {
            sqSDKSubscriptionPurchase(activity, roleId, roleName, roleLevel, serverId, productId, cpOrderId, remark, callback);
        } else {
            sqSDKInAppPurchase(activity, roleId, roleName, roleLevel, serverId, productId, cpOrderId, remark, callback);
        }
    }

    @Override
    public void sqSDKReportGoogleEvent(Context context, String eventName, String eventValueNum) {
        unsupported("sqSDKReportGoogleEvent", null);
    }

    @Override
    public void sqSDKReportFacebookEvent(Context context, String eventName, double eventValueNum, String eventValue) {
        unsupported("sqSDKReportFacebookEvent", null);
    }

    @Override
    public void sqSDKPresentNoticeView(Context context, ShowViewCallback callback) {
        unsupported("sqSDKPresentNoticeView", null);
    }

    @Override
    public void sqSDKKakaoShare(Activity activity, String roleid, String zoneid, String templateId, String moreProperties, String callbackUrl, SDKCallback callback) {
        unsupported("sqSDKKakaoShare", callback);
    }

    @Override
    public boolean sqSDKhasLogin() {
        // Reads the login flag kept in UserInformation; no request is made.
        return UserInformation.getInstance().getLoginStatus();
    }

    @Override
    public void sqSDKRequestGoogleSkuDetail(Activity activity, List<String> skuList, SDKCallback callback) {
        unsupported("sqSDKRequestGoogleSkuDetail", callback);
    }

    @Override
    public void sqSDKHuaweiLogin(Activity activity, SDKCallback callback) {
        unsupported("sqSDKHuaweiLogin", callback);
    }

    @Override
    public void sqSDKPresentNaverSDKMainView(Activity activity) {
        unsupported("sqSDKPresentNaverSDKMainView", null);
    }

    /**
     * Empty hooks; a channel that needs one overrides it, and calling super adds nothing.
     */
    @Override
    public void onCreate(Activity activity) {
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
