/*
 * Marker that records only its creation time in ms, used to throttle database passes.
 */
package com.up.ads.uff3f.session.task.db;

public class QueuedEvent {
    public long timestamp;

    public static QueuedEvent create() {
        QueuedEvent e = new QueuedEvent();
        e.timestamp = System.currentTimeMillis();
        return e;
    }
}
