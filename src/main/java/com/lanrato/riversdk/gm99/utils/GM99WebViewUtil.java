/*
 * Builds signed page addresses for the SDK's web pages and opens them, either in
 * SDKWebViewActivity with a JavaScript bridge or in an external browser. Each WebType overload
 * first calls wrapperSessionRequestURL. That method picks the base address with getPageUrl,
 * appends the login session and role as query parameters, and signs them with an MD5 that includes
 * the config's secret key. The String overloads then only start the chosen screen. Values come
 * from the SDKInformation config map and the UserInformation singleton, and fields that are still
 * empty there are left out of the address.
 */
package com.lanrato.riversdk.gm99.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.model.DataMap;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.webveiew.SDKWebViewActivity;
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.gm99.constant.GM99URLConstant;
import com.lanrato.riversdk.gm99.presenter.GM99JSPresenter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Opens GM99's pages, in the SDK's web screen or in the browser, with the logged-in user's
 * session added to the address.
 */
public class GM99WebViewUtil {
    public static final String TAG = "GM99WebViewUtil";
    /** Name under which the page reaches the JS bridge (window.RiverSDK). */
    public static final String INJECT_OBJECT_NAME = "RiverSDK";

    public static void openWebView(Activity activity, WebViewUtil.WebType webType, Bundle params) {
        openWebView(activity, wrapperSessionRequestURL(activity, webType, params));
    }

    /**
     * Starts SDKWebViewActivity on url with the GM99 JS bridge; an empty url closes it at once.
     */
    public static void openWebView(Activity activity, String url) {
        LogHelper.i(TAG, "openWebView url = " + url);
        Intent intent = new Intent(activity, SDKWebViewActivity.class);
        // SDKWebViewActivity reads these extras by name: the page, the class holding the JS
        // methods, the window object name, and the presenter class that handles the bridge's
        // calls.
        intent.putExtra("URL", url);
        intent.putExtra("JS_METHOD_CLASS_PATH", SDKJSMethod.class.getName());
        intent.putExtra("INJECT_OBJECT_NAME", INJECT_OBJECT_NAME);
        intent.putExtra(SDKJSMethod.JS_PRESENTER_CLASS_PATH, GM99JSPresenter.class.getName());
        activity.startActivity(intent);
    }

    public static void openBrowser(Activity activity, WebViewUtil.WebType webType, Bundle params) {
        openBrowser(activity, wrapperSessionRequestURL(activity, webType, params));
    }

    public static void openBrowser(Activity activity, String url) {
        LogHelper.i(TAG, "openBrowser url = " + url);
        // Unlike openWebView, an empty url is dropped here, so no intent is sent.
        if (StringVerifyUtil.isEmpty(url)) {
            return;
        }
        try {
            // Uri.parse does no validation. A device with no app for ACTION_VIEW raises
            // ActivityNotFoundException, which is only logged.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            LogHelper.e(TAG, "openBrowser no browser", e);
        }
    }

