/*
 * Handles the float-view menu: fetching it, reacting to taps on its items, and opening the pages
 * they point to. getFunsList requests the menu JSON, parses it with Gson into a FunctionInfo,
 * keeps at most five items, caches the entry URL and the whole object through GM99LoginDao, then
 * hands it to the caller. onClick checks login and the role stored in the FloatViewManager
 * singleton, clears and reports the item's red point, sends click statistics, then dispatches to a
 * Facebook share, the Facebook social screen, or a browser or webview page that is given the role
 * fields. Webview pages register a callback that hides the float view while the page is shown and
 * shows it again on dismiss.
 */
package com.lanrato.riversdk.gm99.floatview.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.facebook.social.FacebookSocialActivity;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.functions.facebook.FacebookWrapper;
import com.lanrato.riversdk.gm99.floatview.FloatViewManager;
import com.lanrato.riversdk.gm99.floatview.model.FunctionInfo;
import com.lanrato.riversdk.gm99.floatview.model.MenuFunctionInfo;
import com.lanrato.riversdk.gm99.login.dao.GM99LoginDao;
import com.lanrato.riversdk.gm99.utils.FloatViewWebRequestUtil;
import com.lanrato.riversdk.gm99.utils.GM99WebViewUtil;
import com.google.gson.Gson;

import java.util.List;

import org.json.JSONObject;

/**
 * 浮层逻辑处理类
 *
 */

public class FloatViewPresenter {

    public static final String TAG = "FloatViewPresenter";

    //Facebook分享
    public static final String FB_SHARE = "fb_share";

    //FB的个人中心
    public static final String FB_SOCIAL = "fb_social";

    //打开浮层
    public static final String OPEN_WINDOW = "open_window";
    public static final String OPEN_WINDOW_STR = "打开浮层";

    //隐藏浮层
    public static final String HIDE_WINDOW = "hide_window";
    public static final String HIDE_WINDOW_STR = "隐藏浮层";

    //webview 方式打开指定URL
    public static final String OPEN_WEBVIEW = "webview";

    //使用浮览器打开指定URL
    public static final String OPEN_BROWSER = "browser";

    /**
     * Limit applied by handleFunctionInfo: a fetched list of 8 items keeps only indices 0 to 4.
     */
    public static final int SHOW_MENU_ITEM_NUM = 5;

    //item点击处理
    public boolean onClick(Activity activity, FunctionInfo functionInfo, MenuFunctionInfo menuInfo) {
        // Returns false when the tap is refused: not logged in, no menu item, or no role chosen
        // yet, the first two failures also showing a toast except for the null item. Otherwise it
        // returns true, even when FUNCTION_OPEN matches neither browser nor webview and nothing
        // opens.
        LogHelper.i(TAG, "onClick functionInfo = " + (functionInfo == null ? "null" : functionInfo.toString()));
        if(!UserInformation.getInstance().getLoginStatus()) {
            ToastUtil.toastByResName(activity,"a1_toast_login_info");
            return false;
        }
        if (menuInfo == null)
            return false;

        // The role check comes before the red-point update and statistics, so a refused tap leaves
        // the red point set and reports nothing.
        if(FloatViewManager.getInstance().getRoleData() == null) {
            ToastUtil.toastByResName(activity,"a1_toast_choose_role_info");
            return false;
        }

        updateRedPointState(activity, functionInfo, menuInfo);
        // Description "1" records the tap itself; statisticClick drops it when FUNCTION_TYPE is
        // empty.
        statisticClick(activity, "1" ,menuInfo.getFUNCTION_NAME(), menuInfo.getFUNCTION_TYPE());

        //如果是 FB 分享，获取分享奖励
        if (FB_SHARE.equals(menuInfo.getFUNCTION_TYPE())) {
            // Share taps send a second report with description "3" and type "1" right away;
            // facebookShare sends type "2" only after the share succeeds.
            facebookShare(activity, menuInfo, FloatViewManager.getInstance().getRoleData(), menuInfo.getFORWARD_LINK());
            statisticClick(activity, "3", "", "1");
            return true;
        }
        else if (FB_SOCIAL.equals(menuInfo.getFUNCTION_TYPE())) {
            // openFBSocialCenter repeats the role check because it is public and can be called
            // without going through onClick.
            openFBSocialCenter(activity);
            return true;
        }

        //其它的功能页面进入
        Bundle bundle = new Bundle();
        bundle.putString("url", menuInfo.getFORWARD_LINK());
        bundle.putString("roleId", FloatViewManager.getInstance().getRoleData().getRoleId());
        bundle.putString("roleName", FloatViewManager.getInstance().getRoleData().getRoleName());
        bundle.putString("roleLevel", FloatViewManager.getInstance().getRoleData().getRoleLevel());
        bundle.putString("serverId", FloatViewManager.getInstance().getRoleData().getServerId());
        // A FUNCTION_OPEN of null or any other value opens nothing.
        if (OPEN_BROWSER.equals(menuInfo.getFUNCTION_OPEN())) {
            openBrowser(activity, bundle);
        } else if (OPEN_WEBVIEW.equals(menuInfo.getFUNCTION_OPEN())) {
            openWebview(activity, bundle);
        }
        return true;
    }

