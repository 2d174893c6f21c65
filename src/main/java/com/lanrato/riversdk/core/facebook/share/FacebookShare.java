/*
 * Shares a game achievement to Facebook through the game's social server, as a chain of
 * asynchronous steps that all end in one ShareCallback. init must run first, because every step
 * builds its URL from the stored host and signs with the stored secret. facebookShareWithImage
 * checks the image file and gathers account and role parameters. It then asks the server for its
 * time and records the clock difference, and uploads the compressed image to get the share content
 * and a token. After that it posts through FacebookWrapper and finally reports the post to the
 * server to claim the reward. Codes passed to the callback are 1 for success, 0 for failure, -1
 * for cancel, and any other value comes from the server or Facebook.
 */
package com.lanrato.riversdk.core.facebook.share;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.BitmapUtil;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.facebook.utils.WebRequestUtil;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.functions.facebook.FacebookWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import org.json.JSONObject;

/**
 * fb与游戏服务器交互分享统一入口
 *
 */
public class FacebookShare extends WebRequestUtil {
    public static final String TAG = "FacebookShare";

    /**
     * Holds the path from the latest facebookShareWithImage call; it is read only when the
     * timestamp reply arrives, so a second call started before then replaces the image the first
     * one uploads.
     */
    private String mImagePath;
    private String mFBSocialAppHost;
    private String mSecretKey;
    /**
     * Volatile for the double-checked lock in getInstance, so no thread can see a partly built
     * instance.
     */
    private volatile static FacebookShare instance;

    private FacebookShare() {
    }

    public static FacebookShare getInstance() {
        if (instance == null) {
            synchronized (FacebookShare.class) {
                if (instance == null) {
                    instance = new FacebookShare();
                }
            }
        }
        return instance;
    }

    public void init(Bundle bundle){
        // The host is used as a plain prefix, for example host plus "common/time", so it must
        // already end with the path separator.
        mFBSocialAppHost = bundle.getString("FBSOCIAL_APP_HOST");
        mSecretKey = bundle.getString("SECRETKEY");
        // Fails fast with an exception instead of letting later requests go to an incomplete URL
        // or be signed with no key.
        if (StringVerifyUtil.isEmpty(mFBSocialAppHost) || StringVerifyUtil.isEmpty(mSecretKey)) {
            throw new IllegalArgumentException("params is null!");
        }
    }

    /**
     * @param activity
     * @param achievementId 成就Id
     * @param serverId 服务器Id
     * @param roleId 角色Id
     * @param roleName 角色名称
     * @param path 文件目录
     * @param callback 分享回调接口
     */
    public void facebookShareWithImage(final Activity activity, String achievementId, String serverId, String roleId, String roleName, String path, ShareCallback callback) {
        File f = new File(path);
        boolean isFileExists = true;
        if (!f.exists()) {
            LogHelper.e(TAG, "facebookShareWithImage " + path + " is not exists!");
            isFileExists = false;
            // A missing file ends the share at once with code 0 and a localized message; no
            // request is sent.
            callback.onFinished(0, activity.getString(ResourceUtils.getStringId(activity, "r1_sdk_file_not_exists")));
        } else {
            FileInputStream inputStream = null;
            try {
                // The stream is opened only to prove the file is readable and is closed straight
                // away; if opening fails, inputStream stays null and the NullPointerException from
                // close is absorbed by the empty catch.
                inputStream = new FileInputStream(f);
            } catch (FileNotFoundException e) {
                isFileExists = false;
                callback.onFinished(0, e.getMessage());
            } finally {
                try {
                    inputStream.close();
                } catch (Exception e) {
                }
            }
        }

        if (!isFileExists) {
            return;
        }

        String fbAppId = SDKInformation.getInstance().getSdkConfigMap().getStringData("FACEBOOK_APP_ID");
        String productId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");

        String loginAccount = UserInformation.getInstance().getLoginAccount();
        // Local epoch seconds; the later requests replace this timestamp with a server-corrected
        // value before signing.
        String senconds = String.valueOf(System.currentTimeMillis() / 1000);

        Bundle paramBundle = new Bundle();

        paramBundle.putString("achievementId", achievementId);
        paramBundle.putString("serverId", serverId);
        paramBundle.putString("roleId", roleId);
        paramBundle.putString("roleName", roleName);
        paramBundle.putString("appId", fbAppId);
        paramBundle.putString("gameId", productId);
        paramBundle.putString("timestamp", senconds);
        paramBundle.putString("loginAccount", loginAccount);

        mImagePath = path;
        // The rest of the share continues in callbacks, so this method returns before any network
        // reply arrives.
        getServerTimestamp(activity, paramBundle, callback);
    }

