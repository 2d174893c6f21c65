package com.lanrato.riversdk.core.webveiew.view;

import android.app.Activity;
import android.widget.FrameLayout;

import com.lanrato.riversdk.core.webveiew.SDKWebView;

/**
 * An extra view drawn over the page (named by EXTEND_VIEW_PATH). It is shown when the page is
 * dragged down towards its top and hidden when it is read further down.
 */
public abstract class IExtendView extends FrameLayout {
    protected Activity mActivity;
    protected SDKWebView mSdkWebView;

    public IExtendView(Activity activity, SDKWebView sdkWebView) {
        super(activity);
        mActivity = activity;
        mSdkWebView = sdkWebView;
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
