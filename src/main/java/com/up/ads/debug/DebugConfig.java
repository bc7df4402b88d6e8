package com.up.ads.debug;

/**
 * The SDK's debug switch (the config's debug key sets it). One flag under the names its callers use.
 */
public class DebugConfig {

    /**
     * volatile so a change made on one thread is seen by the others at once.
     */
    private static volatile boolean debug;

    public static boolean isEnabled() {
        return debug;
    }

    public static boolean isDebugEnabled() {
        return debug;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }
}
