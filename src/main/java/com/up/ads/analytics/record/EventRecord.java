package com.up.ads.analytics.record;

/**
 * One logged event, as EventFactory builds it and AnalysisController queues it. type is 3 (no
 * value), 4 (string value), 5 (list) or 6 (first run); extra is set only on first-run records.
 */
public class EventRecord {
    public String key;
    public int type;
    public EventLevel level;
    public String value;
    public String extra;
    /**
     * Milliseconds since the epoch, set by EventFactory.createRecord.
     */
    public long date;
}
