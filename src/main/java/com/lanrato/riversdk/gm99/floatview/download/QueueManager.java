package com.lanrato.riversdk.gm99.floatview.download;

import com.lanrato.riversdk.gm99.floatview.download.model.DownloadTask;

import java.util.ArrayList;
import java.util.List;

/**
 * The download tasks not ended yet. A task leaves the queue when it ends (DownloadTask.execute
 * removes it on success or after its last retry), so a task still queued is still running.
 */
public class QueueManager {

    private final List<DownloadTask> mQueue = new ArrayList<>();

    public synchronized void add(DownloadTask task) {
        if (task != null && !mQueue.contains(task)) {
            mQueue.add(task);
        }
    }

    public synchronized void remove(DownloadTask task) {
        mQueue.remove(task);
    }

    public synchronized boolean contains(DownloadTask task) {
        return mQueue.contains(task);
    }
}
