package com.up.ads.init;

/**
 * Called once at the end of UPAdsSdk's init, after the config load has started. The first commit
 * gives no further work to do here.
 */
public class AdsInitializer {

    public static void start() {
    }
}