    /**
     * Returns the first item whose FUNCTION_NAME equals tag, or null for a null or empty list, an
     * empty tag, or no match.
     */
    private MenuFunctionInfo getMenuInfoByTag(FunctionInfo functionInfo, String tag) {
        if (functionInfo == null || functionInfo.getFunction_lists() == null ||
                functionInfo.getFunction_lists().size() == 0 || StringVerifyUtil.isEmpty(tag))
            return null;

        int len = functionInfo.getFunction_lists().size();
        for (int i = 0; i < len; i++) {
            MenuFunctionInfo tmpInfo = functionInfo.getFunction_lists().get(i);
            if (tag.equals(tmpInfo.getFUNCTION_NAME())) {
                return tmpInfo;
            }
        }
        return null;
    }

    private void updateRedPointState(Activity activity, FunctionInfo functionInfo, MenuFunctionInfo menuInfo) {
        //先更新这一项的状态为已读
        if (menuInfo != null && "1".equals(menuInfo.getHAS_RED_POINT())) {
            menuInfo.setHAS_RED_POINT("0");
            setUnreadState(activity, menuInfo.getFUNCTION_CONFIG_ID());
            updateFunctionInfo(activity, functionInfo);
        }
    }

    /**
     * Overwrites the same cached FunctionInfo that getFunsList stores after a fetch.
     */
    private void updateFunctionInfo(Activity activity, FunctionInfo functionInfo) {
        //更新数据
        GM99LoginDao.getInstance().setFloatViewFunInfo(activity, functionInfo);
    }

    //开启浮览器
    public void openBrowser(Activity activity, Bundle params) {
        LogHelper.i(TAG, "openBrowser");
        GM99WebViewUtil.openBrowser(activity, WebViewUtil.WebType.FLOATVIEW_MENU, params);
    }

