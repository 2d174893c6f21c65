package com.lanrato.riversdk.core.webveiew.model;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ReflectUtil;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.presenter.IJSBusinessPresenter;

/**
 * The object a page reaches as window[INJECT_OBJECT_NAME]. Each call is handed, on the UI thread,
 * to the channel's IJSBusinessPresenter, named by the JS_PRESENTER_CLASS_PATH extra of the host
 * activity's intent. Without a presenter the calls do nothing.
 */
public class SDKJSMethod {
    public static final String TAG = "SDKJSMethod";
    /** Intent extra: class path of the IJSBusinessPresenter (no-argument constructor). */
    public static final String JS_PRESENTER_CLASS_PATH = "JS_PRESENTER_CLASS_PATH";

    protected Activity mActivity;
    protected WebView mWebView;
    protected IJSBusinessPresenter mPresenter;

    public SDKJSMethod() {
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
        mPresenter = null;
        if (activity != null && activity.getIntent() != null) {
            String presenterPath = activity.getIntent().getStringExtra(JS_PRESENTER_CLASS_PATH);
            if (StringVerifyUtil.isNotEmpty(presenterPath)) {
                Object object = ReflectUtil.getObject(presenterPath);
                if (object instanceof IJSBusinessPresenter) {
                    mPresenter = (IJSBusinessPresenter) object;
                }
            }
        }
    }

    public void setWebView(WebView webView) {
        mWebView = webView;
    }

    /**
     * @param params {"callback": page function to call with {result, postId, msg}, "link": url}
     */
    @JavascriptInterface
    public void fbShare(final String params) {
        runOnUi("fbShare", new Runnable() {
            @Override
            public void run() {
                mPresenter.fbShare(mActivity, params, new IJSBusinessPresenter.BusinessCallback() {
                    @Override
                    public void onFinished(String callbackMethod, String result) {
                        callJS(callbackMethod, result);
                    }
                });
            }
        });
    }

    @JavascriptInterface
    public void openFaqInBrowser() {
        runOnUi("openFaqInBrowser", new Runnable() {
            @Override
            public void run() {
                mPresenter.openFaqInBrowser(mActivity);
            }
        });
    }

    @JavascriptInterface
    public void openChatInBrowser(final String gameId, final String serverId) {
        runOnUi("openChatInBrowser", new Runnable() {
            @Override
            public void run() {
                mPresenter.openChatInBrowser(mActivity, gameId, serverId);
            }
        });
    }

    @JavascriptInterface
    public void openVIPChatInBrowser(final String gameId, final String serverId) {
        runOnUi("openVIPChatInBrowser", new Runnable() {
            @Override
            public void run() {
                mPresenter.openVIPChatInBrowser(mActivity, gameId, serverId);
            }
        });
    }

    @JavascriptInterface
    public void openBrowserWithURL(final String url) {
        runOnUi("openBrowserWithURL", new Runnable() {
            @Override
            public void run() {
                mPresenter.openBrowserWithURL(mActivity, url);
            }
        });
    }

    /**
     * Page calls arrive on a JS thread; the work runs on the UI thread while the screen lives.
     */
    private void runOnUi(String method, final Runnable task) {
        LogHelper.i(TAG, method + " called from the page");
        if (mPresenter == null || !CommonUtils.isValidActivity(mActivity)) {
            LogHelper.w(TAG, method + " ignored: no presenter or no screen");
            return;
        }
        mActivity.runOnUiThread(task);
    }

    /**
     * Calls the page's function with params (JSON text, so the page receives an object).
     */
    protected void callJS(String callbackMethod, String params) {
        if (StringVerifyUtil.isEmpty(callbackMethod) || mWebView == null || mActivity == null) {
            return;
        }
        final String script = callbackMethod + "(" + params + ")";
        LogHelper.i(TAG, "callJS " + script);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView.evaluateJavascript(script, null);
            }
        });
    }
}
