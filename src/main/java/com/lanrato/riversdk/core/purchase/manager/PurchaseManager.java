package com.lanrato.riversdk.core.purchase.manager;

import android.app.Activity;
import android.content.Intent;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.login.activity.SDKLoginActivity;
import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.view.PurchaseView;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchase steps every channel shares: keeping the purchase, answering the game, the web
 * pages' close answer and opening the Google Play purchase screen.
 */
public class PurchaseManager {
    public static final String TAG = "PurchaseManager";

    public static void savePurchaseInfo(Activity activity, PurchaseInfo purchaseInfo) {
        new PurchaseDao().savePurchaseInfo(activity, purchaseInfo);
    }

    /**
     * The next web page that closes (WEBVIEW show/dismiss callback) answers the game's callback
     * with code and msg.
     */
    public static void setWebviewCallback(final int code, final String msg, final SDKCallback callback) {
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW, new ShowViewCallback() {
            @Override
            public void onViewShow() {
                LogHelper.i(TAG, "purchase web page shown");
            }

            @Override
            public void onViewDismiss() {
                LogHelper.i(TAG, "purchase web page closed, code = " + code);
                errorCallback(code, msg, callback);
            }
        });
    }

    /**
     * Answers the callback with code and, when there is one, msg; nothing when it is null.
     */
    public static void errorCallback(int code, String msg, SDKCallback callback) {
        if (callback != null) {
            Map<String, String> result = new HashMap<>();
            if (StringVerifyUtil.isNotEmpty(msg)) {
                result.put("msg", msg);
            }
            callback.onResult(code, result);
        }
    }

    /**
     * Opens the purchase screen viewClassPath (a PurchaseView) in the SDK's screen host.
     */
    public static void openGooglePlayPurchase(Activity activity, String googleKey, String viewClassPath, PurchaseInfo purchaseInfo) {
        LogHelper.i(TAG, "openGooglePlayPurchase " + viewClassPath);
        Intent intent = new Intent(activity, SDKLoginActivity.class);
        intent.putExtra(SDKLoginActivity.IVIEW_CLASS_PATH, viewClassPath);
        intent.putExtra(PurchaseView.PURCHASEINFO, purchaseInfo);
        intent.putExtra(PurchaseView.GOOGLE_API_KEY, googleKey);
        activity.startActivity(intent);
    }
}
