/*
 * Wraps one file download with retry bookkeeping. A queue owner calls execute on each pass. If the
 * download has succeeded, or the attempt count has reached MAX_RESUPPLY_TIME, execute reports the
 * result and removes the task; otherwise it submits the task to the shared pool. The Runnable
 * counts one attempt, fetches the file through Glide on a pool thread and sets the success flag.
 * destory nulls the Runnable and the counters, which is why every accessor guards against null.
 */
package com.lanrato.riversdk.gm99.floatview.download.model;

import android.app.Activity;
import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.gm99.floatview.download.DownloadThreadPoolManager;
import com.lanrato.riversdk.gm99.floatview.download.QueueManager;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 下载Task单任务,每个task都包含文件对象、重试次数、是否成功
 */
public class DownloadTask {

    public static final String TAG = "DownloadTask";

    /**
     * execute compares this with == against the attempt count, which the Runnable raises once per
     * run. For example, two failed runs give 2, and the next execute ends the task with onFailure.
     */
    public static final int MAX_RESUPPLY_TIME = 2;//最大重试次数

    public static final String FILE_DIR_NAME = "RIVER_SDK_FLOAT_VIEW";

    private Context mContext = null;
    //重试次数
    private AtomicInteger mRetryTimes = new AtomicInteger(0);
    //是否正在运行
    private AtomicBoolean mIsRunning = new AtomicBoolean(false);
    //是否成功
    private AtomicBoolean mIsSuccess = new AtomicBoolean(false);
    //任务创建
    private Runnable mTask = null;
    private DownloadCallback mCallback;

    //线程池
    private DownloadThreadPoolManager mDownloadThreadPoolManager = null;
    private QueueManager mQueueManager = null;

    private DownloadInfo mDownloadInfo = null;

    public DownloadTask(DownloadInfo info){
        this.mDownloadInfo = info;
    }

    /**
     * 线程池执行，不带回调
     * @param context
     * @param pool
     * @param queueManager
     */
    public void execute(Activity context, DownloadThreadPoolManager pool, QueueManager queueManager) {
        execute(context, pool, queueManager, null);
    }

    /**
     * 线程池执行，可以提供回调
     * @param context
     * @param pool
     * @param callback
     * @param queueManager
     */
    public void execute(Context context, DownloadThreadPoolManager pool, QueueManager queueManager, DownloadCallback callback) {
        // With a missing argument the task returns without a callback and without touching its
        // state.
        if (context == null || pool == null || queueManager == null) {
            return ;
        }

        LogHelper.i(TAG, "execute task isSuccess = " + isSuccess() + " retryTimes = " + mRetryTimes);

        this.mContext = context;
        // Replaced on every execute, so download results go to the latest caller's callback; the
        // Activity overload passes null.
        this.mCallback = callback;

        this.mDownloadThreadPoolManager = pool;
        this.mQueueManager = queueManager;
        // 如果成功了，回调，移除
        if (isSuccess()) {
            destory();
            mQueueManager.remove(this);
            if (callback != null) {
                callback.onSuccess();
            }
            return;
        }

        // 如果到达最大重试次数，回调，失败，结束，移除
        if (getRetryTimes() == MAX_RESUPPLY_TIME) {
            destory();
            mQueueManager.remove(this);
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }

        //失败，重新执行
        runTask();
    }

    /**
     * 提交任务
     */
    private void runTask() {
        // The Runnable is built once and reused for each retry, since the counters it updates live
        // on this object.
        if (mTask == null) {
            mTask = new Runnable() {
                @Override
                public void run() {
                    if (mIsRunning != null){
                        mIsRunning.set(true);
                    }
                    if (mRetryTimes != null){
                        // The attempt is counted before downloading, so a first run that fails
                        // leaves the count at 1.
                        mRetryTimes.getAndIncrement();
                    }
                    download();
                }
            };
        }
        //此处一定要传 this 不要传 mTask
        mDownloadThreadPoolManager.runTask(this);
    }

    /**
     * 下载工程
     */
    private void download() {
        LogHelper.i(TAG, "download downloadInfo = " + (mDownloadInfo == null ? "null" : mDownloadInfo.toString()));
        // Missing info, filename or URL returns without a callback or success flag, but the
        // attempt has already been counted.
        if (mDownloadInfo == null || !StringVerifyUtil.isNotEmpty(mDownloadInfo.getFilename()) || !StringVerifyUtil.isNotEmpty(mDownloadInfo.getUrl())) {
            return;
        }
        // 真实下载工程
        File file = null;
        try {
            // get() blocks this pool thread until Glide has the file at its original size and
            // returns the cached File.
            file = Glide.with(mContext)
                    .load(mDownloadInfo.getUrl())
                    .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
        } catch (Exception e) {
            LogHelper.e(TAG, "download[url="+ mDownloadInfo.getUrl() + " name=" + mDownloadInfo.getFilename() + "] error = " + e);
            e.printStackTrace();
        } finally {
            // The failure callback in finally covers both a thrown exception and a null result;
            // the null check below then skips the success path.
            if (file == null) {//下载失败
                LogHelper.i(TAG, "download[url="+ mDownloadInfo.getUrl() + " name=" + mDownloadInfo.getFilename() + "] fail!");
                if (mCallback != null) {
                    mCallback.onFailure();
                }
            }
        }
        if (file == null) {
            return;
        }

        //下载成功
        LogHelper.i(TAG, "download[url="+ mDownloadInfo.getUrl() + " name=" + mDownloadInfo.getFilename() + "] success!");

        if (mIsSuccess != null) {
            // The next execute reads this flag, then reports success and removes the task.
            mIsSuccess.set(true);
        }

        if (mIsRunning != null) {
            mIsRunning.set(false);
        }

        if (mCallback != null) {
            mCallback.onSuccess();
        }
    }

    /**
     * 获取task
     * @return
     */
    public Runnable getTask() {
        return mTask;
    }

    public int getRetryTimes() {
        if (mRetryTimes == null) {
            return 0;
        }
        return mRetryTimes.get();
    }

    public boolean isRunning() {
        if (mIsRunning == null) {
            return false;
        }
        return mIsRunning.get();
    }

    public boolean isSuccess() {
        if (mIsSuccess == null) {
            return false;
        }
        return mIsSuccess.get();
    }

    public DownloadInfo getDownloadInfo() {
        return mDownloadInfo;
    }

    private String getFilePath(Context context) {
        File externalDir = CommonUtils.getInternalCacheDirectory(mContext, FILE_DIR_NAME);
        if (externalDir != null) {
            return externalDir.getAbsolutePath();
        }
        // Used only when the cache directory can't be obtained.
        return "/sdcard/riversdk/floatview/";
    }

    /**
     * 销毁
     */
    public void destory() {
        // Afterwards getTask returns null, so the pool ignores the task if it is resubmitted, and
        // the accessors report 0 and false.
        mTask = null;
        mRetryTimes = null;
        mIsSuccess = null;
        mIsRunning = null;
    }

    /**
     * 下载回调
     */
    public interface DownloadCallback {
        void onSuccess();
        void onFailure();
    }
}
