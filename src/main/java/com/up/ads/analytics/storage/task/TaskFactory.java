package com.up.ads.analytics.storage.task;

import com.up.ads.core.database.query.QueryCallback;

public class TaskFactory {

    /**
     * The caller sets args and table. Without a table, an insert tells no callback.
     */
    public static Task createSqlTask(String sql, TaskType type) {
        Task task = new Task();
        task.sql = sql;
        task.type = type;
        return task;
    }

    /**
     * data reaches the callback as QueryArgs.value.
     */
    public static Task createQueryTask(QueryCallback callback, Object data) {
        // sql stays null. The queue never runs SQL for a query task.
        Task task = new Task();
        task.type = TaskType.ALYDBOrderTypeQuery;
        task.callback = callback;
        task.data = data;
        return task;
    }
}
