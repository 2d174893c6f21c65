/*
 * Runs download tasks on a fixed pool of three threads. destory shuts the pool down, and the next
 * runTask builds a new pool, so the manager keeps working after it is destroyed.
 */
package com.lanrato.riversdk.gm99.floatview.download;

import com.lanrato.riversdk.gm99.floatview.download.model.DownloadTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载线程池
 */
public class DownloadThreadPoolManager {

    public static final String TAG = "ThreadPoolManager";


    public static final int MAX_THREAD_NUM = 3;//最大线程数

    //线程池
    private ExecutorService mNewFixedThreadPool = null;
    private boolean mIsShutDown = false;

    public DownloadThreadPoolManager(){
        mNewFixedThreadPool = Executors.newFixedThreadPool(MAX_THREAD_NUM);
    }

    /**
     * 执行任务
     * @param task
     */
    public void runTask(DownloadTask task) {
        // Tasks whose Runnable hasn't been built yet, or has been nulled by destory, are ignored.
        if (task == null || task.getTask() == null) {
            return ;
        }
        // After destory the pool field is null, so a fresh pool is created here before the task is
        // submitted.
        if (mIsShutDown) {
            //已经调用过shutdown了
            mNewFixedThreadPool = Executors.newFixedThreadPool(MAX_THREAD_NUM);
            mIsShutDown = false;
        }
        if (mNewFixedThreadPool != null && !mNewFixedThreadPool.isTerminated()
                && !mNewFixedThreadPool.isShutdown())
        {
            //加入线程池
            mNewFixedThreadPool.submit(task.getTask());
        }
    }

    public void destory() {
        mIsShutDown = true;
        if (mNewFixedThreadPool != null) {
            // shutdownNow interrupts running downloads and drops queued ones.
            mNewFixedThreadPool.shutdownNow();
        }
        mNewFixedThreadPool = null;
    }
}
