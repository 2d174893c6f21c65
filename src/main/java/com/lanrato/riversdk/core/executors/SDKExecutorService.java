/*
 * Runs background work on one shared pool of five threads and posts work to the Android main
 * thread. A lazily built singleton owns the pool and a Handler bound to the main looper. Both
 * submit and execute go through run, which drops null tasks, rebuilds the pool if destory cleared
 * it, and logs instead of running when the pool is already shut down. After destory, the next
 * submit or execute creates a fresh pool, so the service can be reused.
 */
package com.lanrato.riversdk.core.executors;

import android.os.Handler;
import android.os.Looper;

import com.lanrato.riversdk.common.log.LogHelper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SDKExecutorService
{
    public static final String TAG = "SDKExecutorService";

    //核心线程数
    public static final int MAX_THREAD_NUM = 5;

    /**
     * Volatile so the double-checked lock in getInstance never hands another thread a reference
     * before the constructor has finished.
     */
    private static volatile SDKExecutorService instance;

    private ExecutorService newFixedThreadPool = null;

    private Handler handler;
    
    private SDKExecutorService() {
        newFixedThreadPool = Executors.newFixedThreadPool(MAX_THREAD_NUM);
        handler = new Handler(Looper.getMainLooper());
    }

    public static SDKExecutorService getInstance() {
        // The first check skips the lock once the instance exists; the second stops two threads
        // that both saw null from each building a pool.
        if (null == instance) {
            synchronized (SDKExecutorService.class) {
                if (null == instance) {
                    instance = new SDKExecutorService();
                }
            }
        }

        return instance;
    }

    /**
     * submit task，please note the sequence of execution
     */
    public void submit(Runnable runnable)
    {
        run(runnable, false);
    }

    /**
     * execute task
     */
    public void execute(Runnable runnable)
    {
        run(runnable, true);

    }

    /**
     * execute runnable
     * @param runnable
     * @param execute
     */
    private void run(Runnable runnable, boolean execute)
    {
        if (null == runnable)
        {
            LogHelper.e(TAG, "the runnable is null!");
            return;
        }

        ExecutorService executorService = getExecutorService();
        if (null == executorService)
        {
            // Reached only when building the pool threw, so the task still runs, on its own
            // unpooled thread.
            new Thread(runnable).start();
        }
        else
        {
            if (executorService.isTerminated() || executorService.isShutdown())
            {
                LogHelper.e(TAG, "the executor is shutDown!");
            }
            else
            {
                if (execute)
                {
                    executorService.execute(runnable);
                }
                else
                {
                    // submit wraps the task in a Future that is discarded here, so an exception
                    // thrown by the runnable is kept in that Future and never reported; execute
                    // lets it reach the worker thread's uncaught handler.
                    executorService.submit(runnable);
                }
            }
        }
    }


    /**
     * get ExecutorService instance
     * @return
     */
    private ExecutorService getExecutorService()
    {
        try
        {
            if (null == newFixedThreadPool)
            {
                newFixedThreadPool = Executors.newFixedThreadPool(MAX_THREAD_NUM);
            }

        }
        catch (Exception e)
        {
            LogHelper.e(TAG, "create thread service error:" + e.getMessage());
        }

        return newFixedThreadPool;
    }

    public void executeInMainThread(Runnable runnable)
    {
        if (handler == null)
        {
            handler = new Handler(Looper.getMainLooper());
        }

        // Queues the runnable for the main thread and returns at once; it runs later, after work
        // already queued on the main looper.
        handler.post(runnable);

    }

    public void destory()
    {
        if (newFixedThreadPool != null)
        {
            newFixedThreadPool.shutdownNow();
        }

        // Clearing the reference makes getExecutorService build a new pool on the next use instead
        // of handing tasks to the stopped one.
        newFixedThreadPool = null;

    }
}
