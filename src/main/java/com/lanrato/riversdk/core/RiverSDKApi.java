/*
 * Puts one fixed facade in front of a platform-specific SDK implementation: the constructor picks
 * the implementation by the platform code name, and every interface method hands its arguments on
 * unchanged to it. The class keeps no state beyond that single delegate and adds no logic around
 * the calls. When the lookup yields no implementation, every call becomes a silent no-op, no
 * callback is ever invoked and sqSDKhasLogin reports false. Nothing here registers for lifecycle
 * events, so the delegate hears of them only when the host activity calls the hooks below.
 */
package com.lanrato.riversdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanrato.riversdk.core.api.RiverSDKBaseApi;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.route.RiverSDKTransfer;
import com.lanrato.riversdk.core.share.SocialType;

import java.util.List;

public class RiverSDKApi implements RiverSDKBaseApi {
    /**
     * Chosen once in the constructor and never reassigned, so a null here lasts for the object's
     * whole life; every method tests it before forwarding.
     */
    private RiverSDKBaseApi mBaseApiImpl;

    /**
     * If RiverSDKTransfer returns null, construction still succeeds and the facade is left inert
     * rather than failing here.
     */
    public RiverSDKApi(String PTCodeName) {
        this.mBaseApiImpl = RiverSDKTransfer.getRiverSDKApi(PTCodeName);
    }

    @Override
    public void sqSDKInit(Activity activity) {
        // Both init overloads forward as they are; without a delegate neither does anything, and
        // this class gives the game no sign that resolution failed.
        if (mBaseApiImpl != null) mBaseApiImpl.sqSDKInit(activity);
    }

    @Override
    public void sqSDKInit(Activity activity, SDKCallback callback) {
        // With a null delegate the callback is simply dropped, so a caller waiting on it to
        // continue startup gets no answer at all.
        if (mBaseApiImpl != null) mBaseApiImpl.sqSDKInit(activity, callback);
    }

    @Override
    public void sqSDKSetLocalLanguage(Activity activity, int language) {
        // The language value is an int passed through untouched; its meaning and range belong to
        // the delegate.
        if (mBaseApiImpl != null) mBaseApiImpl.sqSDKSetLocalLanguage(activity, language);
    }

    @Override
    public void sqSDKAutoLogin(Activity activity, SDKCallback callback) {
        // Like each login entry below, this only passes the activity and callback through; any
        // result reaches the game through the callback alone.
        if (mBaseApiImpl != null) mBaseApiImpl.sqSDKAutoLogin(activity, callback);
    }

    @Override
    public void sqSDKGuestLogin(Activity activity, SDKCallback callback) {
        if (mBaseApiImpl != null) mBaseApiImpl.sqSDKGuestLogin(activity, callback);
    }

    @Override
    public void sqSDKFacebookLogin(Activity activity, SDKCallback callback) {
        if (mBaseApiImpl != null) mBaseApiImpl.sqSDKFacebookLogin(activity, callback);
    }

    @Override
    public void sqSDKGoogleLogin(Activity activity, SDKCallback callback) {
        if (mBaseApiImpl != null) mBaseApiImpl.sqSDKGoogleLogin(activity, callback);
    }

    @Override
    public void sqSDKTwitterLogin(Activity activity, SDKCallback callback) {
        if (mBaseApiImpl != null) mBaseApiImpl.sqSDKTwitterLogin(activity, callback);
    }

    @Override
    public void sqSDKPresentLoginView(Activity activity, SDKCallback callback) {
        if (mBaseApiImpl != null) mBaseApiImpl.sqSDKPresentLoginView(activity, callback);
    }

    @Override
    public void sqSDKBindPlatform(Activity activity, UserType userType, SDKCallback callback) {
        // UserType is forwarded as given, and sqSDKUnbindPlatform below takes the same three
        // arguments in the same order.
        if (mBaseApiImpl != null)
            mBaseApiImpl.sqSDKBindPlatform(activity, userType, callback);
    }

    @Override
    public void sqSDKUnbindPlatform(Activity activity, UserType userType, SDKCallback callback) {
        if (mBaseApiImpl != null)
            mBaseApiImpl.sqSDKUnbindPlatform(activity, userType, callback);
    }

