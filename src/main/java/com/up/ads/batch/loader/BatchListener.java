package com.up.ads.batch.loader;

public interface BatchListener {
    /**
     * Called once per batch, after its upload ended, with whether the server took it.
     */
    void onBatchDone(RequestBatch batch, boolean success);

    /**
     * Checked before each upload. False fails the batch without sending a request.
     */
    boolean isNetworkAvailable();
}
