/*
 * Builds the default web content screen: it inflates a layout holding a content frame and a
 * progress bar, creates the web view, and then adds an optional extension view on top. The
 * constructor order is required. initView must run first so that progressBar and contentView exist
 * before the web view is built with the progress bar. createSDKWebView must run before
 * initExtendView, because the extension view is built with sdkWebView and attached to it. Children
 * go into the FrameLayout in the order web view, then extension view, so later views draw above
 * earlier ones.
 */
package com.lanrato.riversdk.core.webveiew.view;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.lanrato.riversdk.common.utils.ReflectUtil;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.webveiew.SDKWebView;

public class DefaultWebContentView extends IContentView {
    protected FrameLayout contentView;
    protected ProgressBar progressBar;

    public DefaultWebContentView(Activity activity, DataBundle dataBundle) {
        super(activity, dataBundle);
        initView();
        createSDKWebView();
        initExtendView();
    }

    private void initView(){
        int webviewActivityId = ResourceUtils.getLayoutId(getContext(),"r1_plat_core_view_webview_activity");
        inflate(getContext(), webviewActivityId,this);
        // These lookups can return null if the layout lacks the id, which is why later code checks
        // contentView before adding views.
        contentView = (FrameLayout) findViewById(ResourceUtils.getResourceId(getContext(),"fl_content"));
        progressBar = (ProgressBar) findViewById(ResourceUtils.getResourceId(getContext(),"pb_progress"));
    }

    @Override
    public void createSDKWebView(){
        String sdkWebViewClassPath = dataBundle.getStringData("WEBVIEW_PATH");
        if(StringVerifyUtil.isNotEmpty(sdkWebViewClassPath)){
            // The class named by WEBVIEW_PATH needs a constructor taking (Activity, ProgressBar);
            // if getObject yields null, the default SDKWebView below is used instead.
            Object object = ReflectUtil.getObject(sdkWebViewClassPath,new Class<?>[]{Activity.class,ProgressBar.class},new Object[]{getActivity(),progressBar});
            if(object != null){
                // The cast throws ClassCastException if the configured class does not extend
                // SDKWebView.
                sdkWebView = (SDKWebView) object;
            }
        }
        if(sdkWebView == null){
            sdkWebView = new SDKWebView(getActivity(),progressBar);
        }

        // Registers this view so the web view's scroll events reach onScrollDown and onScrollUp,
        // which show and hide extendView.
        sdkWebView.setWebviewScroolCallback(this);
        // Must come after sdkWebView is assigned, because initJSData does nothing while it is
        // null.
        initJSData();
        if(contentView != null){
            contentView.addView(sdkWebView);
        }
    }

    /**
     * 扩展试图的初始化
     */
    protected void initExtendView(){
        if(dataBundle != null){
            String extendViewPath = dataBundle.getStringData("EXTEND_VIEW_PATH");
            createExtendView(extendViewPath);
            if(sdkWebView != null && extendView != null){
                sdkWebView.setExtendView(extendView);
            }
        }
    }

    /**
     * 通过反射生成ExtendView
     * @param extendViewPath 路径
     */
    protected void createExtendView(String extendViewPath){
        if(StringVerifyUtil.isNotEmpty(extendViewPath)){
            // The extension class needs a constructor taking (Activity, SDKWebView), so it runs
            // after createSDKWebView has set sdkWebView.
            Object object = ReflectUtil.getObject(extendViewPath,new Class<?>[]{Activity.class,SDKWebView.class},new Object[]{getActivity(),sdkWebView});
            if(object != null){
                extendView = (IExtendView)object;
                if(contentView != null){
                    contentView.addView(extendView);
                }
            }
        }
    }

    @Override
    public void addChild(View childView){
        if(childView != null && contentView != null){
            contentView.addView(childView);
        }

    }

}
