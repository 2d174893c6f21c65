/*
 * Bridges a native game engine to the River SDK, AppsFlyer tracking and the Android activity
 * lifecycle, using only static methods. Calls from the game, such as login, account switch,
 * purchase, share and Facebook friend queries, are posted to the UI thread and handed to the SDK.
 * Each SDK callback treats result code 1 as success and passes a reduced set of values to a
 * handleNative method, which queues the matching JNI callback on the GLSurfaceView render thread.
 * All methods share the static activity, view and SDK instance, so onCreate has to run first, and
 * the lifecycle methods forward to that same SDK instance.
 */
package dps.any.sdk;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.share.SocialType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state: everything lives in static fields set by onCreate, so the class acts as
 * one process-wide bridge.
 */
public class DPSAnySdkPlatformBridge{

    public static String TAG = "DPSAnySdkPlatformBridge";

    /**
     * The activity serves both for runOnUiThread and as the context of every SDK and AppsFlyer
     * call. It stays null until onCreate, so any earlier call throws.
     */
    public static Activity mActivity = null;
    /**
     * Created in onCreate and read by every SDK-facing method without a null check, so it also
     * needs onCreate first.
     */
    private static RiverSDKApi riverSDKApi = null;
    /**
     * Render view whose queueEvent carries each result back to the engine; all handleNative
     * methods depend on it.
     */
    public static GLSurfaceView mView;

    /**
     * JNI entry points implemented on the native side. They are called only from inside the
     * handleNative wrappers below, so they always run on the render thread and never on the thread
     * where SDK callbacks arrive.
     */
    private native static void nativeOnLoginSuccess(String sign,String timeStamp,String uid);
    private native static void nativeOnCustomSwitchAccountSuccess(String sign,String timeStamp,String uid);
    private native static void nativeOnCustomSwitchAccountFailture(int num);
    private native static void nativeOnLoginFailture(int num);
    private native static void nativeOnSwitchAccountSuccess(String sign,String timeStamp,String uid);
    private native static void nativeOnSwitchAccountFailture(int num);
    private native static void nativeOnLogOutSuccess();
    private native static void nativeOnPyOfSuccess();
    private native static void nativeOnPyOfFailture(int errorCode,String msg);
    private native static void nativeOnShareSuccess(int nType);
    private native static void nativeOnShareFailture(int code,int nType,String msg);
    private native static void nativeOnGetFacebookFriendsSuccess(String friendsInfo,String myInfo);
    private native static void nativeOnGetFacebookFriendsFailture(int num,String msg);
    private native static void nativeOnInviteFacebookFriendSuccess(String friendsInfo);
    private native static void nativeOnInviteFacebookFriendFailture(int num,String msg);
    /**
     * Receives the deep link URL that getDeepLinkData finds in the launch intent.
     */
    private native static void nativeGetDeepLink(String url);


