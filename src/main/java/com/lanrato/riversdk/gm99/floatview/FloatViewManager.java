/*
 * Shows and hides the SDK's floating window, and only does so for a logged-in user. init stores
 * the activity, builds an SDKWindowManager, reads the RiverSDK.ShowFloatView meta-data flag and
 * loads the cached FunctionInfo. show and onResume then go through showFloatView, which checks the
 * display flags and function data (isShow), the activity and the overlay permission, and creates
 * the FloatView lazily on the UI thread. getFunctionList and download can replace the data or call
 * show when they finish. destroy clears the view, data, presenter and init flag, so init must run
 * again before the view can reappear.
 */
package com.lanrato.riversdk.gm99.floatview;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.OnBtnClickListener;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.floatview.IManager;
import com.lanrato.riversdk.core.floatview.SDKWindowManager;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.gm99.floatview.download.DownloadManager;
import com.lanrato.riversdk.gm99.floatview.model.FunctionInfo;
import com.lanrato.riversdk.gm99.floatview.presenter.FloatViewPresenter;
import com.lanrato.riversdk.gm99.floatview.view.FloatView;
import com.lanrato.riversdk.gm99.login.dao.GM99LoginDao;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 创建悬浮框
 */
public class FloatViewManager extends IManager {

    public static final String TAG = "FloatViewManager";

    /**
     * Declared volatile so that the double-checked locking in getInstance never hands out a
     * reference to a half-built object.
     */
    private static volatile FloatViewManager instance = null;
    //全局 activity
    private static Activity mActivity = null;

    /**
     * Static and created only when init finds it null; destroy sets it back to null, and
     * getFunctionList does nothing until the next init.
     */
    private static FloatViewPresenter mPresenter = null;
    //悬浮框
    private FloatView mFloatView = null;

    //是否显示悬浮框
    private AtomicBoolean mIsShowFloatView = new AtomicBoolean(true);
    //关闭悬浮框，直到下次启动
    private AtomicBoolean mCloseUntilNextOpen = new AtomicBoolean(false);

    //悬浮框信息
    private FunctionInfo mFunctionInfo = null;
    //是否初始化
    private AtomicBoolean mIsInit = new AtomicBoolean(false);

    //悬浮窗管理
    private SDKWindowManager mSdkWindowManager = null;
    //是否正在申请权限,申请权限期间,不管是onResume 还是 hide,show 都不应该重复申请权限
    private boolean isApplying = false;

    private FloatViewManager(){
    }

