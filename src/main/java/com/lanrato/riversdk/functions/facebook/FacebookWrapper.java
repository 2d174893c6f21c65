package com.lanrato.riversdk.functions.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.model.SDKInformation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * The SDK's one door to Facebook: sign-in, share (Facebook and Messenger), friends, invites and App
 * Links. Every dialog answers through the callback on the main thread; its result comes back as an
 * activity result, so the host activity's onActivityResult must reach {@link #onActivityResult}.
 * Failures carry code 0.
 */
public class FacebookWrapper {
    public static final String TAG = "FacebookWrapper";

    /** Login types: basic profile, or the profile and the friends list. */
    public static final int LOGIN_BASIC = 1;
    public static final int LOGIN_FRIENDS = 2;

    private volatile static FacebookWrapper instance;

    private final FacebookSdk.CallbackManager mCallbackManager = new FacebookSdk.CallbackManager();

    private FacebookWrapper() {
    }

    public static FacebookWrapper getInstance() {
        if (instance == null) {
            synchronized (FacebookWrapper.class) {
                if (instance == null) {
                    instance = new FacebookWrapper();
                }
            }
        }
        return instance;
    }

    /**
     * Starts the Facebook SDK with the FACEBOOK_APP_ID of the SDK config; without one Facebook stays
     * off and its calls fail.
     */
    public void initFacebookSDK(Activity activity) {
        String appId = SDKInformation.getInstance().getSdkConfigMap().getStringData("FACEBOOK_APP_ID");
        if (StringVerifyUtil.isEmpty(appId)) {
            LogHelper.e(TAG, "initFacebookSDK FACEBOOK_APP_ID is empty!");
            return;
        }
        FacebookSdk.sdkInitialize(activity.getApplicationContext(), appId);
    }

    /**
     * Signs in to Facebook. A signed-in user holding the permissions of loginType is answered at once
     * unless relogin asks to sign out first. The bundle carries "accessToken" and "userId".
     *
     * @param loginType LOGIN_BASIC or LOGIN_FRIENDS
     */
    public void facebookLogin(Activity activity, boolean relogin, int loginType, final FBCallback<Bundle> callback) {
        List<String> permissions = new ArrayList<>();
        permissions.add(FacebookSdk.PERMISSION_PUBLIC_PROFILE);
        if (loginType == LOGIN_FRIENDS) {
            permissions.add(FacebookSdk.PERMISSION_USER_FRIENDS);
        }
        if (relogin) {
            FacebookSdk.logOut();
        }
        FacebookSdk.AccessToken token = FacebookSdk.getCurrentAccessToken();
        if (token != null && token.permissions.containsAll(permissions)) {
            Bundle result = new Bundle();
            result.putString("accessToken", token.token);
            result.putString("userId", token.userId);
            callback.onSuccess(result);
            return;
        }
        FacebookSdk.logIn(activity, mCallbackManager, permissions, new DialogCallback<Bundle>(callback) {
            @Override
            public void onSuccess(Bundle result) {
                LogHelper.i(TAG, "facebookLogin onSuccess userId=" + result.getString("userId"));
                callback.onSuccess(result);
            }
        });
    }

    /**
     * Shares to Facebook: the link, or the picture (a URL or a local path), with title and
     * description. Success gives the post id.
     */
    public void facebookShare(Activity activity, String title, String description, String picture, String url, FBCallback<String> callback) {
        share(activity, FacebookSdk.APP_FACEBOOK, title, description, picture, url, callback);
    }

    /**
     * Sends the same content as {@link #facebookShare} through Messenger.
     */
    public void messengerShare(Activity activity, String title, String description, String picture, String url, FBCallback<String> callback) {
        share(activity, FacebookSdk.APP_MESSENGER, title, description, picture, url, callback);
    }

    private void share(Activity activity, String app, String title, String description, String picture, String url, final FBCallback<String> callback) {
        LogHelper.i(TAG, "share app=" + app + " title=" + title + " url=" + url + " picture=" + picture);
        FacebookSdk.showShareDialog(activity, mCallbackManager, app, title, description, picture, url, new DialogCallback<String>(callback) {
            @Override
            public void onSuccess(Bundle result) {
                callback.onSuccess(result.getString("postId"));
            }
        });
    }

    /**
     * The user's friends who also play, as a JSON array of {"id", "name"}. Signs in with the friends
     * permission first when needed.
     */
    public void getFriends(Activity activity, final FBCallback<JSONArray> callback) {
        facebookLogin(activity, false, LOGIN_FRIENDS, new FBCallback<Bundle>() {
            @Override
            public void onSuccess(Bundle result) {
                FacebookSdk.requestFriends(FacebookSdk.getCurrentAccessToken(), new FacebookSdk.Callback<JSONArray>() {
                    @Override
                    public void onSuccess(JSONArray friends) {
                        callback.onSuccess(friends);
                    }

                    @Override
                    public void onCancel() {
                        callback.onCancel();
                    }

                    @Override
                    public void onError(String error) {
                        LogHelper.w(TAG, "getFriends onError " + error);
                        callback.onFailed(0, error);
                    }
                });
            }

            @Override
            public void onFailed(int code, String msg) {
                callback.onFailed(code, msg);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }
        });
    }

    /**
     * Invites friends to the game with a game request; success gives the request id.
     */
    public void inviteFriends(Activity activity, String title, String message, final FBCallback<String> callback) {
        FacebookSdk.showGameRequestDialog(activity, mCallbackManager, title, message, new DialogCallback<String>(callback) {
            @Override
            public void onSuccess(Bundle result) {
                callback.onSuccess(result.getString("requestId"));
            }
        });
    }

    /**
     * The App Link target url the intent carries, or null.
     */
    public String getAppLinkUrl(Intent intent) {
        return FacebookSdk.getAppLinkTargetUrl(intent);
    }

    public void logoutByFB() {
        FacebookSdk.logOut();
    }

    /**
     * Hands a Facebook dialog's activity result to the callback waiting for it.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public interface FBCallback<T> {
        void onSuccess(T result);

        void onFailed(int code, String msg);

        void onCancel();
    }

    /**
     * A dialog's result: cancel and error go straight to the caller's callback.
     */
    private abstract static class DialogCallback<T> implements FacebookSdk.Callback<Bundle> {
        private final FBCallback<T> mCallback;

        DialogCallback(FBCallback<T> callback) {
            mCallback = callback;
        }

        @Override
        public void onCancel() {
            mCallback.onCancel();
        }

        @Override
        public void onError(String error) {
            LogHelper.w(TAG, "dialog onError " + error);
            mCallback.onFailed(0, error);
        }
    }
}