    /**
     * Each handleNative method follows the same pattern: it captures its arguments as finals and
     * queues a Runnable, so the native call runs on the GL thread rather than the SDK callback
     * thread. Any exception from queueEvent, such as a NullPointerException while mView is still
     * null, is printed and the event is dropped, so native never hears of it.
     */
    private static void handleNativeOnLoginSuccess(final String sign ,final String timeStamp ,final String uid){

        try {
            mView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    nativeOnLoginSuccess(sign,timeStamp,uid);
                }
            });
        }   catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Failure handlers forward only the SDK result code, not its message.
     */
    private static void handleNativeOnCustomSwitchAccountFailture(final int num){
        try {
            mView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    nativeOnCustomSwitchAccountFailture(num);
                }
            });
        }   catch (Exception e){
            e.printStackTrace();
        }

    }
    private static void handleNativeOnCustomSwitchAccountSuccess(final String sign ,final String timeStamp ,final String uid){

        try {
            mView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    nativeOnCustomSwitchAccountSuccess(sign,timeStamp,uid);
                }
            });
        }   catch (Exception e){
            e.printStackTrace();
        }

    }
    /**
     * Receives the non-1 result code from either auto login or the login view.
     */
    private static void handleNativeOnLoginFailture(final int num){
        try {
            mView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    nativeOnLoginFailture(num);
                }
            });
        }   catch (Exception e){
            e.printStackTrace();
        }

    }
    private static void handleNativeOnSwitchAccountSuccess(final String sign ,final String timeStamp ,final String uid){
        try {
            mView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    nativeOnSwitchAccountSuccess(sign,timeStamp,uid);
                }
            });
        }   catch (Exception e){
            e.printStackTrace();
        }

    }

    private static void handleNativeOnSwitchAccountFailture(final int num){
        try {
            mView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    nativeOnSwitchAccountFailture(num);
                }
            });
        }   catch (Exception e){
            e.printStackTrace();
        }

    }
    private static void handleNativeOnLogOutSuccess(){
        try {
            mView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    nativeOnLogOutSuccess();
                }
            });
        }   catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Reports purchase success to nativeOnPyOfSuccess without any order data.
     */
    private static void handleNativeOnPayOffSuccess(){
        try {
            mView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    nativeOnPyOfSuccess();
                }
            });
        }   catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * errorCode is the SDK result code and msg is the SDK's "msg" entry, which is null if the map
     * lacks that key.
     */
    private static void handleNativeOnPayOffFailture(final int errorCode,final String msg){
        try {
            mView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    nativeOnPyOfFailture(errorCode,msg);
                }
            });
        }   catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * nType is the caller's own share type echoed back, so native can tell which share finished.
     */
    private static void handleNativeOnShareSuccess(final int nType){
        try {
            mView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    nativeOnShareSuccess(nType);
                }
            });
        }   catch (Exception e){
            e.printStackTrace();
        }
    }
    private static void handleNativeOnShareFailture(final int code,final int nType,final String msg){
        try {
            mView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    nativeOnShareFailture(code,nType,msg);
                }
            });
        }   catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Its one caller always passes myInfo as an empty string.
     */
    private static void handleNativeOnGetFacebookFriendsSuccess(final String friendsInfo, final String myInfo){
        try {
            mView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    nativeOnGetFacebookFriendsSuccess(friendsInfo,myInfo);
                }
            });
        }   catch (Exception e){
            e.printStackTrace();
        }

    }
    private static void handleNativeOnGetFacebookFriendsFailture(final int num, final String msg){
        try {
            mView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    nativeOnGetFacebookFriendsFailture(num,msg);
                }
            });
        }   catch (Exception e){
            e.printStackTrace();
        }

    }
    /**
     * friendsInfo is always an empty string from sdkFacebookInviteFriendWithTitle.
     */
    private static void handleNativeOnInviteFacebookFriendSuccess(final String friendsInfo){
        try {
            mView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    nativeOnInviteFacebookFriendSuccess(friendsInfo);
                }
            });
        }   catch (Exception e){
            e.printStackTrace();
        }

    }
    private static void handleNativeOnInviteFacebookFriendFailture(final int num,final String msg){
        try {
            mView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    nativeOnInviteFacebookFriendFailture(num,msg);
                }
            });
        }   catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * url is null if the SDK map has no deeplink_url entry.
     */
    private static void handleNativeGetDeepLink(final String url){

        try {
            mView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    nativeGetDeepLink(url);
                }
            });
        }   catch (Exception e){
            e.printStackTrace();
        }
    }

    //************************************分割线************************************************//

    public static void login(){
        // Auto login runs on the UI thread. Unlike startSDKLoginView, a failure here also shows
        // the SDK's msg as a toast before native is told.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                riverSDKApi.sqSDKAutoLogin(mActivity, new SDKCallback() {
                    @Override
                    public void onResult(int i, Map<String, String> map) {
                        // Result 1 is success; any other code is passed through unchanged as num.
                        if(1 == i){
                            loginSuccess(map);
                        }
                        else{
                            String msg = map.get("msg");
                            ToastUtil.toastByData(mActivity,msg);
                            handleNativeOnLoginFailture(i);
                        }
                    }
                });
            }
        });

    }

    /**
     * Logs the login details and forwards only sign, timeStamp and userId, in the sign, timeStamp,
     * uid order of the native signature. userType, device, gameCode and channelId stay in Java.
     */
    private static void loginSuccess(Map<String, String> map){
        // The parsed user type is used only in the log line below.
        UserType userType = UserType.toUserType(map.get("userType"));
        String userId = map.get("userId");
        String sign = map.get("sign");
        String timeStamp = map.get("timeStamp");
        String dev = map.get("device");
        String gameCode = map.get("gameCode");
        String channelId = map.get("channelId");
        String s= "userType:" + String.valueOf(userType) + "    \nuserId:" + userId
                + "    \ntimeStamp:" +  timeStamp  + "    \ndev:" + dev
                + "    \ngameCode:" + gameCode  + "    \nchannelId:" +  channelId;
        Log.i(TAG, s);

        handleNativeOnLoginSuccess(sign,timeStamp,userId);
    }

    /**
     * When the SDK reports a session, this logs out first and then opens the login view; the new
     * account reaches native through loginSuccess. If logout returns anything but 1, the view is
     * not opened and native gets no callback.
     */
    public static void switchAccount(){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(riverSDKApi.sqSDKhasLogin()){
                    riverSDKApi.sqSDKLogout(mActivity, new SDKCallback() {
                        @Override
                        public void onResult(int i, Map<String, String> map) {
                            if(i == 1){
                                startSDKLoginView();
                            }
                        }
                    });
                }else {
                    // startSDKLoginView posts again with runOnUiThread; since this runnable is
                    // already on the UI thread, Android runs that action at once.
                    startSDKLoginView();
                }
            }
        });
    }

    /**
     * Native is told only when logout returns 1; other results are dropped without a callback.
     */
    public static void logout(){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                riverSDKApi.sqSDKLogout(mActivity, new SDKCallback() {
                    @Override
                    public void onResult(int i, Map<String, String> map) {
                        if(i == 1){
                            Log.i(TAG,"退出登录完成");
                            handleNativeOnLogOutSuccess();
                        }
                    }
                });
            }
        });
    }
    /**
     * Unlike most methods here, this runs on the caller's thread and returns the SDK's current
     * session flag directly.
     */
    public static boolean sdkhasLogin(){
        return riverSDKApi.sqSDKhasLogin();
    }

    /**
     * Uses the same login callback path as switchAccount.
     */
    public static void sdkPresentLoginView(){
        startSDKLoginView();
    }

    public static void sdkPresentOnlineChatView(){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                riverSDKApi.sqSDKPresentOnlineChatView(mActivity);
            }
        });
    }
    public static void sdkPresentFAQView(){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                riverSDKApi.sqSDKPresentFAQView(mActivity, new ShowViewCallback() {
                    @Override
                    public void onViewShow() {
                        Log.i(TAG,"faq: onViewShow");
                    }

                    @Override
                    public void onViewDismiss() {
                        Log.i(TAG,"faq: onViewDismiss");
                    }
                });
            }
        });
    }

    /**
     * The three values identify the server and role to the SDK's Facebook social view; no result
     * is reported to native.
     */
    public static void sdkPresentFacebookSocialCenterWithRoleId(final String serverId, final String roleId ,final String roleName){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                riverSDKApi.sqSDKPresentFacebookSocialCenter(mActivity,serverId,roleId,roleName);
            }
        });
    }
    /**
     * On success only friendsInfo reaches native, while the msg entry is logged and dropped. On
     * failure native gets the result code and msg.
     */
    public static void sdkGetFacebookInGameFriendInfo(){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                riverSDKApi.sqSDKFBInGameFriendInfo(mActivity, new SDKCallback() {
                    @Override
                    public void onResult(int i, Map<String, String> map) {
                        if(1 == i){
                            String friendsInfo = map.get("friendsInfo");
                            String msg = map.get("msg");
                            Log.i(TAG,"sqSDKGetFBFriendInfo onResult  msg=" + msg + " friendsInfo=" + friendsInfo);
                            handleNativeOnGetFacebookFriendsSuccess(friendsInfo,"");
                        }else {
                            handleNativeOnGetFacebookFriendsFailture(i,map.get("msg"));
                        }
                    }
                });
            }
        });
    }
    /**
     * socialType picks the target: 0 gives Facebook, 1 gives Messenger, and every other value, for
     * example 2 or -1, falls back to LINE. shareType is not sent to the SDK; it is only echoed to
     * native with the result.
     */
    public static void sdkShareToSocialAPP(final int shareType, final String otherUserOpenId, final String inviteId, final int socialType,final String extraParam,final String gameIcon){
        SocialType type_temp = SocialType.LINE_TYPE;
        if(0 == socialType){
            type_temp = SocialType.FACEBOOK_TYPE;
        }
        else if(1 == socialType){
            type_temp = SocialType.MESSENGER_TYPE;
        }
        // A final copy is needed so the anonymous Runnable can capture the chosen type.
        final SocialType type = type_temp;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The invite id is shared as the title, extraParam as the message and gameIcon as the image.
                riverSDKApi.sqSDKShareToSocialAPP(mActivity, type, inviteId, extraParam, gameIcon, new SDKCallback() {
                    @Override
                    public void onResult(int i, Map<String, String> map) {
                        if (1 == i) {
                            handleNativeOnShareSuccess(shareType);
                        } else {
                            handleNativeOnShareFailture(i, shareType, map.get("msg"));
                        }
                    }
                });
            }
        });
    }

    /**
     * title and message go straight to the SDK invite call. Success carries no data to native;
     * failure carries the code and msg.
     */
    public static void sdkFacebookInviteFriendWithTitle(final String title, final String message){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                riverSDKApi.sqSDKInviteFBFriends(mActivity, title, message, new SDKCallback() {
                    @Override
                    public void onResult(int i, Map<String, String> map) {
                        if(1 == i){
                            handleNativeOnInviteFacebookFriendSuccess("");
                        }else {

                            handleNativeOnInviteFacebookFriendFailture(i,map.get("msg"));
                        }
                    }
                });
            }
        });
    }
    /**
     * The role and server are reported to the SDK with no callback to native.
     */
    public static void reportLoginServer(final String serverId, final String roleId ,final String roleName){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                riverSDKApi.sqSDKReportServerCode(mActivity, serverId, roleId, roleName);
            }
        });
    }

    /**
     * Show and dismiss events are only logged.
     */
    public static void showPresentUserCenterView(){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                riverSDKApi.sqSDKPresentUserCenterView(mActivity, new ShowViewCallback() {
                    @Override
                    public void onViewShow() {
                        Log.i(TAG,"UserCenter onViewShow");
                    }

                    @Override
                    public void onViewDismiss() {
                        Log.i(TAG,"UserCenter onViewDismiss");
                    }
                });
            }
        });
    }
    //*****************************************分割线**************************************************//
    public static void reportRoleLevel(final String roleLevel){
        // Sent on the calling thread, not posted to the UI thread. The level string goes as
        // af_level in an af_level_achieved event.
        Map<String, Object> eventValue = new HashMap<String, Object>();

        eventValue.put("af_level", roleLevel);
        AppsFlyerLib.getInstance().trackEvent(mActivity, "af_level_achieved", eventValue);
    }
    /**
     * eventValues must be the text of a JSON object. For example, {"price":9.99,"sku":"a"} is
     * tracked as price "9.99" and sku "a". The text "{}" sends the event with no values, while
     * malformed JSON is printed and nothing is tracked.
     */
    public static void trackEvent(final String eventName, final String eventValues){
        Map<String, Object> eventValue = new HashMap<String, Object>();
        try {

            JSONObject jsonTemp = new JSONObject(eventValues);
            Iterator<String> iterator = jsonTemp.keys();
            while (iterator.hasNext()) {

                String key = iterator.next();
                // getString turns numbers and booleans into text and nested objects or arrays into
                // their JSON text, so the map holds only strings.
                String value = jsonTemp.getString(key);
                eventValue.put(key, value);
            }
            AppsFlyerLib.getInstance().trackEvent(mActivity, eventName, eventValue);
        } catch (JSONException e) {

            e.printStackTrace();
        }
    }

    /**
     * Logs every order field except orderExtraInfo, then starts the SDK purchase on the UI thread.
     * Native learns only of success, or of the failure code and message; the productId returned on
     * success is logged but not forwarded.
     */
    public static void payOff(final String roleId, final String roleName, final String roleLevel, final String serverId, final String productId, final String orderId, final String orderExtraInfo,final int purchaseType){
        String s="roleId: " + roleId + " \nroleName: "+ roleName +" \nroleLevel: "+ roleLevel + " \nserverId: "+ serverId+ " \nproductId: "+ productId + " \norderId: "+ orderId + "\npurchaseType: " + purchaseType ;
        Log.i(TAG, s);

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                riverSDKApi.sqSDKInAppPurchase(mActivity, roleId, roleName, roleLevel, serverId, productId, orderId, orderExtraInfo,purchaseType, new SDKCallback() {
                    @Override
                    public void onResult(int i, Map<String, String> map) {
                        if(1 == i){
                            String productId = map.get("productId");
                            String s = "productId: " + productId ;
                            Log.i(TAG, s);
                            handleNativeOnPayOffSuccess();
                        }
                        else {
                            String msg = map.get("msg");
                            String s = "message: " + msg ;
                            Log.i(TAG, s);
                            handleNativeOnPayOffFailture(i,msg);
                        }
                    }
                });
            }
        });
    }

    /**
     * Results use the same share callbacks as sdkShareToSocialAPP, with nType echoed back.
     * imagePath reaches the SDK after the role fields, not in this method's parameter order.
     */
    public static void sdkFacebookShareWithAchievementId(final int nType,final String achievementId,final String imagePath,final String serverId, final String roleId ,final String roleName){

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                riverSDKApi.sqSDKFacebookShare(mActivity, achievementId, serverId, roleId, roleName, imagePath, new SDKCallback() {
                    @Override
                    public void onResult(int i, Map<String, String> map) {
                        if(1 == i){
                            handleNativeOnShareSuccess(nType);
                        }
                        else {
                            String msg = map.get("msg");
                            handleNativeOnShareFailture(i,nType,msg);
                        }
                    }
                });
            }
        });

    }

    /**
     * Has to run before any other method, since it sets the static activity, view and SDK instance
     * that they all use. The steps run in order: store the fields, build the SDK, start its init,
     * forward onCreate, then read any deep link from the launch intent. Calling it again replaces
     * all three fields.
     */
    public static void onCreate(Bundle savedInstanceState, Activity activity, Intent intent, GLSurfaceView view){
        mActivity = activity;
        mView = view;
        riverSDKApi = new RiverSDKApi("gm99");

        // Init results, failures included, are only logged. Nothing here waits for this callback
        // before the SDK's onCreate runs.
        riverSDKApi.sqSDKInit(mActivity, new SDKCallback() {
            @Override
            public void onResult(int i, Map<String, String> map) {
                String packageName = map.get("packageName");
                String gid = map.get("gid");
                String pid = map.get("pid");
                String ptCode = map.get("ptCode");
                String device = map.get("device");
                Log.d(TAG, "----------sqSDKInit-------------"+packageName+"  :"+gid+"  :"+pid+" :"+ptCode+" :"+device);
            }
        });

        riverSDKApi.onCreate(mActivity);

        // Only the launch intent is scanned here; onNewIntent forwards later intents to the SDK
        // without calling this.
        getDeepLinkData(intent);
    }
    /**
     * Each lifecycle method forwards the matching activity callback to the SDK, together with the
     * stored activity.
     */
    public static void onStart() {
        Log.d(TAG, "----------onStart-------------");
        riverSDKApi.onStart(mActivity);
    }

    public static void onRestart() {
        Log.d(TAG, "----------onRestart-------------");
        riverSDKApi.onRestart(mActivity);
    }
    public static void onResume() {
        Log.d(TAG, "----------onResume-------------");
        riverSDKApi.onResume(mActivity);
    }
    public static void onPause() {
        Log.d(TAG, "----------onPause-------------");
        riverSDKApi.onPause(mActivity);
    }
    public static void onStop() {
        Log.d(TAG, "----------onStop-------------");
        riverSDKApi.onStop(mActivity);
    }
    public static void onDestroy() {
        Log.d(TAG, "----------onDestroy-------------");
        riverSDKApi.onDestroy(mActivity);
    }
    /**
     * Unlike the other lifecycle methods, this passes only the intent and does not log.
     */
    public static void onNewIntent(Intent intent) {
        riverSDKApi.onNewIntent(intent);
    }

    /**
     * Request and result codes go to the SDK unchanged, with the stored activity.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.d(TAG, "----------onActivityResult-------------");

       riverSDKApi.onActivityResult(mActivity, requestCode, resultCode, intent);
    }

    /**
     * Private helper shared by switchAccount and sdkPresentLoginView.
     */
    private static void startSDKLoginView(){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Opens the SDK login view on the UI thread. A result takes the same path as
                // auto login: success to loginSuccess, anything else to nativeOnLoginFailture.
                riverSDKApi.sqSDKPresentLoginView(mActivity, new SDKCallback() {
                    @Override
                    public void onResult(int i, Map<String, String> map) {
                        if(1 == i){
                            loginSuccess(map);
                        }
                        else{
                            // msg is read but, unlike in login, it is neither shown nor forwarded;
                            // native gets only the code.
                            String msg = map.get("msg");
                            handleNativeOnLoginFailture(i);
                        }
                    }
                });
            }
        });

    }
    /**
     * Runs from onCreate. On success the deeplink_url entry goes to native; otherwise only msg is
     * logged, so native gets no call when there is no link.
     */
    private  static void getDeepLinkData(final Intent intent){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                riverSDKApi.sqSDKGetDeepLinkData(mActivity, intent, new SDKCallback() {
                    @Override
                    public void onResult(int i, Map<String, String> map) {
                        String msg = map.get("msg");
                        if(1 == i) {
                            String url = map.get("deeplink_url");
                            // The native call is queued before the log line is written.
                            handleNativeGetDeepLink(url);
                            Log.i(TAG, "sqSDKInviteFromSocialAPP onResult url=" + url);
                        }else{
                            Log.i(TAG, "sqSDKInviteFromSocialAPP onResult msg=" + msg);
                        }
                    }
                });
            }
        });
    }

    public static void onExit(){

    }
    public static void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {

    }
    public static void onClickBack(){

    }
}
