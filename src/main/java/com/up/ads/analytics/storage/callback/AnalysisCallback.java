package com.up.ads.analytics.storage.callback;

/**
 * Told by the task queue after rows were added to a registered table.
 */
public interface AnalysisCallback {
    /**
     * source is the name of the table the insert went to. It is called on the queue thread.
     */
    void refreshThrottled(String source);

    boolean isAccessAllowed();
}
