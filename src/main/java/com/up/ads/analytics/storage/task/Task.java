package com.up.ads.analytics.storage.task;

import com.up.ads.core.database.query.QueryCallback;

/**
 * One piece of database work: a statement (sql with optional args) or a query callback that is
 * handed the database. table names the table an insert adds to.
 */
public class Task {
    public TaskType type;
    public String sql;
    public Object[] args;
    public String table;
    public QueryCallback callback;
    /**
     * Set only by createQueryTask. It is handed to the callback as QueryArgs.value.
     */
    public Object data;
}
