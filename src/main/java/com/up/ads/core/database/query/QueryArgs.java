package com.up.ads.core.database.query;

/**
 * Carries the data given with a query task to its callback.
 */
public class QueryArgs {
    /**
     * Public and mutable, so one callback can replace it for the later ones.
     */
    public Object value;

    public QueryArgs(Object value) {
        this.value = value;
    }
}
