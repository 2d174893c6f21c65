/*
 * Adapts the shared FirebaseManager to GM99 as a lazily created singleton, using the inherited
 * mContext and mFirebaseDao. It shows a custom dialog that sends the user to notification
 * settings. It routes a tapped notification's Bundle, but only after the user is logged in and a
 * role is chosen, to a WebView, the browser, a Facebook share or the Facebook social screen. A
 * successful share is followed by a reward request. The push token is uploaded only when its
 * Base64 form differs from the stored one. Role values come from FloatViewManager, so that manager
 * must hold role data before routing or the social screen works.
 */
package com.lanrato.riversdk.gm99.firebase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.Base64;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.core.callback.OnBtnClickListener;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.facebook.social.FacebookSocialActivity;
import com.lanrato.riversdk.core.firebase.manager.FirebaseManager;
import com.lanrato.riversdk.core.firebase.view.NoticePermissionDialog;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.util.NotificationUtil;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.functions.facebook.FacebookWrapper;
import com.lanrato.riversdk.functions.firebase.FirebaseWrapper;
import com.lanrato.riversdk.gm99.constant.GM99URLConstant;
import com.lanrato.riversdk.gm99.floatview.FloatViewManager;
import com.lanrato.riversdk.gm99.floatview.presenter.FloatViewPresenter;
import com.lanrato.riversdk.gm99.login.dao.GM99LoginDao;
import com.lanrato.riversdk.gm99.utils.BusinessCallUtil;
import com.lanrato.riversdk.gm99.utils.FloatViewWebRequestUtil;
import com.lanrato.riversdk.gm99.utils.GM99WebViewUtil;

import org.json.JSONObject;

/**
 * FCM管理类
 *
 */
public class GM99FirebaseManager extends FirebaseManager {

    /**
     * volatile makes a thread that sees a non-null reference also see the fully constructed
     * object, which the unlocked first check in getInstance relies on.
     */
    private static volatile GM99FirebaseManager instance;

    private GM99FirebaseManager() {
    }

    public static GM99FirebaseManager getInstance() {
        // The unlocked check skips synchronization once the instance exists. The second check
        // inside the lock stops two racing threads from each creating one.
        if (null == instance) {
            synchronized (GM99FirebaseManager.class) {
                if (null == instance) {
                    instance = new GM99FirebaseManager();
                }
            }
        }
        return instance;
    }


    /**
     * 显示自定义权限弹框
     *
     * @param context
     */
    @Override
    public void showPermssionDialog(final Context context) {
        // Each text is looked up by resource name through ResourceUtils, so the named strings must
        // exist in the app's resources.
        NoticePermissionDialog.DialogParams dialogParams = new NoticePermissionDialog.DialogParams();
        dialogParams.title = context.getString(ResourceUtils.getStringId(context, "a1_sdk_notice_permission_dialog_title"));
        dialogParams.content = context.getString(ResourceUtils.getStringId(context, "a1_sdk_notice_permission_dialog_content"));
        dialogParams.comfirmText = context.getString(ResourceUtils.getStringId(context, "a1_sdk_notice_permission_dialog_btn_text"));
        NoticePermissionDialog noticePermissionDialog = new NoticePermissionDialog(context, dialogParams);
        // The listener is set on the same params object already handed to the dialog. Confirm
        // opens the system notification settings, and cancel does nothing.
        dialogParams.onBtnClickListener = new OnBtnClickListener() {

            @Override
            public void onConfirm() {
                NotificationUtil.openNotificationSettins(context);
            }

            @Override
            public void onCancel() {
            }
        };
        noticePermissionDialog.show();
    }


