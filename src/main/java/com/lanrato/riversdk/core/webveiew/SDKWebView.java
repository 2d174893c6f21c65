package com.lanrato.riversdk.core.webveiew;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.webveiew.view.IExtendView;
import com.lanrato.riversdk.functions.facebook.FacebookWrapper;

/**
 * The SDK's web view: JavaScript on, page links stay inside, the progress bar shows the load.
 */
public class SDKWebView extends WebView {
    public static final String TAG = "SDKWebView";

    /**
     * Scroll direction: down = the page is dragged down towards its top, up = it moves on to
     * its lower part.
     */
    public interface WebviewScroolCallback {
        void onScrollDown();

        void onScrollUp();
    }

    protected Activity mActivity;
    protected ProgressBar mProgressBar;
    protected IExtendView mExtendView;
    private WebviewScroolCallback mScroolCallback;

    @SuppressLint("SetJavaScriptEnabled")
    public SDKWebView(Activity activity, ProgressBar progressBar) {
        super(activity);
        mActivity = activity;
        mProgressBar = progressBar;

        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);

        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // false: the link is loaded here, not handed to a browser.
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                LogHelper.i(TAG, "onPageStarted url = " + url);
                showProgress(0);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                LogHelper.i(TAG, "onPageFinished url = " + url);
                // A new page starts at its top, where the extra view belongs.
                if (mExtendView != null) {
                    mExtendView.show();
                }
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                showProgress(newProgress);
            }
        });
    }

    /**
     * Shows the bar at the given progress while loading, hides it at 100.
     */
    private void showProgress(int progress) {
        if (mProgressBar == null) {
            return;
        }
        if (progress >= 100) {
            mProgressBar.setVisibility(View.GONE);
        } else {
            mProgressBar.setVisibility(View.VISIBLE);
            mProgressBar.setProgress(progress);
        }
    }

    public void setWebviewScroolCallback(WebviewScroolCallback callback) {
        mScroolCallback = callback;
    }

    public void setExtendView(IExtendView extendView) {
        mExtendView = extendView;
    }

    public void load(String url) {
        LogHelper.i(TAG, "load url = " + url);
        showProgress(0);
        loadUrl(url);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mScroolCallback == null) {
            return;
        }
        if (t < oldt) {
            mScroolCallback.onScrollDown();
        } else if (t > oldt) {
            mScroolCallback.onScrollUp();
        }
    }

    /**
     * onResume / onPause are WebView's own; this frees the view once the screen is gone.
     */
    public void onDestroy() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        destroy();
    }

    /**
     * A page's fbShare opens Facebook's share dialog, whose result comes back here.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        FacebookWrapper.getInstance().onActivityResult(requestCode, resultCode, intent);
    }
}
