package com.up.ads.lifecycle;

/**
 * While started, ticks each time the app leaves the foreground (see ActivityTracker), which is how
 * a click that opens another app is noticed. Only one listener is kept.
 */
public class ForegroundMonitor {

    public interface ForegroundListener {
        void onTick(long timeStamp);
    }

    private static volatile ForegroundListener listener;

    public static void start(ForegroundListener foregroundListener) {
        // Replaces any earlier listener.
        listener = foregroundListener;
    }

    public static void stop() {
        listener = null;
    }

    static void onBackground() {
        // Read once, so a stop() between the check and the call cannot cause a call on null.
        ForegroundListener current = listener;
        if (current != null) current.onTick(System.currentTimeMillis());
    }
}
