package com.up.ads.task;

/**
 * A Runnable that runs the wrapped one, or its own overridden run(), and tells whether it is running.
 */
public class TaskRunnable implements Runnable {

    private final Runnable task;
    /**
     * Volatile, so another thread calling isRunning sees the latest value.
     */
    private volatile boolean running;

    /**
     * With no task, this run() does nothing. A subclass that overrides run() never sets the
     * running flag.
     */
    public TaskRunnable() {
        this(null);
    }

    public TaskRunnable(Runnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        running = true;
        try {
            if (task != null) {
                task.run();
            }
        } finally {
            // Cleared in finally, so a throwing task does not leave the flag set.
            running = false;
        }
    }

    public boolean isRunning() {
        return running;
    }
}
