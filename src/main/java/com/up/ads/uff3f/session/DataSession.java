/*
 * Contract for an event session that takes a callback, accepts events and is told when a user id
 * is ready.
 */
package com.up.ads.uff3f.session;

public interface DataSession {
    void setCallback(SessionCallback cb);
    void onUserIdReady();
    void addEvent();
}
