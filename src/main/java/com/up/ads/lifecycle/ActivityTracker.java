package com.up.ads.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches the app's activities: listeners hear the name of each activity that comes to the front,
 * and ForegroundMonitor hears when the app leaves the foreground.
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    public interface ActivityListener {
        void onActivityName(String name);
    }

    private static final List<ActivityListener> listeners = new CopyOnWriteArrayList<>();
    private static Application registered;

    /**
     * One set per tracker. Lifecycle callbacks all arrive on the main thread, so it needs no lock.
     */
    private final Set<Activity> resumed = new HashSet<>();

    /**
     * Registers once per application; later calls with the same application do nothing.
     */
    public static synchronized void register(Application application) {
        if (application == null || application == registered) return;
        registered = application;
        // A different application gets its own tracker; the earlier one stays registered.
        application.registerActivityLifecycleCallbacks(new ActivityTracker());
    }

    public static void addListener(ActivityListener listener) {
        // Duplicates are kept and called twice. The copy-on-write list allows adding while others
        // are being called.
        listeners.add(listener);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumed.add(activity);
        for (ActivityListener listener : listeners) {
            listener.onActivityName(activity.getClass().getName());
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        resumed.remove(activity);
    }

    // An activity stopped while none is in front: the app has left the foreground.
    @Override
    public void onActivityStopped(Activity activity) {
        // Going from A to B resumes B before A stops, so the set is not empty and no tick fires.
        if (resumed.isEmpty()) ForegroundMonitor.onBackground();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