    /**
     * 从服务器获取时间，计算本地与服务器的时差，用于校准请求时间戳
     */
    private void getServerTimestamp(Activity activity, Bundle bundle, ShareCallback callback) {
        final String fbSocialTime = mFBSocialAppHost + "common/time";
        final Bundle paramBundle = bundle;
        final Activity lActivity = activity;
        final ShareCallback lcallback = callback;
        // The reply is compared with local seconds, so it is handled as the server's epoch time in
        // seconds.
        requestServerTimestamp(lActivity, fbSocialTime, mSecretKey, paramBundle, new ResultCallback<Long>() {
            @Override
            public void onSuccess(int code, Long result) {
                long currentTime = System.currentTimeMillis();
                long seconds = currentTime / 1000;
                //服务器时间和客户端时间对比差值
                long time = result - seconds;
                LogHelper.i(TAG, "requestServerTimestamp callbackSuccess serverTimeMillis:" + result + " difference:" + time);
                // Server minus local time in seconds; for example, if the server says 1000 and the
                // local clock reads 990, difference is 10 and every later request adds 10 to the
                // local seconds.
                paramBundle.putLong("difference", time);
                requestServerUploadFile(lActivity, mImagePath, paramBundle, lcallback);
            }

            @Override
            public void onFailure(int code, String msg) {
                // A failure or error while fetching the server time is passed straight to the
                // share callback with the server's code, and no upload happens.
                lcallback.onFinished(code, msg);
            }

            @Override
            public void onError(int code, String msg) {
                lcallback.onFinished(code, msg);
            }
        });
    }

