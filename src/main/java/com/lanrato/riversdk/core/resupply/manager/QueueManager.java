package com.lanrato.riversdk.core.resupply.manager;

import com.lanrato.riversdk.core.resupply.model.ResupplyTask;

import java.util.LinkedList;

/**
 * Thread-safe queue of resupply tasks waiting to run; the head is taken first.
 */
public class QueueManager {
    private final LinkedList<ResupplyTask> mQueue = new LinkedList<>();

    /**
     * Adds the task at the end unless it is already queued.
     */
    public synchronized void add(ResupplyTask task) {
        if (task != null && !mQueue.contains(task)) {
            mQueue.addLast(task);
        }
    }

    /**
     * Puts the task at index (clamped to the queue's size); a queued task moves there.
     */
    public synchronized void insert(ResupplyTask task, int index) {
        if (task == null) {
            return;
        }
        mQueue.remove(task);
        mQueue.add(Math.max(0, Math.min(index, mQueue.size())), task);
    }

    /**
     * Takes the head of the queue; null when it is empty.
     */
    public synchronized ResupplyTask pop() {
        return mQueue.pollFirst();
    }

    public synchronized boolean remove(ResupplyTask task) {
        return mQueue.remove(task);
    }

    public synchronized void clear() {
        mQueue.clear();
    }

    public synchronized int getQueueSize() {
        return mQueue.size();
    }
}
