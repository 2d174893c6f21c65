/*
 * Sends one resupply payment request on the SDK executor and retries it until it succeeds or
 * MAX_RESUPPLY_TIME attempts have failed. execute stores the activity, queue manager and callback,
 * then runTask submits a Runnable. That Runnable marks the task running, counts the attempt on
 * both the task and its ResupplyPurchaseInfo, and calls doRequest to post. On success the saved
 * file is deleted and the task is removed from the queue. On failure the task is either re-queued
 * and resubmitted, or, after the last attempt, saved to a file and removed. Either way the
 * caller's ResupplyCallback is notified. destory nulls the state, after which the getters return
 * defaults.
 */
package com.lanrato.riversdk.core.resupply.model;

import android.app.Activity;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.executors.SDKExecutorService;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.core.resupply.callback.ResupplyCallback;
import com.lanrato.riversdk.core.resupply.manager.QueueManager;
import com.lanrato.riversdk.core.resupply.util.PurchaseFileUtils;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class ResupplyTask {

    public static final String TAG = "ResupplyTask";
    /**
     * 任务重试次数
     */
    public static final int MAX_RESUPPLY_TIME = 3;

    public static final int REINGAME = 1;

    /**
     * Selects the flag passed to doPostRequest as isPurchase. REINGAME makes that flag false.
     */
    public static final int PURCHASE = 2;

    private AtomicInteger mSupplyTimes = new AtomicInteger(0);

    private AtomicBoolean mIsRunning = new AtomicBoolean(false);

    private AtomicBoolean mIsSuccess = new AtomicBoolean(false);

    private Activity mActivity;

    private int mRunPos = PURCHASE;

    /**
     * Built once on the first run and reused by every retry, so each retry resubmits the same
     * Runnable.
     */
    private Runnable mTask = null;

    private ResupplyCallback<JSONObject> mCallback;

    private ResupplyPurchaseInfo mPurchaseInfo;

    private QueueManager mQueueManager = null;


    public ResupplyTask(int runPosition, ResupplyPurchaseInfo purchaseInfo) {
        this.mRunPos = runPosition;
        this.mPurchaseInfo = purchaseInfo;
    }

    public void execute(Activity activity,QueueManager queueManager) {
        execute(activity,queueManager,null);
    }
    /**
     * 执行任务
     *
     * @param activity     上下文对象
     * @param queueManager 队列管理
     * @param callback     callback回调
     */
    public void execute(Activity activity, QueueManager queueManager, ResupplyCallback<JSONObject> callback) {
        // An invalid activity or a missing queue manager means nothing runs and the callback is
        // never called.
        if (!CommonUtils.isValidActivity(activity) || queueManager == null) {
            return;
        }

        LogHelper.i(TAG, "execute task isSuccess = " + isSuccess() + " times = " + getSupplyTimes());
        this.mActivity = activity;
        this.mCallback = callback;
        this.mQueueManager = queueManager;
        runTask();
    }


    private void runTask() {
        if (mTask == null) {
            mTask = new Runnable() {
                @Override
                public void run() {
                    // Each counter is null-checked because destory may already have cleared it.
                    if (mIsRunning != null) {
                        mIsRunning.set(true);
                    }

                    if (mSupplyTimes != null) {
                        mSupplyTimes.getAndIncrement();
                    }

                    if (mPurchaseInfo != null) {
                        mPurchaseInfo.setRetry();
                    }

                    doRequest();
                }
            };
        }
        SDKExecutorService.getInstance().execute(mTask);
    }


    private void doRequest() {
        // With no info, URL or fields, nothing is posted and neither after-step runs, so no
        // callback fires.
        if (mPurchaseInfo == null || !StringVerifyUtil.isNotEmpty(mPurchaseInfo.getUrl()) || mPurchaseInfo.getPurchaseRequestEntity() == null) {
            return;
        }

        boolean isPurchase = getRunPosition() == PURCHASE;

        NetCallback<JSONObject> purchaseCallback = new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                if (mIsSuccess != null) {
                    mIsSuccess.set(true);
                }

                if (mIsRunning != null) {
                    mIsRunning.set(false);
                }

                LogHelper.d(TAG, "doRequest callbackSuccess result = " + (result == null ? "" : result.toString()));
                afterExecuteSuccess(result);
            }

            @Override
            public void callbackError(String error) {
                if (mIsSuccess != null) {
                    mIsSuccess.set(false);
                }

                if (mIsRunning != null) {
                    mIsRunning.set(false);
                }

                LogHelper.d(TAG, "doRequest callbackError error = " + error);
                afterExecuteFailure(error);
            }
        };
        // Overwrites "retry" in the shared map each attempt. Example: the counter goes 0→1 before
        // the first post, so that post sends retry=1 and the third sends retry=3.
        mPurchaseInfo.getPurchaseRequestEntity().put("retry", mPurchaseInfo.getRetryTime() + "");
        DoRequestUtil.getInstance().doPostRequest(mActivity, mPurchaseInfo.getUrl(),
                mPurchaseInfo.getPurchaseRequestEntity(), isPurchase, purchaseCallback);
    }

    private void loop() {
        if (getRunPosition() == REINGAME && mQueueManager != null && mQueueManager.getQueueSize() > 0) {
            execute(mActivity, mQueueManager);
        } else {
            destory();
        }
    }

    private void afterExecuteSuccess(JSONObject result) {
        // The file name must be read before destory, which nulls mPurchaseInfo.
        PurchaseFileUtils.deleteFile(mActivity.getApplicationContext(), getPurchaseInfo().getFileName());
        destory();
        mQueueManager.remove(this);
        if (mCallback != null) {
            mCallback.onResupplySuccess(result);
        }
    }

    private void afterExecuteFailure(String error) {
        // getSupplyTimes counts attempts already made, because the Runnable incremented it before
        // posting.
        if (getSupplyTimes() == MAX_RESUPPLY_TIME) {
            // The info is saved before destory clears it, so it survives on disk after the task
            // gives up.
            PurchaseFileUtils.saveDataInFile(mActivity.getApplicationContext(), getPurchaseInfo());
            destory();
            mQueueManager.remove(this);
            if (mCallback != null) {
                mCallback.onResupplyFailure(error);
            }
        } else {
            // Re-queues this task and resubmits the same cached Runnable for another attempt.
            mQueueManager.add(this);
            runTask();
        }
    }

    public Runnable getTask() {
        return mTask;
    }

    public int getSupplyTimes() {
        return mSupplyTimes == null ? 0 : mSupplyTimes.get();
    }

    public boolean isRunning() {
        return mIsRunning == null ? false : mIsRunning.get();
    }

    public boolean isSuccess() {
        return mIsSuccess == null ? false : mIsSuccess.get();
    }

    public int getRunPosition() {
        return mRunPos;
    }

    public ResupplyPurchaseInfo getPurchaseInfo() {
        return mPurchaseInfo;
    }

    /**
     * After this call, getSupplyTimes returns 0, isRunning and isSuccess return false, and getTask
     * and getPurchaseInfo return null.
     */
    public void destory() {
        mTask = null;
        mPurchaseInfo = null;
        mSupplyTimes = null;
        mIsSuccess = null;
        mIsRunning = null;
    }
}
