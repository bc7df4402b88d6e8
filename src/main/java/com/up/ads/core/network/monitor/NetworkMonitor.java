package com.up.ads.core.network.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.up.ads.uff3f.analysis.AnalysisController;
import com.up.channel.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches connectivity broadcasts and tells its listeners. The receiver is registered, on the
 * analytics context, when the first listener is added.
 */
public class NetworkMonitor {
    private static NetworkMonitor instance;

    private final List<StateListener> listeners = new ArrayList<>();
    private boolean registered;
    private boolean lastState;

    public static synchronized NetworkMonitor getInstance() {
        if (instance == null) {
            instance = new NetworkMonitor();
        }
        return instance;
    }

    /**
     * A listener already added is not added again.
     */
    public void addListener(StateListener listener) {
        synchronized (listeners) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
        // Tried on every add: a null context or a failed registration is retried by the next
        // listener.
        register(AnalysisController.getInstance().getContext());
    }

    private synchronized void register(final Context context) {
        if (registered || context == null) {
            return;
        }
        // Set before registering so a second call cannot add a second receiver; reset below on
        // failure.
        registered = true;
        // Baseline for the first broadcast. CONNECTIVITY_ACTION is sticky, so one arrives at once,
        // usually with changed false.
        lastState = Util.isNetworkAvailable(context);
        try {
            context.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context ctx, Intent intent) {
                    // Reads through the registering context, not ctx.
                    boolean state = Util.isNetworkAvailable(context);
                    boolean changed = state != lastState;
                    lastState = state;
                    List<StateListener> copy;
                    synchronized (listeners) {
                        // Listeners are called on a copy, outside the lock, so one may add another
                        // meanwhile.
                        copy = new ArrayList<>(listeners);
                    }
                    for (StateListener l : copy) {
                        l.onStateChanged(changed, state);
                    }
                }
            }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        } catch (Throwable t) {
            registered = false;
        }
    }
}
