package com.up.ads.core.network.monitor;

/**
 * Called on the main thread, where the receiver gets its broadcasts.
 */
public interface StateListener {
    /**
     * changed is true when connectivity differs from the last report; isNetworking is the new
     * state.
     */
    void onStateChanged(boolean changed, boolean isNetworking);
}