    /**
     * The page of webType with the session fields as query parameters: gameId (PRODUCTID),
     * gameCode, loginAccount, userId, timeStamp, sign = MD5(gameId + gameCode + loginAccount +
     * userId + timeStamp + SECRETKEY), then serverId, roleId, roleName, roleLevel from params, or
     * the user's own when params lack them (left out when both are empty). FLOATVIEW_MENU and
     * NOTIFICATION_FUNCTION take the page from params' "url"; "" when there is no page.
     */
    public static String wrapperSessionRequestURL(Activity activity, WebViewUtil.WebType webType, Bundle params) {
        String baseUrl = getPageUrl(webType, params);
        if (StringVerifyUtil.isEmpty(baseUrl)) {
            LogHelper.w(TAG, "wrapperSessionRequestURL no page for " + webType);
            return "";
        }
        DataMap config = SDKInformation.getInstance().getSdkConfigMap();
        UserInformation user = UserInformation.getInstance();
        String gameId = config.getStringData("PRODUCTID");
        String gameCode = config.getStringData("GAMECODE");
        String loginAccount = valueOf(user.getLoginAccount());
        String userId = valueOf(user.getUserId());
        // One timestamp string feeds both the hash and the query. Reading the clock twice would
        // make the two disagree and the signature would no longer match.
        String timeStamp = CommonUtils.getSystemTimeMillis();
        // The fields are joined with no separator. For example, gameId "10", gameCode "gc",
        // account "u", userId "7" and time "1700000000000" hash "10gcu71700000000000" followed by
        // the key. The key goes only into the hash and never into the query.
        String sign = MD5Util.getMd5(gameId + gameCode + loginAccount + userId + timeStamp
                + config.getStringData("SECRETKEY"));

        // LinkedHashMap keeps insertion order, so the parameters appear in the address in the
        // order they are put below.
        Map<String, String> query = new LinkedHashMap<>();
        query.put("gameId", gameId);
        query.put("gameCode", gameCode);
        query.put("loginAccount", loginAccount);
        query.put("userId", userId);
        query.put("timeStamp", timeStamp);
        query.put("sign", sign);
        // A non-empty value in params wins over the user's stored one. For example, params
        // serverId "s7" with the user on "s1" sends serverId=s7.
        query.put("serverId", roleField(params, "serverId", user.getServerId()));
        query.put("roleId", roleField(params, "roleId", user.getRoleId()));
        query.put("roleName", roleField(params, "roleName", user.getRoleName()));
        query.put("roleLevel", roleField(params, "roleLevel", user.getRoleLevel()));
        // Only CHATVIP adds vip=1; AUTOCHAT shares the same page without it.
        if (webType == WebViewUtil.WebType.CHATVIP) {
            query.put("vip", "1");
        }

        Uri.Builder builder = Uri.parse(baseUrl).buildUpon();
        for (Map.Entry<String, String> entry : query.entrySet()) {
            // Empty values are skipped. A user with no role yet therefore gets no roleId key at
            // all, while the sign is still computed, over empty account and userId strings if need
            // be.
            if (StringVerifyUtil.isNotEmpty(entry.getValue())) {
                // appendQueryParameter percent-encodes each value, so a role name containing
                // spaces or & stays a single parameter.
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        String url = builder.build().toString();
        LogHelper.i(TAG, "wrapperSessionRequestURL " + webType + " url = " + url);
        return url;
    }

    private static String getPageUrl(WebViewUtil.WebType webType, Bundle params) {
        if (webType == null) {
            return "";
        }
        switch (webType) {
            case ACCOUNT:
                return GM99URLConstant.PASSPORT_HOST + GM99URLConstant.USER_CENTER;
            case FAQ:
                return GM99URLConstant.MSUPPORT_HOST + GM99URLConstant.FAQ_ACTION;
            case AUTOCHAT:
            case CHATVIP:
                return GM99URLConstant.REQUEST_CHAT_URL + GM99URLConstant.CUSTOMER_URL;
            case RECHARGE:
                return GM99URLConstant.MSTORE_HOST + GM99URLConstant.PURCHASE_MOBILE;
            case UPDATE:
                return GM99URLConstant.PASSPORT_HOST + GM99URLConstant.UPDATE_URL;
            case FIND_PWD:
                return GM99URLConstant.PASSPORT_HOST + GM99URLConstant.FIND_PWD;
            case FLOATVIEW_MENU:
            case NOTIFICATION_FUNCTION:
                // These pages come from the caller, for example a menu entry's address. A missing
                // "url" gives "" and so no page.
                return params == null ? "" : valueOf(params.getString("url"));
            default:
                return "";
        }
    }

    private static String roleField(Bundle params, String key, String userValue) {
        String value = params == null ? null : params.getString(key);
        // An empty string in params also falls back to the user's value, and a null user value
        // becomes "".
        return StringVerifyUtil.isNotEmpty(value) ? value : valueOf(userValue);
    }

    private static String valueOf(String value) {
        return value == null ? "" : value;
    }
}