    /**
     * 上传分享图片，服务器返回分享内容
     *
     * @param activity
     * @param path
     * @param requestBundle
     */
    private void requestServerUploadFile(final Activity activity, String path, final Bundle requestBundle, final ShareCallback callback) {
        final String fbSocialFile = mFBSocialAppHost + "ingame/get_share_content";
        final RequestEntity requestEntity = new RequestEntity(requestBundle);
        long currentTime = System.currentTimeMillis();
        long seconds = currentTime / 1000;
        long difference = requestBundle.getLong("difference");
        // Corrects the local clock by the stored difference, so the signed timestamp follows the
        // server's clock even when the device clock is off.
        seconds += difference;
        requestEntity.put("timestamp", String.valueOf(seconds));
        // The sign is put after the corrected timestamp, so the signature is computed over an
        // entity that already holds it.
        requestEntity.put("sign", getSignature(requestEntity, mSecretKey));

        // The image is compressed before upload and is then sent as the "pic" part of the request
        // together with the signed fields.
        BitmapUtil.imageCompress(path);

        DoRequestUtil.getInstance().uploadFile(activity, fbSocialFile, "pic", path, requestEntity, true, new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject jsonObject) {
                boolean isSuccess = paraseResultAndCallback(jsonObject, null);
                JSONObject object = jsonObject.optJSONObject("data");
                // Continues only when the response reports success and carries a data object;
                // anything else ends the share as a failure with the server's msg.
                if (isSuccess && object != null) {
                    LogHelper.i(TAG, "requestServerUploadFile onSocialSuccess object=" + object.toString());

                    String title = object.optString("TITLE");
                    String url = object.optString("LINK");
                    String thumb = object.optString("THUMB");
                    String description = object.optString("DESCRIPTION");
                    String token = object.optString("TOKEN");
                    // The token goes into the shared bundle so that the reward request built from
                    // that bundle in requestServerShared carries it.
                    requestBundle.putString("token", token);
                    requestFBShare(activity, title, description, thumb, url, requestBundle, callback);
                } else {
                    callback.onFinished(0, jsonObject.optString("msg"));
                }

            }

            @Override
            public void callbackError(String errorMsg) {
                callback.onFinished(0, errorMsg);
            }
        });
    }

    /**
     * fb分享，根据服务器返回的分享内容分享到facebook
     *
     * @param activity
     * @param title 分享标题
     * @param summary 分享描述
     * @param thumb 图片
     * @param url 分享链接
     * @param paramBundle 请求参数
     * @param callback 分享回调接口
     */
    private void requestFBShare(final Activity activity, String title, String summary, String thumb, String url, final Bundle paramBundle, final ShareCallback callback) {
        FacebookWrapper.getInstance().facebookShare(activity, title, summary, thumb, url, new FacebookWrapper.FBCallback<String>() {

            @Override
            public void onCancel() {
                LogHelper.w(TAG, "requestFBShare onCancel");
                // A cancel in the Facebook dialog ends the share with -1, which callers can tell
                // apart from a failure (0).
                callback.onFinished(-1, "cancel");
            }

            @Override
            public void onFailed(int code, String msg) {
                LogHelper.w(TAG, "requestFBShare onFailed code = " + code + " msg = " + msg);
                callback.onFinished(code, msg);
            }

            @Override
            public void onSuccess(String result) {
                // The result from Facebook is passed on as the post ID that is reported to the
                // server.
                requestServerShared(activity, result, paramBundle, callback);
            }
        });
    }

    /**
     * 分享成功后，上报服务器
     *
     * @param activity
     * @param postId 分享后返回的postId
     * @param paramBundle 请求参数
     * @param callback 分享回调接口
     */
    private void requestServerShared(Activity activity, final String postId, final Bundle paramBundle, final ShareCallback callback) {
        String fbSocialShareUrl = mFBSocialAppHost + "ingame/get_share_reward";
        String senconds;
        final RequestEntity requestEntity = new RequestEntity(paramBundle);
        long currentTime = System.currentTimeMillis();
        // Same correction as in the upload step: local seconds plus the stored difference, for
        // example 990 + 10 = 1000.
        senconds = String.valueOf(currentTime / 1000 + paramBundle.getLong("difference"));
        requestEntity.put("timestamp", senconds);
        requestEntity.put("sign", getSignature(requestEntity, mSecretKey));
        // postId is added after the sign is computed, and only when Facebook returned a non-empty
        // value.
        if (!StringVerifyUtil.isEmpty(postId)) {
            requestEntity.put("postId", postId);
        }
        DoRequestUtil.getInstance().doPostRequest(activity, fbSocialShareUrl, requestEntity, true, new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject jsonObject) {
                String msg = jsonObject.optString("msg");
                int result = jsonObject.optInt("result");
                // Only a result of exactly 1 counts as success; a missing result reads as 0 and is
                // reported as failure.
                if (result == 1) {
                    callback.onFinished(1, msg);
                } else {
                    callback.onFinished(0, msg);
                }
            }

            @Override
            public void callbackError(String errorMsg) {
                callback.onFinished(0, errorMsg);
            }
        });
    }

    /**
     * Called once per share with the final outcome: 1 success, 0 failure, -1 cancel, or a code
     * passed through from the server or Facebook.
     */
    public interface ShareCallback {
        void onFinished(int code, String msg);
    }
}
