/*
 * Wraps a GoogleApiClient for one host activity and turns sign-in, sign-out and connection
 * outcomes into an activity result followed by finish. Callers first call initGoogleApi, which
 * builds the client only when Play services are available, then connectService; the caller's
 * connection callback then invokes auth or logout. auth launches the sign-in screen, and its
 * result must be fed back through onActivityResult, which yields authCode and idToken extras with
 * RESULT_SUCCESS, or code and msg extras with RESULT_FAILED. auth, logout, connectService and
 * disConnectServices return quietly when the client is null, which is also the state after
 * onDestory.
 */
package com.lanrato.riversdk.functions.googleplay.login;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;

import java.util.concurrent.atomic.AtomicBoolean;

public class GoogleLoginApi {

    public static final String TAG = "GoogleLoginApi";

    public static final int REQ_CONNECT_SERVICE = 55332;

    /** 启动获取AUTHCODE的activity请求码 */
    public static final int RC_GET_AUTH_CODE = 9003;

    /** 获取servercode失败 */
    public static final int RESULT_FAILED = 30002;
    /** 获取servercode登录成功 */
    public static final int RESULT_SUCCESS = 30003;
    /** 获取servercode异常 */
    public static final int RESULT_ERROR = 30004;

    private GoogleApiClient mGoogleApiClient;

    private AtomicBoolean mResolveStatus;

    /**
     * Set when the sign-in screen is launched and cleared only in handleActivityResultByLogin, so
     * auth ignores calls while a screen is pending.
     */
    private boolean isRequesting = false;