    @Override
    public void sqSDKSetSwitchAccountCallback(SDKCallback callback) {
        // The only setter here that takes no activity; without a delegate the callback is
        // discarded and never registered anywhere.
        if (mBaseApiImpl != null) mBaseApiImpl.sqSDKSetSwitchAccountCallback(callback);
    }

    @Override
    public void sqSDKReportServerCode(Activity activity, String gsuCode) {
        // Two reporting overloads exist, one with a single code string and one with server id,
        // role id and role name; each forwards to the matching overload of the delegate.
        if (mBaseApiImpl != null) mBaseApiImpl.sqSDKReportServerCode(activity, gsuCode);
    }

    @Override
    public void sqSDKReportServerCode(Activity activity, String serverId, String roleId, String roleName) {
        if (mBaseApiImpl != null)
            mBaseApiImpl.sqSDKReportServerCode(activity, serverId, roleId, roleName);
    }

    @Override
    public void sqSDKPresentUserCenterView(Activity activity,ShowViewCallback callback) {
        // The view methods return nothing; ShowViewCallback, where one is taken, is the only
        // channel for what happens to the view.
        if (mBaseApiImpl != null) mBaseApiImpl.sqSDKPresentUserCenterView(activity,callback);
    }

    @Override
    public void sqSDKPresentOnlineChatView(Activity activity) {
        if (mBaseApiImpl != null) mBaseApiImpl.sqSDKPresentOnlineChatView(activity);
    }

    @Override
    public void sqSDKPresentFAQView(Activity activity, ShowViewCallback callback) {
        if (mBaseApiImpl != null) mBaseApiImpl.sqSDKPresentFAQView(activity, callback);
    }

    @Override
    public void sqSDKInAppPurchase(Activity activity, String roleId, String roleName, String roleLevel, String serverId, String productId, String cpOrderId, String remark, SDKCallback callback) {
        // All purchase details are strings forwarded in this exact order; swapping two of them
        // still compiles, so call sites must keep the parameter order exactly.
        if (mBaseApiImpl != null)
            mBaseApiImpl.sqSDKInAppPurchase(activity, roleId, roleName, roleLevel, serverId, productId, cpOrderId, remark, callback);
    }

    /**
     * This overload takes the purchase type as well; every argument is passed on unchanged.
     */
    @Override
    public void sqSDKInAppPurchase(Activity activity, String roleId, String roleName, String roleLevel, String serverId, String productId, String cpOrderId, String remark, int purchaseType, SDKCallback callback) {
        if (mBaseApiImpl != null)
            mBaseApiImpl.sqSDKInAppPurchase(activity, roleId, roleName, roleLevel, serverId, productId, cpOrderId, remark, purchaseType, callback);
    }

    @Override
    public void sqSDKReportGoogleEvent(Context context, String eventName, String eventValueNum) {
        // The Google event value travels as a String, while the Facebook variant below takes a
        // double plus a separate string value.
        if (mBaseApiImpl != null)
            mBaseApiImpl.sqSDKReportGoogleEvent(context, eventName, eventValueNum);
    }

    @Override
    public void sqSDKReportFacebookEvent(Context context, String eventName, double eventValueNum, String eventValue) {
        if (mBaseApiImpl != null)
            mBaseApiImpl.sqSDKReportFacebookEvent(context, eventName, eventValueNum, eventValue);
    }

    @Override
    public void sqSDKPresentNoticeView(Context context, ShowViewCallback callback) {
        // Takes a Context rather than an Activity, as sqSDKLogout and the two event reports also
        // do.
        if (mBaseApiImpl != null) mBaseApiImpl.sqSDKPresentNoticeView(context, callback);
    }

    @Override
    public void sqSDKPresentFacebookSocialCenter(Activity activity, String serverId, String roleId, String roleName) {
        if (mBaseApiImpl != null)
            mBaseApiImpl.sqSDKPresentFacebookSocialCenter(activity, serverId, roleId, roleName);
    }

    @Override
    public void sqSDKOpenWebFloatView(Activity activity, String serverId, String roleId, String roleName) {
        if (mBaseApiImpl != null) mBaseApiImpl.sqSDKOpenWebFloatView(activity, serverId, roleId, roleName);
    }

    @Override
    public void sqSDKFacebookShare(Activity activity, String achievementId, String serverId, String roleId, String roleName, String imagePath, SDKCallback callback) {
        // imagePath is forwarded as given; this class does not check that the file exists.
        if (mBaseApiImpl != null) mBaseApiImpl.sqSDKFacebookShare(activity, achievementId, serverId, roleId, roleName, imagePath, callback);
    }

