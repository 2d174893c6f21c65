/*
 * Hosts an SDK screen chosen at run time by class name. Every lifecycle callback is passed on to
 * the screen after the activity's own super call. If no screen could be built, the activity
 * finishes and later callbacks are skipped.
 */
package com.lanrato.riversdk.core.login.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ReflectUtil;
import com.lanrato.riversdk.core.view.IView;

/**
 * Hosts one of the SDK's screens (an IView): the extra IVIEW_CLASS_PATH names its class, which is
 * built with (Activity, Bundle) = this Activity and the intent's extras. The screen gets every
 * lifecycle call, the activity results and the back key.
 */
public class SDKLoginActivity extends Activity {
    public static final String TAG = "SDKLoginActivity";
    public static final String IVIEW_CLASS_PATH = "IVIEW_CLASS_PATH";

    private IView mView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Bundle extras = getIntent().getExtras();
        String classPath = extras == null ? null : extras.getString(IVIEW_CLASS_PATH);
        // The screen gets the whole extras bundle, including IVIEW_CLASS_PATH itself.
        Object view = ReflectUtil.getObject(classPath, new Class<?>[]{Activity.class, Bundle.class}, new Object[]{this, extras});
        // instanceof is false for null too, so a failed build and a class that is not an IView
        // both end here.
        if (!(view instanceof IView)) {
            LogHelper.e(TAG, "onCreate no IView for " + classPath);
            finish();
            return;
        }
        mView = (IView) view;
        // The IView is set as the content, so it must be a View; its onCreate runs only once it is
        // attached.
        setContentView(mView);
        mView.onCreate(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // mView stays null when onCreate finished early, and this guard covers that case.
        if (mView != null) {
            mView.onStart(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mView != null) {
            mView.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mView != null) {
            mView.onPause(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mView != null) {
            mView.onStop(this);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (mView != null) {
            mView.onRestart(this);
        }
    }

    @Override
    protected void onDestroy() {
        // The activity's own teardown runs before the screen's onDestroy.
        super.onDestroy();
        if (mView != null) {
            mView.onDestroy(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mView != null) {
            mView.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // The back key goes only to the screen, which must close the activity itself; the default
        // back handling runs only when there is no screen.
        if (mView != null) {
            mView.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }
}
