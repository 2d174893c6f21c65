package com.lanrato.riversdk.gm99.floatview.download;

import android.content.Context;

import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.executors.SDKExecutorService;
import com.lanrato.riversdk.gm99.floatview.download.model.DownloadInfo;
import com.lanrato.riversdk.gm99.floatview.download.model.DownloadTask;
import com.lanrato.riversdk.gm99.floatview.model.FunctionInfo;
import com.lanrato.riversdk.gm99.floatview.model.MenuFunctionInfo;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Fetches the float view's icons (sdk_icon and every FUNCTION_ICON) into Glide's cache, one
 * DownloadTask each on the download pool, so the view shows them at once.
 */
public class DownloadManager {

    public static final String TAG = "DownloadManager";

    private static volatile DownloadManager instance = null;

    private final DownloadThreadPoolManager mPool = new DownloadThreadPoolManager();
    private final QueueManager mQueueManager = new QueueManager();
    //最近一次下载是否全部成功
    private final AtomicBoolean mSuccessFlag = new AtomicBoolean(false);

    private DownloadManager() {
    }

    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Queues one task per distinct icon address. A task that fails runs again through its execute
     * until DownloadTask.MAX_RESUPPLY_TIME attempts; callback.onFinished runs once on the main
     * thread when every task has ended, at once when there is no icon.
     */
    public void download(final Context context, FunctionInfo functionInfo, final FinishCallback callback) {
        Set<String> urls = new LinkedHashSet<>();
        if (functionInfo != null) {
            addUrl(urls, functionInfo.getSdk_icon());
            if (functionInfo.getFunction_lists() != null) {
                for (MenuFunctionInfo menu : functionInfo.getFunction_lists()) {
                    if (menu != null) {
                        addUrl(urls, menu.getFUNCTION_ICON());
                    }
                }
            }
        }
        LogHelper.i(TAG, "download icons = " + urls);

        final AtomicInteger remaining = new AtomicInteger(urls.size());
        final AtomicBoolean allSuccess = new AtomicBoolean(true);
        if (urls.isEmpty()) {
            finish(true, callback);
            return;
        }
        for (String url : urls) {
            final DownloadTask task = new DownloadTask(new DownloadInfo(MD5Util.getMd5(url), url));
            mQueueManager.add(task);
            task.execute(context, mPool, mQueueManager, new DownloadTask.DownloadCallback() {
                @Override
                public void onSuccess() {
                    onAttemptEnded(true);
                }

                @Override
                public void onFailure() {
                    onAttemptEnded(false);
                }

                private void onAttemptEnded(boolean success) {
                    // While queued the task is still running: execute again settles it (ends a
                    // success, retries a failure or gives up). Once removed it has ended.
                    if (mQueueManager.contains(task)) {
                        task.execute(context, mPool, mQueueManager, this);
                        return;
                    }
                    if (!success) {
                        allSuccess.set(false);
                    }
                    if (remaining.decrementAndGet() == 0) {
                        finish(allSuccess.get(), callback);
                    }
                }
            });
        }
    }

    private void addUrl(Set<String> urls, String url) {
        if (StringVerifyUtil.isNotEmpty(url)) {
            urls.add(url);
        }
    }

    private void finish(boolean success, final FinishCallback callback) {
        mSuccessFlag.set(success);
        if (callback != null) {
            SDKExecutorService.getInstance().executeInMainThread(new Runnable() {
                @Override
                public void run() {
                    callback.onFinished();
                }
            });
        }
    }

    /**
     * Whether every icon of the last finished download was fetched.
     */
    public boolean isDownloadSuccess() {
        return mSuccessFlag.get();
    }

    public interface FinishCallback {
        void onFinished();
    }
}