    /**
     * 跳转指定页面(Webview、Face社交、分享)
     *
     * @param bundle
     */
    @Override
    protected void executeRoute(Bundle bundle) {
        if (null == bundle) {
            return;
        }

        // 推送信息跳转，需要用户先判断登录角响应
        boolean isLogin = UserInformation.getInstance().getLoginStatus();
        // Routing stops here with a toast when nobody is logged in, so no destination opens from a
        // notification before login.
        if (!isLogin) {
            ToastUtil.toastByResName(mContext, "a1_toast_login_info");
            return;
        }

        // Role presence is checked through GM99LoginDao and through FloatViewManager's role data,
        // which the role values put into params come from.
        String roleId = GM99LoginDao.getInstance().getRoleId(mContext);
        // Both the stored role id and FloatViewManager's role data are required. The non-null role
        // data check also protects the repeated getRoleData() calls below.
        if (StringVerifyUtil.isEmpty(roleId) || FloatViewManager.getInstance().getRoleData() == null) {
            ToastUtil.toastByResName(mContext, "a1_toast_choose_role_info");
            return;
        }

        String functionType = bundle.getString("FUNCTION_TYPE");
        String functionOpen = bundle.getString("FUNCTION_OPEN");
        String forwardLink = bundle.getString("FORWARD_LINK");
        String jumpUrl = bundle.getString("JUMP_URL");
        Bundle params = new Bundle();
        params.putString("roleId", FloatViewManager.getInstance().getRoleData().getRoleId());
        params.putString("roleName", FloatViewManager.getInstance().getRoleData().getRoleName());
        params.putString("roleLevel", FloatViewManager.getInstance().getRoleData().getRoleLevel());
        params.putString("serverId", FloatViewManager.getInstance().getRoleData().getServerId());
        // forwardLink is the default url for the browser and WebView branches.
        params.putString("url", forwardLink);

        // An empty FUNCTION_TYPE with a JUMP_URL takes priority over every other branch. For
        // example, with FUNCTION_TYPE absent, JUMP_URL "a" and FUNCTION_OPEN set to browser, a
        // WebView opens on "a".
        if (StringVerifyUtil.isEmpty(functionType) && StringVerifyUtil.isNotEmpty(jumpUrl)) {
            params.putString("url", jumpUrl);
            openWebview((Activity) mContext, params);
            return;
        }
        // FUNCTION_TYPE is checked first (share, then social), and only then FUNCTION_OPEN
        // (browser, then WebView). If no value matches, the method returns without opening
        // anything. The share branch passes forwardLink directly rather than params.
        if (FloatViewPresenter.FB_SHARE.equals(functionType)) {
            facebookShare((Activity) mContext, FloatViewManager.getInstance().getRoleData(), forwardLink);

        } else if (FloatViewPresenter.FB_SOCIAL.equals(functionType)) {
            openFBSocialCenter((Activity) mContext);

        } else if (FloatViewPresenter.OPEN_BROWSER.equals(functionOpen)) {
            GM99WebViewUtil.openBrowser((Activity) mContext, WebViewUtil.WebType.NOTIFICATION_FUNCTION, params);

        } else if (FloatViewPresenter.OPEN_WEBVIEW.equals(functionOpen)) {
            openWebview((Activity) mContext, params);

        }
    }

    @Override
    protected void statisticNotificationClick(String serverData) {
        // All three result methods are empty, so the outcome of the click statistic has no effect.
        BusinessCallUtil.statisticNotificationClick((Activity) mContext, serverData, new ResultCallback<String>() {
            @Override
            public void onSuccess(int statusCode, String data) {
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
            }
        });
    }

    /**
     * Needs FloatViewManager role data, which is checked here again because this method is public
     * and can be called without executeRoute's checks.
     */
    public void openFBSocialCenter(Activity activity) {
        FloatViewManager floatViewManager = FloatViewManager.getInstance();
        RoleData roleData = floatViewManager.getRoleData();
        if (roleData == null) {
            ToastUtil.toastByResName(activity, "a1_toast_choose_role_info");
            return;
        }
        // The float view is hidden before FacebookSocialActivity starts.
        FloatViewManager.getInstance().hide();

        Bundle paramsBundle = new Bundle();
        paramsBundle.putString("serverId", roleData.getServerId());
        paramsBundle.putString("roleId", roleData.getRoleId());
        paramsBundle.putString("roleName", roleData.getRoleName());
        // The Facebook app id comes from the SDK config map under FACEBOOK_APP_ID. Role fields and
        // this id travel in PARAMS_BUNDLE, while the host and key travel separately in
        // REQUEST_BUNDLE.
        paramsBundle.putString("appId", SDKInformation.getInstance().getSdkConfigMap().getStringData("FACEBOOK_APP_ID"));

        Bundle requestBundle = new Bundle();
        requestBundle.putString("FBSOCIAL_APP_HOST", GM99URLConstant.MFBAPPS_HOST);
        requestBundle.putString("SECRETKEY", "YOUR_SECRET_KEY");

        Intent intent = new Intent(activity, FacebookSocialActivity.class);
        intent.putExtra("PARAMS_BUNDLE", paramsBundle);
        intent.putExtra("REQUEST_BUNDLE", requestBundle);
        activity.startActivity(intent);
    }

