/*
 * Abstract base for web content screens. It holds the web view, an optional extension view, a
 * JavaScript bridge object and an optional lifecycle presenter, each chosen through class-name
 * keys in the DataBundle and built by reflection. The constructor creates the presenter.
 * Subclasses build sdkWebView in createSDKWebView and call initJSData afterwards. Each lifecycle
 * callback goes to the presenter first and then, where the web view has a matching method, to the
 * web view. onCreate loads the bundle's URL. Scroll callbacks from the web view show the extension
 * view on scroll down and hide it on scroll up.
 */
package com.lanrato.riversdk.core.webveiew.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ReflectUtil;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.presenter.IActivityPresenter;
import com.lanrato.riversdk.core.view.IView;
import com.lanrato.riversdk.core.webveiew.SDKWebView;
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod;

/**
 * Describe:内容显示View
 */

public abstract class IContentView extends IView implements SDKWebView.WebviewScroolCallback{
    public static final String TAG = "IContentView";
    //webView
    protected SDKWebView sdkWebView;
    //显示额外View
    protected IExtendView extendView;
    protected DataBundle dataBundle;
    //JS注入对象，必须继承SDKJSMethod
    protected SDKJSMethod sdkJSMethod;
    //Activity生命周期管理类
    protected IActivityPresenter activityPresenter;

    public IContentView(Activity activity,DataBundle dataBundle){
        super(activity);
        // dataBundle is set before createActivityPresenter, which reads
        // ACTIVITY_PRESENTER_CLASS_PATH from it.
        this.dataBundle = dataBundle;
        createActivityPresenter();
    }

    protected void createActivityPresenter(){
        if(dataBundle == null){return;}
        String activityClassPath = dataBundle.getStringData("ACTIVITY_PRESENTER_CLASS_PATH");
        if(StringVerifyUtil.isNotEmpty(activityClassPath)){
            // The presenter class is built through its no-argument constructor; a null result
            // leaves activityPresenter null, and every lifecycle method skips it.
            Object object = ReflectUtil.getObject(activityClassPath);
            if(object != null){
                this.activityPresenter = (IActivityPresenter)object;
            }
        }
    }

    public abstract void createSDKWebView();

    /**
     * Exposes the configured SDKJSMethod object to page JavaScript under INJECT_OBJECT_NAME; it is
     * a no-op until sdkWebView has been created.
     */
    protected void initJSData(){
        if(sdkWebView != null && dataBundle != null){
            String jsMethodPath = dataBundle.getStringData("JS_METHOD_CLASS_PATH");
            String injectName = dataBundle.getStringData("INJECT_OBJECT_NAME");
            // Skipped when either key is empty: the bridge needs both its class and its name.
            if(StringVerifyUtil.isEmpty(jsMethodPath) || StringVerifyUtil.isEmpty(injectName)){
                return;
            }
            Object object = ReflectUtil.getObject(jsMethodPath);
            if(object != null){
                sdkJSMethod = (SDKJSMethod) object;
                // The activity and web view are given to the bridge before addJavascriptInterface,
                // so it is wired up before the page can reach it.
                sdkJSMethod.setActivity(getActivity());
                sdkJSMethod.setWebView(sdkWebView);
                sdkWebView.addJavascriptInterface(sdkJSMethod,injectName);
            }
        }
    }

    public void loadUrl(String url){
        LogHelper.i(TAG,"loadUrl url = " + url);
        // An empty URL tears down the presenter and web view through onDestroy and then closes the
        // activity, so the screen never stays open with nothing loaded.
        if(StringVerifyUtil.isEmpty(url)){
            onDestroy(getActivity());
            getActivity().finish();
            return;
        }
        if(sdkWebView != null){
            sdkWebView.load(url);
        }
    }

    public SDKWebView getSdkWebView() {
        return sdkWebView;
    }

    public IExtendView getExtendView() {
        return extendView;
    }

    public SDKJSMethod getSdkJSMethod() {
        return sdkJSMethod;
    }

    public IActivityPresenter getActivityPresenter() {
        return activityPresenter;
    }

    @Override
    public void onCreate(Activity activity){
        if(activityPresenter != null){
            activityPresenter.onCreate(activity);
        }
        if(dataBundle != null){
            // onCreate loads the page, so the web view and JS bridge must already exist, which the
            // subclass constructor ensures.
            loadUrl(dataBundle.getStringData("URL"));
        }

    }

    @Override
    public void onStart(Activity activity) {
        if(activityPresenter != null){
            activityPresenter.onStart(activity);
        }
    }

    @Override
    public void onResume(Activity activity) {
        if(activityPresenter != null){
            activityPresenter.onResume(activity);
        }
        if(sdkWebView != null){
            sdkWebView.onResume();
        }
    }

    @Override
    public void onPause(Activity activity) {
        if(activityPresenter != null){
            activityPresenter.onPause(activity);
        }
        if(sdkWebView != null){
            sdkWebView.onPause();
        }
    }

    @Override
    public void onStop(Activity activity) {
        if(activityPresenter != null){
            activityPresenter.onStop(activity);
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        if(activityPresenter != null){
            activityPresenter.onDestroy(activity);
        }
        if(sdkWebView != null){
            sdkWebView.onDestroy();
        }
    }

    @Override
    public void onRestart(Activity activity) {
        if(activityPresenter != null){
            activityPresenter.onRestart(activity);
        }

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        if(activityPresenter != null){
            activityPresenter.onActivityResult(activity,requestCode,resultCode,intent);
        }
        if(sdkWebView != null){
            sdkWebView.onActivityResult(activity,requestCode,resultCode,intent);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the web view's history; only when there is none does it finish
        // the activity, if CommonUtils reports it as valid.
        if(sdkWebView != null && sdkWebView.canGoBack()){
            sdkWebView.goBack();
        }else if(CommonUtils.isValidActivity(getActivity())){
            getActivity().finish();
        }
    }

    /**
     * Lets callers put extra views into the subclass's content container.
     */
    public abstract void addChild(View childView);

    @Override
    public void onScrollDown() {
        if(extendView != null){
            extendView.show();
        }
    }

    @Override
    public void onScrollUp() {
        if(extendView != null){
            extendView.hide();
        }
    }
}
