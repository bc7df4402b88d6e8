package com.up.ads.common.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the SDK's tasks: execute queues them in order on one background thread, the other
 * background calls run them at once on a pool, and UI work runs on the main thread. Delayed tasks
 * are posted to the main thread, so cancel/remove/removeCallbacks take them back before they run.
 */
public class TaskRunner {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One thread: tasks run in submit order, and a long task holds up every later one.
     */
    private static final ExecutorService queue = Executors.newSingleThreadExecutor();
    /**
     * Starts threads as needed, so tasks sent here run side by side with no order between them.
     */
    private static final ExecutorService pool = Executors.newCachedThreadPool();

    public static void execute(Runnable task) {
        queue.execute(task);
    }

    public static void executeAsync(Runnable task) {
        pool.execute(task);
    }

    public static void executeBid(Runnable task) {
        executeAsync(task);
    }

    public static void runInBackground(Runnable task) {
        executeAsync(task);
    }

    public static void runOnThreadPool(Runnable task) {
        executeAsync(task);
    }

    public static void runOnWorkerThread(Runnable task) {
        executeAsync(task);
    }

    public static void runOnWorkThread(final Runnable task) {
        executeAsync(task);
    }

    public static void runOnWorkThread(final Runnable task, long delayMillis) {
        // What is posted is this wrapper, so cancel(task) with the same task does not remove this
        // delayed run.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                executeAsync(task);
            }
        }, delayMillis);
    }

    public static void post(Runnable task) {
        mainHandler.post(task);
    }

    /**
     * On the main thread the task runs before this returns; from any other thread it runs later.
     */
    public static void runOnMainThread(Runnable task) {
        if (isMainThread()) {
            task.run();
        } else {
            mainHandler.post(task);
        }
    }

    public static void postDelayed(Runnable task, long delayMillis) {
        mainHandler.postDelayed(task, delayMillis);
    }

    public static void executeDelayed(Runnable task, long delayMillis) {
        postDelayed(task, delayMillis);
    }

    public static void schedule(Runnable task, long delayMillis) {
        postDelayed(task, delayMillis);
    }

    public static void runDelayed(Runnable task, long delayMillis) {
        postDelayed(task, delayMillis);
    }

    /**
     * Unlike runOnMainThread(task), this always posts, even when called on the main thread.
     */
    public static void runOnMainThread(Runnable task, long delayMillis) {
        postDelayed(task, delayMillis);
    }

    public static void runOnMainThreadDelayed(Runnable task, long delayMillis) {
        postDelayed(task, delayMillis);
    }

    /**
     * Removes every pending post of this exact Runnable instance; a run already started is not
     * stopped.
     */
    public static void cancel(Runnable task) {
        mainHandler.removeCallbacks(task);
    }

    public static void remove(Runnable task) {
        cancel(task);
    }

    public static void removeCallbacks(Runnable task) {
        cancel(task);
    }

    public static boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    public static boolean isUIThread() {
        return isMainThread();
    }

    /**
     * An SDK's own loaded state can only be asked on the main thread.
     */
    public static boolean useSdkLoadedState() {
        return isMainThread();
    }

    public static boolean isClassAvailable(String className) {
        try {
            // forName also initializes the class; catching Throwable makes linkage and initializer
            // errors read as absent too.
            Class.forName(className);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    public static int getResourceId(Context context, String type, String name) {
        // 0 when the app has no resource of that type and name.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * The key the built-in config is encoded with: the app's package name.
     */
    public static String getDecodeKey(Context context) {
        return context.getPackageName();
    }
}
