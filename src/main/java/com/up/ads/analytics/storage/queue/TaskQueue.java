package com.up.ads.analytics.storage.queue;

import android.content.Context;

import com.up.ads.analytics.storage.callback.AnalysisCallback;
import com.up.ads.analytics.storage.task.Task;

/**
 * Runs database tasks one after another on one thread.
 */
public interface TaskQueue {
    /**
     * Must run before enqueue, because tasks enqueued earlier are dropped.
     */
    void init(Context context, String dbName, int version);

    void registerCallback(String table, AnalysisCallback callback);

    /**
     * A null task is ignored.
     */
    void enqueue(Task task);
}
