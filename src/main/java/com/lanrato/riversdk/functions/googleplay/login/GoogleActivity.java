/*
 * Hosts a title-less screen that runs one Google sign-in or sign-out, chosen by the REQUEST_CODE
 * extra, and hands the outcome back to its caller through setResult before finishing. All Google
 * work goes to a GoogleLoginApi built in onCreate with the SERVER_CLIENT_ID extra, and this
 * activity registers itself as both of its connection listeners. The lifecycle drives the client:
 * onStart connects, onStop disconnects, and onDestroy disconnects and drops it. Once connected,
 * onConnected starts the requested action, and the sign-in screen's result comes back through
 * onActivityResult to the same helper.
 */
package com.lanrato.riversdk.functions.googleplay.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.FixOrientationUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.concurrent.atomic.AtomicBoolean;

public class GoogleActivity extends FragmentActivity implements GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks{

    public static final String TAG = "GoogleActivity";

    // The key of the Google serviceid passed from target activity
    public static final String SERVER_CLIENT_ID = "SERVER_CLIENT_ID";
    // The key of the google api request passed from target activity
    public static final String REQUEST_CODE = "REQUEST_CODE";
    // request types: sign in / sign out
    public static final int REQUEST_GOOGLE_SIGNIN = 80000;
    public static final int REQUEST_GOOGLE_SIGNOUT = 80001;

    /**
     * Flips to true on the first onConnected, so the requested action starts once per activity
     * instance even if onStart reconnects the client later.
     */
    private AtomicBoolean mResolveStatus;

    private GoogleLoginApi googleLoginApi = null;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        LogHelper.i(TAG, "onCreate");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        FixOrientationUtil.FixOrientionBug(this);
        super.onCreate(savedInstanceState);

        mResolveStatus = new AtomicBoolean(false);

        String serverClientId = getIntent().getStringExtra(SERVER_CLIENT_ID);
        googleLoginApi = new GoogleLoginApi();
        // If Play services are unavailable, initGoogleApi sets RESULT_ERROR and finishes the
        // activity, leaving the helper without a client so later lifecycle calls do nothing.
        googleLoginApi.initGoogleApi(this,serverClientId, this, this);
    }

    @Override
    protected void onStart()
    {
        LogHelper.i(TAG, "onStart");
        super.onStart();
        if(googleLoginApi != null) {
            googleLoginApi.connectService();
        }
    }

    @Override
    protected void onStop()
    {
        LogHelper.i(TAG, "onStop");
        super.onStop();
        if(googleLoginApi != null) {
            googleLoginApi.disConnectServices();
        }
    }

    @Override
    protected void onDestroy()
    {
        LogHelper.i(TAG, "onDestroy");
        super.onDestroy();
        if(googleLoginApi != null) {
            googleLoginApi.onDestory();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        LogHelper.i(TAG, "onActivityResult");
        super.onActivityResult(requestCode, resultCode, intent);
        if(googleLoginApi != null) {
            googleLoginApi.onActivityResult(this,requestCode,resultCode,intent);
        }
    }


    @Override
    public void onConnectionSuspended(int cause) {
        if(googleLoginApi != null) {
            // A suspension carries no ConnectionResult, so the helper takes its null branch and
            // reports a code chosen from cause alone.
            googleLoginApi.onConnectionFailed(this, cause, null);
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {//apiclient连接成功，执行谷歌登录api
        if(mResolveStatus.compareAndSet(false, true) && googleLoginApi != null)
        {
            // A missing extra defaults to sign-in; a value matching neither constant starts
            // nothing.
            int requestCode = getIntent().getIntExtra(REQUEST_CODE,REQUEST_GOOGLE_SIGNIN);
            //获取启动类型 登录 ？ 登出
            if(requestCode == REQUEST_GOOGLE_SIGNIN){//登录
                googleLoginApi.auth(this);
            }else if(requestCode == REQUEST_GOOGLE_SIGNOUT){//登出
                googleLoginApi.logout(this);
            }
        }
    }

    @Override
    //GoogleApiClient api 错误回调
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult)
    {
        LogHelper.i(TAG, "onConnectionFailed");
        if(googleLoginApi != null) {
            googleLoginApi.onConnectionFailed(this, connectionResult.getErrorCode(), connectionResult);
        }
    }


}
