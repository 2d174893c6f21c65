/*
 * Handles requests that arrive from a web page. It opens FAQ, chat, VIP chat or any given link in
 * an external browser, and runs a Facebook link share for the page. Apart from openBrowserWithURL,
 * the browser methods build their target with GM99WebViewUtil.wrapperSessionRequestURL, passing
 * the page type and an optional Bundle of extra fields. For sharing, fbShare parses the page's
 * JSON arguments and facebookShare starts the share. Each of the three share outcomes then goes
 * through shareCallback2JS, which shows a toast and hands the page's callback name plus a JSON
 * result string to the BusinessCallback.
 */
package com.lanrato.riversdk.gm99.presenter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.core.presenter.IJSBusinessPresenter;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.functions.facebook.FacebookWrapper;
import com.lanrato.riversdk.gm99.utils.GM99WebViewUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GM99JSPresenter extends IJSBusinessPresenter {
    public static final String TAG = "GM99JSPresenter";

    //关于fb分享
    public static final String CALLBACK = "callback";
    public static final String FB_SHARE_LINK = "link";
    /**
     * RESULT, POSTID and MSG name the fields of the JSON object sent back to the page, while
     * CALLBACK and FB_SHARE_LINK are the keys read from the page's request.
     */
    public static final String RESULT = "result";
    public static final String POSTID = "postId";
    public static final String MSG = "msg";

    /**
     * 打开faq web
     * @param activity
     */
    public void openFaqInBrowser(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW);

        // A null Bundle means the FAQ page gets no extra fields beyond what the wrapper adds
        // itself.
        String serverUrl = GM99WebViewUtil.wrapperSessionRequestURL(activity, WebViewUtil.WebType.FAQ, null);
        LogHelper.i(TAG, "openFaqInBrowser the url = " + serverUrl);
        // If the wrapper yields an empty URL, nothing is started and the caller gets no signal.
        if (StringVerifyUtil.isNotEmpty(serverUrl)) {
            intent.setData(Uri.parse(serverUrl));
            activity.startActivity(intent);
        }
    }

    /**
     * 打开chat 聊天web
     * @param activity
     * @param gameId
     * @param serverId
     */
    public void openChatInBrowser(Activity activity, String gameId, String serverId) {
        Bundle params = new Bundle();
        params.putString("serverId", serverId);
        params.putString("gameId", gameId);
        // Unlike the VIP page, the chat page receives both serverId and gameId as extra fields.
        String serverUrl = GM99WebViewUtil.wrapperSessionRequestURL(activity, WebViewUtil.WebType.AUTOCHAT, params);

        GM99WebViewUtil.openBrowser(activity, serverUrl);
    }

    /**
     * VIP聊天跳转到H5页面
     *
     * @param activity
     * @param gameId
     * @param serverId
     */
    public void openVIPChatInBrowser(Activity activity, String gameId, String serverId) {
        Bundle params = new Bundle();
        params.putString("serverId", serverId);
        // Only serverId is put into the extra fields for the VIP page.
        String serverUrl = GM99WebViewUtil.wrapperSessionRequestURL(activity, WebViewUtil.WebType.CHATVIP, params);

        GM99WebViewUtil.openBrowser(activity, serverUrl);
    }

    /**
     * 在浏览器打开指定链接url
     * @param activity
     * @param url
     */
    public void openBrowserWithURL(Activity activity, String url) {
        GM99WebViewUtil.openBrowser(activity, url);
    }

    /**
     * fb链接分享
     *
     * @param params {"callback" : "回调函数名",
     *               "link" : "链接"
     *               }
     */
    public void fbShare(Activity activity, String params, BusinessCallback callback) {
        LogHelper.i(TAG, "fbShare params = " + params);
        // 需要获取的值
        try {
            // Malformed JSON throws here and is caught below, so the page is never called back in
            // that case.
            JSONObject paramsObj = new JSONObject(params);
            // optString returns an empty string for an absent key, so a missing "link" ends in the
            // early return inside facebookShare.
            String callbackMethod = paramsObj.optString(CALLBACK);
            String contentUrl = paramsObj.optString(FB_SHARE_LINK);
            facebookShare(activity, contentUrl, callbackMethod, callback);
        } catch (Exception e) {
            LogHelper.e(TAG, "fbShare Exception = " + e);
        }
    }

    /**
     * fb分享链接
     *
     * @param contentUrl     分享的URL地址
     * @param callbackMethod 回调 分享结果状态
     */
    private void facebookShare(Activity activity, String contentUrl, String callbackMethod, BusinessCallback callback) {
        LogHelper.i(TAG, "facebookShare contentUrl=" + contentUrl + " callbackMethod=" + callbackMethod);

        // An empty link returns before any share starts, and the page's callback is not invoked.
        if (StringVerifyUtil.isEmpty(contentUrl)) {
            LogHelper.e(TAG, "facebookShare the contentUrl is empty!");
            return;
        }

        FacebookWrapper.getInstance().facebookShare(activity, "", "", "", contentUrl, new FacebookWrapper.FBCallback<String>() {
            @Override
            public void onSuccess(String postId) {
                LogHelper.i(TAG, "facebookShare onSuccess postId=" + postId);
                String resultMsg = activity.getString(ResourceUtils.getStringId(activity, "a1_sdk_share_success"));

                // Success reports result "1" with the post id, e.g.
                // {"result":"1","postId":"123","msg":"<share success text>"}.
                shareCallback2JS(activity, "1", resultMsg, postId, callbackMethod, callback);
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                LogHelper.w(TAG, "facebookShare onFailed code=" + errCode + " msg=" + errMsg);

                // A failure reports result "0" with the error message from the share SDK and an
                // empty postId.
                shareCallback2JS(activity, "0", errMsg, "", callbackMethod, callback);
            }

            @Override
            public void onCancel() {
                String resultMsg = activity.getString(ResourceUtils.getStringId(activity, "a1_sdk_share_cancel"));

                // A cancel also reports "0" and an empty postId, so the page can tell it from a
                // failure only by msg.
                shareCallback2JS(activity, "0", resultMsg, "", callbackMethod, callback);
            }
        });
    }

    /**
     * 分享结果通知给H5
     *
     * @param result         分享结果
     * @param postId         分享文本postId
     * @param callbackMethod 回调函数名
     */
    private void shareCallback2JS(Activity activity, String result, String resultMsg, String postId, String callbackMethod, BusinessCallback callback) {
        //先提示用户，再通知Web
        ToastUtil.toastByData(activity, resultMsg);

        try {
            JSONObject paramsObj = new JSONObject();
            paramsObj.put(RESULT, result);
            paramsObj.put(POSTID, postId);
            paramsObj.put(MSG, resultMsg);
            // The page's function name and the serialized result are passed together, so the
            // callback knows which JS function to call.
            callback.onFinished(callbackMethod, paramsObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