    //打开webview页面
    public void openWebview(Activity activity, Bundle params) {
        // Registered under the WEBVIEW slot before the page opens, so the float view hides when
        // the page shows and reappears when it is dismissed.
        ShowViewCallback showViewCallback = new ShowViewCallback() {
            @Override
            public void onViewShow() {
                FloatViewManager.getInstance().hide();
            }

            @Override
            public void onViewDismiss() {
                FloatViewManager.getInstance().show();
            }
        };
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW, showViewCallback);
        GM99WebViewUtil.openWebView(activity, WebViewUtil.WebType.FLOATVIEW_MENU, params);
    }

    //根据网页的 type 类型打开webview页面
    public void openWebView(Activity activity, WebViewUtil.WebType webType, Bundle params) {
        // Same as openWebview, except the caller picks the page type instead of FLOATVIEW_MENU.
        ShowViewCallback showViewCallback = new ShowViewCallback() {
            @Override
            public void onViewShow() {
                FloatViewManager.getInstance().hide();
            }

            @Override
            public void onViewDismiss() {
                FloatViewManager.getInstance().show();
            }
        };
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW, showViewCallback);
        GM99WebViewUtil.openWebView(activity, webType, params);
    }

    //打开FB社交中心
    public void openFBSocialCenter(Activity activity) {
        FloatViewManager floatViewManager = FloatViewManager.getInstance();
        RoleData roleData = floatViewManager.getRoleData();
        if (roleData == null) {
            ToastUtil.toastByResName(activity,"a1_toast_choose_role_info");
            return;
        }

        // Hides the float view before starting the social screen; nothing in this method shows it
        // again.
        floatViewManager.hide();

        Bundle params = new Bundle();
        params.putString("serverId", roleData.getServerId());
        params.putString("roleId", roleData.getRoleId());
        params.putString("roleName", roleData.getRoleName());
        // The Facebook app id comes from the SDK config map under key FACEBOOK_APP_ID.
        params.putString("appId", SDKInformation.getInstance().getSdkConfigMap().getStringData("FACEBOOK_APP_ID"));

        Bundle bundle = new Bundle();
        bundle.putString("FBSOCIAL_APP_HOST", "https://fbapps.example/");
        bundle.putString("SECRETKEY", "YOUR_SECRET_KEY");
        // The activity receives role data and the app id in PARAMS_BUNDLE, and the host and key in
        // REQUEST_BUNDLE.
        Intent intent = new Intent(activity, FacebookSocialActivity.class);
        intent.putExtra("PARAMS_BUNDLE", params);
        intent.putExtra("REQUEST_BUNDLE", bundle);
        activity.startActivity(intent);
    }

    public void setUnreadState(Activity activity, String configId) {
        LogHelper.w(TAG, "setUnreadState configId=" + configId);

        // An empty config id sends no request.
        if (StringVerifyUtil.isEmpty(configId))
            return;

        FloatViewWebRequestUtil.setUnreadState(activity, configId);
    }

    /**
     * 功能按钮点击统计数据提交
     *
     * @param activity
     * @param description  统计附加信息
     * @param functionName 功能名称
     * @param functionType 功能类型，为空时不提交
     */
    public void statisticClick(Activity activity, String description, String functionName, String functionType) {
        LogHelper.w(TAG, "statisticClick ext=" + description +
                " function_name=" + functionName + " functionType=" + functionType);

        // An empty function type sends no report, so callers pass a non-empty type whenever the
        // tap must be counted.
        if (StringVerifyUtil.isEmpty(functionType))
            return;

        FloatViewWebRequestUtil.reportClick(activity, description, functionName, functionType);
    }

    public void getFunsList(Context context, ResultCallback<FunctionInfo> callback) {
        // Results come back through the callback: onSuccess with code 1 and a parsed FunctionInfo,
        // onError for parse or caching exceptions, and onFailure or onError passed through from
        // the request.
        FloatViewWebRequestUtil.getFunctionList(context, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject jsonObject) {
                LogHelper.i(TAG, "getFunsList onSuccess statusCode = " + statusCode +
                        " jsonObject = " + (jsonObject == null ? "null" : jsonObject.toString()));

                // 使用Gson解析数据
                Gson gson = new Gson();
                try {
                    // A null jsonObject throws here and reaches the catch, becoming onError with
                    // code 0.
                    FunctionInfo functionInfo = gson.fromJson(jsonObject.toString(), FunctionInfo.class);

                    // If Gson yields null, no callback method runs at all.
                    if (functionInfo != null) {
                        // Trimming happens before caching, so both the cache and the caller see at
                        // most SHOW_MENU_ITEM_NUM items.
                        handleFunctionInfo(functionInfo);

                        //更新FloatViewWebURL
                        GM99LoginDao.getInstance().setWebFloatViewUrl(context, functionInfo.getSdk_url());

                        //更新功能列表缓存
                        GM99LoginDao.getInstance().setFloatViewFunInfo(context, functionInfo);
                        // An exception thrown inside the caller's onSuccess is also caught below
                        // and followed by onError.
                        callback.onSuccess(1, functionInfo);
                    }
                } catch (Exception e) {
                    callback.onError(0, e.toString());
                }
            }

            @Override
            public void onFailure(int statusCode, String error) {
                LogHelper.w(TAG, "getFunsList onFailure statusCode = " + statusCode + " error msg = " + error);
                callback.onFailure(statusCode, error);
            }

            @Override
            public void onError(int code, String error) {
                LogHelper.e(TAG, "getFunsList onError code=" + code + " msg = " + error);
                callback.onError(code, error);
            }
        });
    }

    private void handleFunctionInfo(FunctionInfo functionInfo) {
        //只保留功能列表的前5项
        if (functionInfo != null) {
            List<MenuFunctionInfo> menuFunctionInfoList = functionInfo.getFunction_lists();
            if (menuFunctionInfoList != null && menuFunctionInfoList.size() > SHOW_MENU_ITEM_NUM) {
                // The list is cleared in place through a subList view; with 7 items, indices 5 and
                // 6 are removed from the object that is then cached.
                menuFunctionInfoList.subList(SHOW_MENU_ITEM_NUM, menuFunctionInfoList.size()).clear();
            }
        }
    }

    public boolean getLogoRedPointState(FunctionInfo functionInfo) {
        // Returns true as soon as any item has HAS_RED_POINT "1", and false for a null or empty
        // list.
        if (functionInfo == null || functionInfo.getFunction_lists() == null ||
                functionInfo.getFunction_lists().size() == 0)
            return false;

        int len = functionInfo.getFunction_lists().size();
        for (int i = 0; i < len; i++) {
            if ("1".equals(functionInfo.getFunction_lists().get(i).getHAS_RED_POINT()))
                return true;
        }
        return false;
    }

    public void facebookShare(
            final Activity activity,
            final MenuFunctionInfo menuFunctionInfo,
            final RoleData roleData,
            String link
    ) {
        // Only the link is passed; the three preceding text arguments are empty strings.
        FacebookWrapper.getInstance().facebookShare(activity, "", "", "", link, new FacebookWrapper.FBCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogHelper.i(TAG, "requestFBShare onSuccess postId=" + result);
                // The reward request and the description "3", type "2" report happen only on
                // success; failure and cancel are just logged.
                getShareReward(activity, menuFunctionInfo, roleData);
                //提交分享统计数据
                statisticClick(activity, "3", "", "2");
            }

            @Override
            public void onFailed(int error, String msg) {
                LogHelper.w(TAG, "requestFBShare onFailed code = " + error + " msg = " + msg);
            }

            @Override
            public void onCancel() {
                LogHelper.w(TAG, "requestFBShare onCancel");
            }
        });
    }

    private void getShareReward(
            final Activity activity,
            final MenuFunctionInfo menuInfo,
            final RoleData roleData) {
        // The reward response is only logged, with no toast or state change.
        FloatViewWebRequestUtil.getShareReward(activity, roleData, new ResultCallback<JSONObject>() {

            @Override
            public void onSuccess(int statusCode, JSONObject jsonObject) {
                LogHelper.i(TAG, "getShareReward onSuccess statusCode=" + statusCode + " data=" +
                        (jsonObject == null ? "null" : jsonObject.toString()));
            }

            @Override
            public void onFailure(int statusCode, String error) {
                LogHelper.w(TAG, "getShareReward onFailure errorMsg=" + error);
            }

            @Override
            public void onError(int code, String error) {
                LogHelper.e(TAG, "getShareReward onError code=" + code + " msg=" + error);
            }
        });
    }
}
