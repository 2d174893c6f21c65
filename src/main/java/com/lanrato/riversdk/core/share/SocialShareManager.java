package com.lanrato.riversdk.core.share;

import android.app.Activity;
import android.content.Intent;
import android.webkit.URLUtil;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.functions.facebook.FacebookWrapper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/**
 * Shares through social apps, reads Facebook friends, sends Facebook invites and reads the deep link
 * the game was opened with. Answers the game with code 1 on success, -1 "cancel" when the user
 * cancels and 0 with a msg on failure; every map carries "msg".
 */
public class SocialShareManager {
    public static final String TAG = "SocialShareManager";
    public static final String LINE_PACKAGE = "jp.naver.line.android";

    private volatile static SocialShareManager instance;

    private SocialShareManager() {
    }

    public static SocialShareManager getInstance() {
        if (instance == null) {
            synchronized (SocialShareManager.class) {
                if (instance == null) {
                    instance = new SocialShareManager();
                }
            }
        }
        return instance;
    }

    /**
     * Shares through the chosen app. msg is the text, and the link when it is a web URL; imgPath, when
     * given, must name an existing image. Facebook and Messenger go through their share dialogs
     * ("postId" on success); Line gets the title and text by ACTION_SEND and must be installed.
     */
    public void shareToSocialApp(Activity activity, SocialType type, String title, String msg, String imgPath, SDKCallback callback) {
        if (StringVerifyUtil.isNotEmpty(imgPath) && !new File(imgPath).exists()) {
            LogHelper.e(TAG, "shareToSocialApp " + imgPath + " is not exists!");
            answer(callback, 0, activity.getString(ResourceUtils.getStringId(activity, "r1_sdk_file_not_exists")), null, null);
            return;
        }
        if (type == SocialType.LINE_TYPE) {
            shareToLine(activity, title, msg, callback);
            return;
        }
        String link = URLUtil.isNetworkUrl(msg) ? msg : "";
        FacebookWrapper.FBCallback<String> shareCallback = new SocialCallback<String>(callback) {
            @Override
            public void onSuccess(String postId) {
                answer(mCallback, 1, "success", "postId", postId);
            }
        };
        if (type == SocialType.MESSENGER_TYPE) {
            FacebookWrapper.getInstance().messengerShare(activity, title, msg, imgPath, link, shareCallback);
        } else {
            FacebookWrapper.getInstance().facebookShare(activity, title, msg, imgPath, link, shareCallback);
        }
    }

    private void shareToLine(Activity activity, String title, String msg, SDKCallback callback) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(LINE_PACKAGE);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, StringVerifyUtil.isEmpty(title) ? msg : title + "\n" + msg);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            answer(callback, 0, activity.getString(ResourceUtils.getStringId(activity, "r1_sdk_line_not_installed")), null, null);
            return;
        }
        activity.startActivity(intent);
        answer(callback, 1, "success", null, null);
    }

    /**
     * The Facebook friends who play the game: "friendsInfo" is a JSON array of {"id", "name"}.
     */
    public void getFBFriendInfo(Activity activity, SDKCallback callback) {
        FacebookWrapper.getInstance().getFriends(activity, new SocialCallback<JSONArray>(callback) {
            @Override
            public void onSuccess(JSONArray friends) {
                answer(mCallback, 1, "success", "friendsInfo", friends.toString());
            }
        });
    }

    /**
     * Invites Facebook friends to the game; success carries the invite's "requestId".
     */
    public void inviteFBFriends(Activity activity, String title, String message, SDKCallback callback) {
        FacebookWrapper.getInstance().inviteFriends(activity, title, message, new SocialCallback<String>(callback) {
            @Override
            public void onSuccess(String requestId) {
                answer(mCallback, 1, "success", "requestId", requestId);
            }
        });
    }

    /**
     * The deep link the game was opened with: an App Link's target url, else the intent's data. It is
     * kept in UserInformation (flag 1 and url) and answered as "deeplink_url"; with none, onFailure.
     */
    public void getDeepLinkData(Activity activity, Intent intent, ResultCallback<Map<String, String>> callback) {
        String url = FacebookWrapper.getInstance().getAppLinkUrl(intent);
        if (StringVerifyUtil.isEmpty(url) && intent != null) {
            url = intent.getDataString();
        }
        if (StringVerifyUtil.isEmpty(url)) {
            callback.onFailure(0, "no deep link in the launch intent");
            return;
        }
        LogHelper.i(TAG, "getDeepLinkData url=" + url);
        UserInformation.getInstance().setDeeplinkFlag(activity, 1);
        UserInformation.getInstance().setDeepLinkURL(activity, url);
        Map<String, String> result = new HashMap<>();
        result.put("msg", "success");
        result.put("deeplink_url", url);
        callback.onSuccess(1, result);
    }

    private static void answer(SDKCallback callback, int code, String msg, String key, String value) {
        Map<String, String> result = new HashMap<>();
        result.put("msg", msg);
        if (key != null) {
            result.put(key, value);
        }
        callback.onResult(code, result);
    }

    /**
     * Cancel and failure of a Facebook call, as the game's answers.
     */
    private abstract static class SocialCallback<T> implements FacebookWrapper.FBCallback<T> {
        final SDKCallback mCallback;

        SocialCallback(SDKCallback callback) {
            mCallback = callback;
        }

        @Override
        public void onFailed(int code, String msg) {
            answer(mCallback, code, msg, null, null);
        }

        @Override
        public void onCancel() {
            answer(mCallback, -1, "cancel", null, null);
        }
    }
}