    /**
     * 用于判断google组件是否可用
     */
    public boolean isGooglePlayServicesAvailable(FragmentActivity activity) {

        // Any status other than SUCCESS, including ones the user could resolve by updating Play
        // services, counts as unavailable here.
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS) {
            return false;
        }
        return true;
    }


    //初始化谷歌api参数，主要是初始化signInOption,包括获取authCode、idToken,获取用户邮箱地址等
    public void initGoogleApi(FragmentActivity activity, String serverClientId, GoogleApiClient.ConnectionCallbacks connectionCallbacks,
                              GoogleApiClient.OnConnectionFailedListener failedListener)
    {
        if(!isGooglePlayServicesAvailable(activity))
        {
            // RESULT_ERROR carries no extras; mGoogleApiClient stays null, so later connect, auth
            // and logout calls return without effect.
            activity.setResult(RESULT_ERROR);
            activity.finish();
            return;
        }
        LogHelper.d(TAG, "initGoogleApi serverClientId = " + serverClientId);

        //构造signInOption
        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestServerAuthCode(serverClientId)
                .requestIdToken(serverClientId)
                .requestScopes(new Scope(Scopes.PROFILE))
                .requestEmail()
                .build();
        //构造mGoogleApiClient
        mGoogleApiClient = new GoogleApiClient.Builder(activity)
                .addConnectionCallbacks(connectionCallbacks)
                .addOnConnectionFailedListener(failedListener)
                .addApi(Auth.GOOGLE_SIGN_IN_API, signInOptions)
                .build();
    }

    //执行谷歌登录，拉起登录的activity
    public void auth(FragmentActivity activity)
    {
        //执行登录
        //用isRequesting来避免重复拉起网页
        if (isRequesting) {
            return;
        }
        if(null == mGoogleApiClient) {
            return;
        }
        // When the client is not yet connected the call is dropped, not queued; nothing starts
        // until a later call finds it connected.
        if (mGoogleApiClient.isConnected()) {
            isRequesting = true;
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
            // The result arrives in the host's onActivityResult under RC_GET_AUTH_CODE and must be
            // forwarded to this class's onActivityResult.
            activity.startActivityForResult(signInIntent, RC_GET_AUTH_CODE);
        }
    }

    //执行登出api，登出成功后返回状态到intent
    public void logout(final FragmentActivity activity)
    {
        LogHelper.d(TAG, "logout");
        if(null == mGoogleApiClient) {
            return;
        }
        if (mGoogleApiClient.isConnected()) {
            // signOut completes asynchronously, and the activity stays open until the callback
            // sets the result and finishes it. If the client is not connected, nothing is reported
            // and the activity also stays open.
            Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(Status status) {
                    handleLogoutResult(activity, status);
                }
            });
        }
    }

    private void handleLogoutResult(FragmentActivity activity, Status status)
    {
        // A successful sign-out returns RESULT_SUCCESS with code and msg extras, a failed one
        // returns RESULT_FAILED with the same extras, and a null status returns RESULT_ERROR
        // without extras; all three paths finish the activity.
        if (status != null) {
            if (status.isSuccess()) {//登出成功
                String code = String.valueOf(status.getStatusCode());
                // An empty status message falls back to the library's text for the status code.
                String msg = TextUtils.isEmpty(status.getStatusMessage())
                        ? CommonStatusCodes.getStatusCodeString(status.getStatusCode()) : status.getStatusMessage();
                Intent intent = new Intent();
                intent.putExtra("code", code);
                intent.putExtra("msg", msg);
                activity.setResult(RESULT_SUCCESS, intent);
            } else {//登出失败
                Intent intent = new Intent();
                int statusCode = status.getStatusCode();
                intent.putExtra("code", String.valueOf(statusCode));
                intent.putExtra("msg", TextUtils.isEmpty(status.getStatusMessage())
                        ? CommonStatusCodes.getStatusCodeString(statusCode) : status.getStatusMessage());
                activity.setResult(RESULT_FAILED, intent);
            }
        } else {
            activity.setResult(RESULT_ERROR);
        }

        activity.finish();
    }

    //连接GoogleApiClient
    public void connectService()
    {
        if(null == mGoogleApiClient) {
            return;
        }
        // Skipping when already connected or connecting avoids a second connect while one is in
        // progress.
        if(!mGoogleApiClient.isConnected() && !mGoogleApiClient.isConnecting()) {
            mGoogleApiClient.connect();
        }
    }

    //断开与GoogleApiClient的连接
    public void disConnectServices()
    {
        if(null == mGoogleApiClient) {
            return;
        }
        if(mGoogleApiClient.isConnected() || mGoogleApiClient.isConnecting()) {
            mGoogleApiClient.disconnect();
        }
    }

    //断开连接并且置空
    public void onDestory()
    {
        disConnectServices();
        // Nulling the client makes later connectService, auth and logout calls return at once.
        mGoogleApiClient = null;
    }

    public void onActivityResult(FragmentActivity activity, int requestCode, int resultCode, Intent intent)
    {
        // Results for other request codes are ignored here.
        if(requestCode == GoogleLoginApi.RC_GET_AUTH_CODE ) {
            this.handleActivityResultByLogin(activity, requestCode, resultCode, intent);
        }
    }

    private void handleActivityResultByLogin(FragmentActivity activity, int requestCode, int resultCode,
                                             Intent intent)
    {
        // Cleared before any check, so a failed or cancelled attempt does not block the next auth
        // call.
        isRequesting = false;
        // A null intent is reported as RESULT_ERROR without extras.
        if(null == intent) {
            LogHelper.w(TAG,"handleActivityResultByLogin intent data is null!");
            activity.setResult(RESULT_ERROR);
            activity.finish();
            return;
        }

        GoogleSignInResult googleResult = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);
        if(null == googleResult) {
            LogHelper.w(TAG,"handleActivityResultByLogin GoogleSignInResult is null!");
            activity.setResult(RESULT_ERROR);
            activity.finish();
            return;
        }
        LogHelper.i(TAG, "handleActivityResultByLogin GoogleSignInResult isSuccess = " + googleResult.isSuccess() +
                "status = " + (googleResult.getStatus()  == null ? "" : googleResult.getStatus().toString())
                + " signInAccount = " + googleResult.getSignInAccount());
        if(googleResult.isSuccess()) {
            handleAuthSuccess(activity, googleResult);
        } else {
            handleAuthFail(activity, googleResult.getStatus());
        }
    }

    private void handleAuthSuccess(Activity activity, GoogleSignInResult googleResult)
    {
        GoogleSignInAccount signInAccount = googleResult.getSignInAccount();
        // Either value may be empty; the logs record only whether each was received, never the
        // value itself. Both are returned as extras under the keys authCode and idToken.
        String authCode = signInAccount.getServerAuthCode();
        String idToken = signInAccount.getIdToken();
        LogHelper.d(TAG, "onActivityResult authCode received:" + !TextUtils.isEmpty(authCode));
        LogHelper.d(TAG, "onActivityResult idToken received:" + !TextUtils.isEmpty(idToken));
        Intent intent = new Intent();
        intent.putExtra("authCode", authCode);
        intent.putExtra("idToken",idToken);
        activity.setResult(RESULT_SUCCESS, intent);
        activity.finish();
    }

    private void handleAuthFail(Activity activity, Status status)
    {
        // With no status, code 80002 is used both for the code extra and for the message lookup.
        int statusCode;
        if(null == status) {
            statusCode = 80002;
        } else {
            statusCode = status.getStatusCode();
        }
        Intent intent = new Intent();
        intent.putExtra("code", String.valueOf(statusCode));
        String msg;
        // A null status counts as an empty message, so msg comes from the library text for
        // statusCode; otherwise a non-empty status message is used as is.
        if(TextUtils.isEmpty(null == status ? "" : status.getStatusMessage())) {
            msg = CommonStatusCodes.getStatusCodeString(statusCode);
        } else {
            msg = status.getStatusMessage();
        }
        LogHelper.i(TAG, "handleAuthFail msg = " + msg);
        if(null != status) {
            LogHelper.i(TAG, "status getResolution:" + status.getResolution() + " getStatusCode=" + status.getStatusCode() + " getStatus=" + status.getStatus() + " msg = " + status.getStatusMessage());
        }
        // Library texts containing "unknown status code" are swapped for the app string resource
        // named r1_gp_login_fail, which ResourceUtils resolves by name.
        if(msg.contains("unknown "+ "status code")) {
            msg = activity.getString(ResourceUtils.getStringId(activity, "r1_gp_login_fail"));
        }
        intent.putExtra("msg", msg);
        activity.setResult(RESULT_FAILED, intent);
        activity.finish();
    }

    //连接失败
    public void onConnectionFailed(FragmentActivity activity, int cause, ConnectionResult connectionResult)
    {
        LogHelper.d(TAG, "onConnectionFailed result:" + (connectionResult == null ? "" : connectionResult.toString()));
        // A null result, as passed by GoogleActivity.onConnectionSuspended, takes a cause-only
        // path: CAUSE_NETWORK_LOST maps to code 10001 and any other cause maps to 80006, and no
        // msg extra is added.
        if(null == connectionResult) {
            int code;
            if(cause == GoogleApiClient.ConnectionCallbacks.CAUSE_NETWORK_LOST) {
                code = 10001;
            } else {
                code = 80006;
            }
            Intent intent = new Intent();
            intent.putExtra("code", String.valueOf(code));
            activity.setResult(RESULT_FAILED, intent);
            activity.finish();
        } else {
            handleConnectFail(activity, connectionResult);
        }
    }

    private void handleConnectFail(Activity activity, ConnectionResult connectionResult)
    {
        Intent intent = new Intent();
        // The error message from ConnectionResult is copied unchanged, and the code extra is its
        // error code as a string.
        intent.putExtra("msg", connectionResult.getErrorMessage());
        intent.putExtra("code", String.valueOf(connectionResult.getErrorCode()));
        activity.setResult(RESULT_FAILED, intent);
        activity.finish();
    }


}