    @Override
    public void sqSDKKakaoShare(Activity activity, String roleid, String zoneid, String templateId, String moreProperties, String callbackUrl, SDKCallback callback) {
        if (mBaseApiImpl != null) mBaseApiImpl.sqSDKKakaoShare(activity, roleid, zoneid, templateId, moreProperties, callbackUrl, callback);
    }

    @Override
    public void sqSDKLogout(Context context, SDKCallback callback) {
        if (mBaseApiImpl != null) mBaseApiImpl.sqSDKLogout(context, callback);
    }

    @Override
    public boolean sqSDKhasLogin() {
        // The only method that returns a value: && short-circuits, so a missing delegate reads as
        // not logged in instead of throwing.
        return mBaseApiImpl != null && mBaseApiImpl.sqSDKhasLogin();
    }

    @Override
    public void sqSDKRequestGoogleSkuDetail(Activity activity, List<String> skuList, SDKCallback callback) {
        // The same List object is handed on; this class makes no copy of it.
        if (mBaseApiImpl != null)
            mBaseApiImpl.sqSDKRequestGoogleSkuDetail(activity, skuList, callback);
    }

    @Override
    public void sqSDKHuaweiLogin(Activity activity, SDKCallback callback) {
        if (mBaseApiImpl != null) mBaseApiImpl.sqSDKHuaweiLogin(activity, callback);
    }

    @Override
    public void sqSDKShareToSocialAPP(Activity activity, SocialType socialType, String title, String msg, String imgPath, SDKCallback callback) {
        // SocialType is forwarded as given, together with the title, message and image path.
        if (mBaseApiImpl != null)
            mBaseApiImpl.sqSDKShareToSocialAPP(activity, socialType, title, msg, imgPath, callback);
    }

    @Override
    public void sqSDKFBInGameFriendInfo(Activity activity, SDKCallback callback) {
        if (mBaseApiImpl != null)
            mBaseApiImpl.sqSDKFBInGameFriendInfo(activity, callback);
    }

    @Override
    public void sqSDKInviteFBFriends(Activity activity, String title, String message, SDKCallback callback) {
        if (mBaseApiImpl != null) mBaseApiImpl.sqSDKInviteFBFriends(activity, title, message, callback);
    }

    @Override
    public void sqSDKGetDeepLinkData(Activity activity, Intent intent, SDKCallback callback) {
        if (mBaseApiImpl != null) mBaseApiImpl.sqSDKGetDeepLinkData(activity, intent, callback);
    }

    @Override
    public void sqSDKSetAdChannelDataCallback(Activity activity, SDKCallback callback) {
        if (mBaseApiImpl != null) mBaseApiImpl.sqSDKSetAdChannelDataCallback(activity, callback);
    }

    @Override
    public void sqSDKPresentNaverSDKMainView(Activity activity) {
        if (mBaseApiImpl != null)
            mBaseApiImpl.sqSDKPresentNaverSDKMainView(activity);
    }

    @Override
    public void onCreate(Activity activity) {
        // Lifecycle hooks from here down forward each event in the order the host calls them;
        // nothing here reorders or filters them.
        if (mBaseApiImpl != null) mBaseApiImpl.onCreate(activity);
    }

    @Override
    public void onStart(Activity activity) {
        if (mBaseApiImpl != null) mBaseApiImpl.onStart(activity);
    }

    @Override
    public void onResume(Activity activity) {
        if (mBaseApiImpl != null) mBaseApiImpl.onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        if (mBaseApiImpl != null) mBaseApiImpl.onPause(activity);
    }

    @Override
    public void onStop(Activity activity) {
        if (mBaseApiImpl != null) mBaseApiImpl.onStop(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        if (mBaseApiImpl != null) mBaseApiImpl.onDestroy(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        if (mBaseApiImpl != null) mBaseApiImpl.onRestart(activity);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // onNewIntent carries no activity, only the Intent, matching the Activity callback of the
        // same name.
        if (mBaseApiImpl != null) mBaseApiImpl.onNewIntent(intent);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Every activity result is forwarded whatever its requestCode; this class does not filter
        // out codes the game uses for itself.
        if (mBaseApiImpl != null) mBaseApiImpl.onActivityResult(activity, requestCode, resultCode, data);
    }
}
