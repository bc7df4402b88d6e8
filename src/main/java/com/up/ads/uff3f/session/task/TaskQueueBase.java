/*
 * Base for queues that keep items of type T in a list shared across threads, guarded by a fair
 * read-write lock, and worked off on a background thread. Subclasses post work to handler and must
 * pair each lock call with its matching unlock.
 */
package com.up.ads.uff3f.session.task;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public abstract class TaskQueueBase<T> {
    private ReadWriteLock rwLock = new ReentrantReadWriteLock(true);
    private Lock readLock;
    private Lock writeLock;
    public boolean running;
    public boolean scheduled;
    protected List<T> queue;
    protected Handler handler;

    public TaskQueueBase() {
        readLock = rwLock.readLock();
        writeLock = rwLock.writeLock();
        queue = new ArrayList<>();

        // Each instance starts its own HandlerThread, so runnables posted to handler run one at a
        // time, in order, on that thread.
        HandlerThread hdlrThread = new HandlerThread("alydbsession");
        hdlrThread.start();
        handler = new Handler(hdlrThread.getLooper());
    }

    protected void unlockRead() {
        readLock.unlock();
    }

    protected void unlockWrite() {
        writeLock.unlock();
    }

    protected void lockWrite() {
        writeLock.lock();
    }

    protected void lockRead() {
        readLock.lock();
    }
}
