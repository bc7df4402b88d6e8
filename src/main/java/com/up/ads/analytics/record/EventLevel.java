package com.up.ads.analytics.record;

/**
 * Priority of an event. value is stored in the level column; higher values are sent first.
 */
public enum EventLevel {
    /**
     * This is the only level. Its 2 outranks the 0 stored for a record without a level.
     */
    ALYEventLevel_High_Prority(2);

    public final int value;

    EventLevel(int value) {
        this.value = value;
    }
}
