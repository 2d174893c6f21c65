/*
 * Declares every call the game can make on the SDK: init and language, logins and account binding,
 * server and role reports, purchases, event reports, views, sharing and social calls, deep links,
 * and the lifecycle hooks the host activity must forward.
 */
package com.lanrato.riversdk.core.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.share.SocialType;

import java.util.List;

/**
 * What the game can ask of the SDK; each channel implements it.
 */
public interface RiverSDKBaseApi {
    void sqSDKInit(Activity activity);
    /**
     * The callback receives the init answer; in the shared base the one-argument form calls this
     * with a null callback.
     */
    void sqSDKInit(Activity activity, SDKCallback callback);
    /**
     * language is kept as the app's locale number; in the shared base a non-zero value takes
     * precedence over the config's LANGUAGE.
     */
    void sqSDKSetLocalLanguage(Activity activity, int language);
    void sqSDKAutoLogin(Activity activity, SDKCallback callback);
    void sqSDKGuestLogin(Activity activity, SDKCallback callback);
    void sqSDKFacebookLogin(Activity activity, SDKCallback callback);
    void sqSDKGoogleLogin(Activity activity, SDKCallback callback);
    void sqSDKTwitterLogin(Activity activity, SDKCallback callback);
    void sqSDKPresentLoginView(Activity activity, SDKCallback callback);
    void sqSDKBindPlatform(Activity activity, UserType userType, SDKCallback callback);
    void sqSDKUnbindPlatform(Activity activity, UserType userType, SDKCallback callback);
    void sqSDKSetSwitchAccountCallback(SDKCallback callback);
    void sqSDKReportServerCode(Activity activity, String gsuCode);
    /**
     * The server can be reported either as one gsuCode or as server, role id and role name; the
     * shared base answers the first form as not offered.
     */
    void sqSDKReportServerCode(Activity activity, String serverId, String roleId, String roleName);
    void sqSDKPresentUserCenterView(Activity activity,ShowViewCallback callback);
    void sqSDKPresentOnlineChatView(Activity activity);
    void sqSDKPresentFAQView(Activity activity, ShowViewCallback callback);
    void sqSDKInAppPurchase(Activity activity, String roleId, String roleName, String roleLevel, String serverId, String productId, String cpOrderId, String remark, SDKCallback callback);
    /**
     * The same purchase with a purchaseType added; the shared base sends PurchaseInfo.SUBSCRIPTION
     * to the subscription path and any other value to the form above.
     */
    void sqSDKInAppPurchase(Activity activity, String roleId, String roleName, String roleLevel, String serverId, String productId, String cpOrderId, String remark, int purchaseType, SDKCallback callback);
    /**
     * eventValueNum is text for Google events but a double for Facebook events, where eventValue
     * carries the text.
     */
    void sqSDKReportGoogleEvent(Context context, String eventName, String eventValueNum);
    void sqSDKReportFacebookEvent(Context context, String eventName, double eventValueNum, String eventValue);
    void sqSDKPresentNoticeView(Context context, ShowViewCallback callback);
    void sqSDKPresentFacebookSocialCenter(Activity activity, String serverId, String roleId, String roleName);
    void sqSDKOpenWebFloatView(Activity activity, String serverId, String roleId, String roleName);
    void sqSDKFacebookShare(Activity activity, String achievementId, String serverId, String roleId, String roleName, String imagePath, SDKCallback callback);
    void sqSDKKakaoShare(Activity activity, String roleid, String zoneid, String templateId, String moreProperties, String callbackUrl, SDKCallback callback);
    void sqSDKLogout(Context context, SDKCallback callback);
    /**
     * Answers at once with a boolean instead of through a callback.
     */
    boolean sqSDKhasLogin();
    void sqSDKRequestGoogleSkuDetail(Activity activity, List<String> skuList, SDKCallback callback);
    void sqSDKHuaweiLogin(Activity activity, SDKCallback callback);
    void sqSDKShareToSocialAPP(Activity activity, SocialType socialType, String title, String msg, String imgPath, SDKCallback callback);
    void sqSDKFBInGameFriendInfo(Activity activity, SDKCallback callback);
    void sqSDKInviteFBFriends(Activity activity, String title, String message, SDKCallback callback);
    void sqSDKGetDeepLinkData(Activity activity, Intent intent, SDKCallback callback);
    void sqSDKSetAdChannelDataCallback(Activity activity, SDKCallback callback);
    void sqSDKPresentNaverSDKMainView(Activity activity);
    /**
     * Each hook gets the activity the host passes; in the shared base all are empty, so a channel
     * overrides only those it needs.
     */
    void onCreate(Activity activity);
    void onStart(Activity activity);
    void onResume(Activity activity);
    void onPause(Activity activity);
    void onStop(Activity activity);
    void onDestroy(Activity activity);
    void onRestart(Activity activity);
    void onNewIntent(Intent intent);
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