    /**
     * 请求 facebook share
     *
     * @param activity
     */
    public void facebookShare(final Activity activity, final RoleData roleData, String url) {

        // Title, description and picture are passed as empty strings, so the share carries content
        // only through url.
        String title = "";
        String description = "";
        String picture = "";
        FacebookWrapper.getInstance().facebookShare(activity,
                                                    picture, title, description, url, new FacebookWrapper.FBCallback<String>() {
                @Override
                public void onCancel() {
                    LogHelper.w(TAG, "requestFBShare onCancel");
                }

                @Override
                public void onFailed(int status, String errorMsg) {
                    LogHelper.w(TAG, "requestFBShare onFailed code = " + status + " msg = " + errorMsg);
                }

                @Override
                public void onSuccess(String postId) {
                    LogHelper.i(TAG, "requestFBShare onSuccess postId=" + postId);
                    // The reward request runs only after a successful share. Cancel and failure
                    // are only logged.
                    getShareReward(activity, roleData);
                }
            });

    }

    /**
     * Gets the reward after a successful share.
     *
     * @param activity
     * @param roleData
     */
    private void getShareReward(final Activity activity, final RoleData roleData) {
        // Every outcome of the reward request is only logged; nothing is shown to the user or
        // passed back.
        FloatViewWebRequestUtil.getShareReward(activity, roleData, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject data) {
                LogHelper.i(TAG, "getShareReward onSuccess statusCode=" + statusCode + " data=" + (data == null ? "null" : data.toString()));
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                LogHelper.w(TAG, "getShareReward onFailure errorMsg=" + errorMsg);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                LogHelper.e(TAG, "getShareReward onError code=" + errorCode + " msg=" + errorMsg);
            }
        });
    }


    /**
     * 通过WebView打开Url
     */
    public void openWebview(Context context, Bundle params) {
        // Both methods are empty. The callback is registered under the WEBVIEW type before the
        // page opens, so a callback exists for that type when the page shows or closes.
        ShowViewCallback showViewCallback = new ShowViewCallback() {
            @Override
            public void onViewShow() {
            }

            @Override
            public void onViewDismiss() {
            }
        };

        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW, showViewCallback);
        GM99WebViewUtil.openWebView((Activity) context, WebViewUtil.WebType.NOTIFICATION_FUNCTION, params);
    }

    @Override
    public void uploadFirebaseTokenToServer(final Activity activity, ResultCallback<String> callback) {
        // Fetches the token asynchronously and Base64-encodes its bytes in the platform default
        // charset. The result is compared with the token stored through mFirebaseDao. Only a
        // changed token is uploaded, and only then is callback handed on; an unchanged token makes
        // no request and leaves callback uncalled.
        FirebaseWrapper.getInstance().getInstanceId(activity, new FirebaseWrapper.FirebaseCallback<String>() {
            @Override
            public void onSuccess(String token) {
                String encodeToken = Base64.encode(token.getBytes());
                if (!mFirebaseDao.getFirebaseToken(mContext).equals(encodeToken)) {
                    BusinessCallUtil.uploadFirebaseTokenToServer(activity, encodeToken, callback);
                }
            }

            @Override
            public void onFailed(int code, String errorMsg) {
                // A failed token fetch is logged at debug level only, and callback is not invoked.
                LogHelper.d(TAG, errorMsg);
            }
        });
    }
}
