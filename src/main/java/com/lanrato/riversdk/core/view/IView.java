package com.lanrato.riversdk.core.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.FrameLayout;

import com.lanrato.riversdk.common.utils.CommonUtils;

/**
 * A screen of the SDK, shown by the Activity that hosts it; the host hands on its lifecycle, its
 * results and the back key. Subclasses inflate their layout into this view and use it as click
 * listener and text watcher.
 */
public abstract class IView extends FrameLayout implements View.OnClickListener, TextWatcher {
    protected Activity mActivity;
    protected Bundle mBundle;

    public IView(Activity activity) {
        this(activity, null);
    }

    public IView(Activity activity, Bundle bundle) {
        super(activity);
        mActivity = activity;
        mBundle = bundle == null ? new Bundle() : bundle;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public void onCreate(Activity activity) {
    }

    public void onStart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    /**
     * Closes the screen unless the subclass handles the key.
     */
    public void onBackPressed() {
        if (CommonUtils.isValidActivity(mActivity)) {
            mActivity.finish();
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
