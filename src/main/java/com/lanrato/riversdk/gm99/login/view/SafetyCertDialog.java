/*
 * Shows a web page inside a dialog and reports which of its two buttons was pressed. The
 * constructor inflates the layout by resource name through ResourceUtils, so the WebView and the
 * two buttons are looked up at run time. show(url) loads the page and then shows the dialog. A
 * click on either button dismisses the dialog and releases the WebView, and only then calls
 * onConfirm or onCancel on the listener.
 */
package com.lanrato.riversdk.gm99.login.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.OnBtnClickListener;
import com.lanrato.riversdk.core.view.BaseDialog;

/**
 * The privacy policy page with agree and cancel; it closes only through those two buttons.
 */
public class SafetyCertDialog extends BaseDialog implements View.OnClickListener {
    public static final String TAG = "SafetyCertDialog";
    private final OnBtnClickListener mListener;
    private final WebView mWebView;
    private final View mAgree;
    private final View mCancel;

    public SafetyCertDialog(Activity activity, OnBtnClickListener listener) {
        super(activity);
        mListener = listener;
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(activity, "a1_sdk_dialog_safety_cert"), null);
        setContentView(view);
        mWebView = (WebView) view.findViewById(ResourceUtils.getResourceId(activity, "wvPrivacy"));
        // Links of the page open inside the dialog.
        mWebView.setWebViewClient(new WebViewClient());
        mAgree = view.findViewById(ResourceUtils.getResourceId(activity, "tvPrivacyAgree"));
        mCancel = view.findViewById(ResourceUtils.getResourceId(activity, "tvPrivacyCancel"));
        mAgree.setOnClickListener(this);
        mCancel.setOnClickListener(this);
    }

    /**
     * Call this instead of the plain show(): the constructor loads no page.
     */
    public void show(String url) {
        mWebView.loadUrl(url);
        show();
    }

    @Override
    public void onClick(View v) {
        dismiss();
        mWebView.destroy();
        if (v.equals(mAgree)) {
            mListener.onConfirm();
        } else if (v.equals(mCancel)) {
            mListener.onCancel();
        }
    }
}
