package com.up.ads.init;

/**
 * Called once at the end of UPAdsSdk's init, after the config load has started. start() does no
 * work of its own.
 */
public class AdsInitializer {

    /**
     * The body is empty; calling it any number of times changes nothing.
     */
    public static void start() {
    }
}
