package com.lanrato.riversdk.core.webveiew;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.webveiew.view.DefaultWebContentView;
import com.lanrato.riversdk.core.webveiew.view.IContentView;

/**
 * Hosts the SDK's web screen. The intent's extras are the screen's data (URL,
 * JS_METHOD_CLASS_PATH, INJECT_OBJECT_NAME, ...), shown by a DefaultWebContentView.
 * The WEBVIEW ShowViewCallback hears when the screen is shown and when it is gone.
 */
public class SDKWebViewActivity extends Activity {
    public static final String TAG = "SDKWebViewActivity";

    private IContentView mContentView;
    private ShowViewCallback mShowViewCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        DataBundle dataBundle = new DataBundle(getIntent().getExtras());

        mContentView = new DefaultWebContentView(this, dataBundle);
        setContentView(mContentView);

        // Taken once: a later page opened without a callback of its own must not answer this one's.
        mShowViewCallback = SDKCallbackInstance.getInstance().getShowViewCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW);
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW, (ShowViewCallback) null);
        if (mShowViewCallback != null) {
            mShowViewCallback.onViewShow();
        }
        // Loads the URL; an empty one finishes this screen.
        mContentView.onCreate(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mContentView.onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        mContentView.onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mContentView.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mContentView.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mContentView.onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogHelper.i(TAG, "onDestroy");
        if (mContentView != null) {
            mContentView.onDestroy(this);
        }
        if (mShowViewCallback != null) {
            mShowViewCallback.onViewDismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mContentView.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        mContentView.onBackPressed();
    }
}
