/*
 * Forwards the login screen's login, register, forgot-password and activity-result actions to
 * GM99LoginManagerImpl and GM99WebViewUtil, and finishes the screen's activity on close. It holds
 * no state of its own.
 */
package com.lanrato.riversdk.gm99.login.presenter;

import android.app.Activity;
import android.content.Intent;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.gm99.login.manager.GM99LoginManagerImpl;
import com.lanrato.riversdk.gm99.utils.GM99WebViewUtil;

import java.util.Map;

/**
 * The login screen's actions. The screen shows errors itself, so logins here never reopen it.
 */
public class GM99LoginPresenterImpl {
    public static final String TAG = "GM99LoginPresenterImpl";

    public void login(Activity activity, UserType type, String account, String pwd, ResultCallback<Map<String, String>> callback) {
        // The manager delivers the outcome of the login to callback.
        GM99LoginManagerImpl.doLoginAction(activity, false, type, account, pwd, callback);
    }

    public void register(Activity activity, String account, String pwd, ResultCallback<Map<String, String>> callback) {
        GM99LoginManagerImpl.doRegisterAction(activity, account, pwd, callback);
    }

    /**
     * Closes the login screen.
     */
    public void close(Activity activity) {
        LogHelper.i(TAG, "close");
        // finish is called only when CommonUtils.isValidActivity accepts the activity, so a null
        // or invalid activity is left alone.
        if (CommonUtils.isValidActivity(activity)) {
            activity.finish();
        }
    }

    /**
     * Opens the forgot-password page.
     */
    public void showFindPwdDialog(Activity activity) {
        GM99WebViewUtil.openWebView(activity, WebViewUtil.WebType.FIND_PWD, null);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // The screen's activity has to pass its results here for GM99LoginManagerImpl to receive
        // them.
        GM99LoginManagerImpl.onActivityResult(activity, requestCode, resultCode, data);
    }
}