    /**
     * The unlocked check avoids synchronizing once the instance exists; the locked check stops two
     * threads that both saw null from each creating an instance.
     */
    public static FloatViewManager getInstance() {
        if (instance == null) {
            synchronized (FloatViewManager.class) {
                if (instance == null) {
                    instance = new FloatViewManager();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化  当登录成功才会初始化 参见 <pre> FloatViewManager.getInstance().init(activity);</pre>
     * @param activity
     */
    @Override
    public void init(Activity activity) {

        LogHelper.i(TAG, "init");

        // Kept in a static field: show, hide and onResume all work on whichever activity called
        // init last.
        mActivity = activity;

        mSdkWindowManager = new SDKWindowManager(mActivity);

        //presenter 可以复用
        if (mPresenter == null) {
            mPresenter = new FloatViewPresenter();
        }

        //根据配置info，决定是否显示float
        boolean isShowFloat = SDKInformation.getInstance().getMetaDataBundle().getBoolData("RiverSDK.ShowFloatView", true);
        // The meta-data default is true, so the view is allowed unless the host sets
        // RiverSDK.ShowFloatView to false; each init overwrites any earlier setIsShowFloatView
        // value.
        if (mIsShowFloatView != null) {
            mIsShowFloatView.set(isShowFloat);
        }

        //接口的缓存
        mFunctionInfo = GM99LoginDao.getInstance().getFloatViewFunInfo(activity);
        // The cached function info loaded just above may be null until getFunctionList succeeds,
        // and isShow then blocks display.
        if (mIsInit != null) {
            mIsInit.set(true);
        }
    }

    /**
     * 外部显示
     * 只有登录成功时才能调用 FloatViewManager.getInstance().show();
     */
    @Override
    public void show() {
        LogHelper.i(TAG, "show");
        if (!UserInformation.getInstance().getLoginStatus()) {//如果没有登录
            return;
        }

        // When not yet initialized, this sets the flag and runs init with the stored activity but
        // shows nothing in this call; a later show or onResume displays the view.
        if (!isInit()) {//如果没有初始
            mIsInit.set(true);
            init(mActivity);
            return;
        }

        // Passes canApply as true, so an explicit show may open the overlay-permission dialog,
        // which onResume never does.
        showFloatView(mActivity,true);
    }

    /**
     * 显示悬浮框
     * @param activity
     */
    private void showFloatView(Activity activity, boolean canApply) {
        boolean canShow = isShow();
        LogHelper.w(TAG, "showFloatView isShow = "  + canShow);
        if (canShow && CommonUtils.isValidActivity(activity)) {
            // Without overlay permission nothing is drawn. The dialog is offered only if the
            // caller allows it and no dialog is already pending, so repeated show or resume calls
            // during a request don't stack dialogs.
            if (!mSdkWindowManager.hasPermission(activity.getApplicationContext())) {
                if (canApply && (!isApplying)) {
                    //申请弹框提醒
                    applyPermission(activity);
                }
                return ;
            }
            // Creating and showing views must happen on the UI thread; createFloatView reuses an
            // existing view, so only the first pass builds one.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    createFloatView(activity);
                    mFloatView.show();
                    mFloatView.setShowing(true);
                }
            });
        }
    }

    /**
     * 权限申请弹框提醒
     */
    private void applyPermission(final Activity activity) {
        // Set before the dialog appears and cleared by either button, which blocks a second dialog
        // in the meantime.
        isApplying = true;
        String content = activity.getString(ResourceUtils.getStringId(activity.getApplicationContext(), "a1_sdk_floatview_apply_permission"));
        String cancelStr = activity.getString(ResourceUtils.getStringId(activity.getApplicationContext(), "a1_sdk_cancel_text"));
        String confirmStr = activity.getString(ResourceUtils.getStringId(activity.getApplicationContext(), "a1_sdk_confirm"));
        mSdkWindowManager.showApplyPermissionDialog(activity, content, cancelStr, confirmStr, new OnBtnClickListener() {
            @Override
            public void onConfirm() {
                isApplying = false;
                // Confirm only starts the permission request. The view appears on a later show or
                // onResume that finds the permission granted.
                mSdkWindowManager.doApplyPermission(activity.getApplicationContext());
            }

            @Override
            public void onCancel() {
                isApplying = false;
            }
        });
    }

    /**
     * 创建悬浮框
     */
    private void createFloatView(Activity activity) {
        // Builds the view once. Later calls keep the existing view, even if mFunctionInfo has
        // since been replaced.
        if (CommonUtils.isValidActivity(activity) && mFloatView == null) {
            if (mFunctionInfo != null) {
                mFloatView = new FloatView(activity, mFunctionInfo, mSdkWindowManager);
            }
        }
    }

    /**
     * 获取显示列表
     */
    public void getFunctionList(Context context) {
        if (mPresenter != null) {
            mPresenter.getFunsList(context.getApplicationContext(), new ResultCallback<FunctionInfo>() {
                @Override
                public void onSuccess(int statusCode, FunctionInfo result) {
                    // Only the first successful load (when no info was cached) triggers show;
                    // later results just replace the stored data.
                    if (mFunctionInfo == null) {
                        mFunctionInfo = result;
                        show();
                    }
                    mFunctionInfo = result;
                }

                @Override
                public void onFailure(int statusCode, String msg) {
                    LogHelper.w(TAG, "getFunctionList onFailure statusCode = " + statusCode + " msg = " + msg);
                }

                @Override
                public void onError(int statusCode, String msg) {
                    LogHelper.e(TAG, "getFunctionList onError msg = " + msg);
                }
            });
        }
    }

    /**
     * 判断悬浮框是否能显示
     * @return
     */
    private boolean isShow() {
        //是否显示
        if (!isShowFloatView()) {
            return false;
        }
        //是否关闭,直到下次重启
        if (isCloseUntilNextOpen()) {
            return false;
        }
        //是否可用
        if (mFunctionInfo == null
                || "0".equals(mFunctionInfo.getSdk_state())
                || mFunctionInfo.getFunction_lists() == null
                || mFunctionInfo.getFunction_lists().size() == 0)
        {
            // The server data turns the view off when it is missing, when sdk_state is "0", or
            // when the function list is null or empty; for example, sdk_state "1" with two
            // functions passes.
            return false;
        }
        return true;
    }

    /**
     * 外部隐藏
     * FloatViewManager.getInstance().hide();
     */
    @Override
    public void hide() {
        LogHelper.i(TAG, "hide");
        // Hides the view only if it was created; the object is kept, so a later show reuses it.
        if (mFloatView != null) {
            if (CommonUtils.isValidActivity(mActivity)) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mFloatView.hide();
                        mFloatView.setShowing(false);
                    }
                });
            }
        }
    }

    /**
     * 下载
     * @param activity
     * @param isShow 下载后，是否显示悬浮框
     */
    public void download(final Activity activity, final boolean isShow) {
        // Without function info nothing is downloaded, and neither the callback nor the optional
        // show runs.
        if (mFunctionInfo != null) {
            DownloadManager.getInstance().download(activity.getApplicationContext(), mFunctionInfo, new DownloadManager.FinishCallback() {
                @Override
                public void onFinished() {
                    LogHelper.e(TAG, "download onFinished!");
                    LogHelper.e(TAG, "download mSuccessFlag=" + DownloadManager.getInstance().isDownloadSuccess());
                    // show still applies its login, init and isShow checks before anything
                    // appears.
                    if (isShow) {
                        show();
                    }
                }
            });
        }
    }

    /**
     * 是否初始化，检查是否存在 ，防止空指针
     * @return
     */
    public boolean isInit() {
        if (mIsInit == null) {
            return false;
        }
        return mIsInit.get();
    }


    /**
     * 生命周期显示的方法
     */
    public void onResume() {
        // Same path as show but with canApply false, so coming back to the activity never opens
        // the permission dialog by itself.
        LogHelper.i(TAG, "onResume");
        if (!UserInformation.getInstance().getLoginStatus()) {//如果没有登录
            return;
        }

        if (!isInit()) {//如果没有初始
            mIsInit.set(true);
            init(mActivity);
            return;
        }

        showFloatView(mActivity,false);
    }

    /**
     * 生命周期隐藏的方法
     */
    public void onStop() {
        // Hides without destroying, so the next onResume shows the same view again.
        hide();
    }

    /**
     * 外部退出时的销毁
     * FloatViewManager.getInstance().destroy();
     */
    @Override
    public void destroy() {
        LogHelper.i(TAG, "destroy");
        // Unlike hide, these view calls run on the calling thread rather than being posted to the
        // UI thread.
        if (mFloatView != null) {
            mFloatView.hide();

            mFloatView.setShowing(false);

            mFloatView.destory();
        }
        // mRoleData is inherited from IManager.
        mRoleData = null;
        mFloatView = null;
        mFunctionInfo = null;
        mPresenter = null;
        // The display flags are not reset here, so a close-until-next-open choice outlasts destroy
        // and a later init.
        mIsInit.set(false);
    }

    //是否显示悬浮框
    public boolean isShowFloatView() {
        if (mIsShowFloatView == null) {
            return false;
        }
        return mIsShowFloatView.get();
    }

    /**
     * The next init replaces this with the meta-data value.
     */
    public void setIsShowFloatView(boolean isShowFloatView) {
        if (mIsShowFloatView != null) {
            mIsShowFloatView.set(isShowFloatView);
        }
    }

    //关闭悬浮框，直到下次启动
    public boolean isCloseUntilNextOpen() {
        if (mCloseUntilNextOpen == null) {
            return false;
        }
        return mCloseUntilNextOpen.get();
    }

    /**
     * isShow checks this before the function data, and nothing in this class clears it, so a close
     * holds for the life of the process unless it is set back to false.
     */
    public void setCloseUntilNextOpen(boolean closeUntilNextOpen) {
        if (mCloseUntilNextOpen != null) {
            mCloseUntilNextOpen.set(closeUntilNextOpen);
        }
    }
}
