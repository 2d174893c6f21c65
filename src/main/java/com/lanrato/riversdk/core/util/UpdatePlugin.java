/*
 * Posts the package name and its versionCode to the given url. When the answer says there is an
 * update, it shows a one-button dialog that opens a store link. The dialog appears only if result
 * is 1, "data" is an object, IS_UPDATE is 1 and the activity is still valid. Otherwise, including
 * on a network error, nothing is shown and the caller gets no answer.
 */
package com.lanrato.riversdk.core.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.PackageUtil;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.callback.OnBtnClickListener;
import com.lanrato.riversdk.core.firebase.view.NoticePermissionDialog;
import com.lanrato.riversdk.core.net.DoRequestUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The update check: asks the version service whether this package has a newer version than its
 * versionCode; if so, a dialog whose button opens the store page.
 */
public class UpdatePlugin {
    public static final String TAG = "UpdatePlugin";

    public static void update(final Activity activity, String url, final String dialogText, final String message, final String btnText) {
        final String packageName = activity.getPackageName();
        Map<String, String> params = new HashMap<>();
        params.put("packageName", packageName);
        // The request params are strings, so the versionCode is sent as text.
        params.put("versionCode", PackageUtil.getVersionCode(activity));
        DoRequestUtil.getInstance().doPostRequest(activity, url, params, new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject jsonObject) {
                LogHelper.i(TAG, "check version result: " + jsonObject);
                JSONObject data = jsonObject.optJSONObject("data");
                // The answer arrives after a network round trip, so the activity may have finished
                // by then. Showing a dialog on a finished activity would fail.
                if (jsonObject.optInt("result") != 1 || data == null || data.optInt("IS_UPDATE") != 1
                        || !CommonUtils.isValidActivity(activity)) {
                    return;
                }
                String storeUrl = data.optString("UPDATE_URL");
                showUpdateDialog(activity, dialogText, message, btnText,
                        StringVerifyUtil.isNotEmpty(storeUrl) ? storeUrl : "market://details?id=" + packageName);
            }

            @Override
            public void callbackError(String msg) {
                LogHelper.w(TAG, "check version error: " + msg);
            }
        });
    }

    private static void showUpdateDialog(final Activity activity, String dialogText, String message, String btnText, final String storeUrl) {
        NoticePermissionDialog.DialogParams params = new NoticePermissionDialog.DialogParams();
        params.title = dialogText;
        params.content = message;
        // comfirmText is the dialog's field name as it stands.
        params.comfirmText = btnText;
        params.onBtnClickListener = new OnBtnClickListener() {
            @Override
            public void onConfirm() {
                try {
                    // A market: link needs an app that handles it. If there is none, the exception
                    // below is caught and only logged.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl)));
                } catch (ActivityNotFoundException e) {
                    LogHelper.e(TAG, "no app opens " + storeUrl, e);
                }
            }

            @Override
            public void onCancel() {
            }
        };
        new NoticePermissionDialog(activity, params).show();
    }
}
