package com.up.ads.analytics.model;

import com.up.ads.analytics.record.EventRecord;
import com.up.ads.analytics.storage.task.Task;
import com.up.ads.analytics.storage.task.TaskFactory;
import com.up.ads.analytics.storage.task.TaskType;
import com.up.ads.strings3.ParamKeys;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns an event into the INSERT of one pending row. The value column holds a JSON object with
 * the event's type, value, time and (first-run records only) extra.
 */
public class EventMapper {
    /**
     * Every new row starts with sendState '1', stored in a text column.
     */
    private static final String INSERT_SQL = "INSERT INTO " + ParamKeys.TABLE_NAME
            + " (key, value, level, date, sendState) VALUES (?, ?, ?, ?, '1')";

    public static Task toTask(EventRecord event) {
        JSONObject value = new JSONObject();
        try {
            value.put(ParamKeys.FIELD_TYPE, event.type);
            // A null value is stored as "", so the field is always present.
            value.put(ParamKeys.FIELD_VALUE, event.value == null ? "" : event.value);
            value.put(ParamKeys.FIELD_TIME, event.date);
            if (event.extra != null) {
                value.put(ParamKeys.FIELD_EXTRA, event.extra);
            }
        } catch (JSONException ignored) {
        }
        // If a JSONException occurs, the fields put before it are still kept.
        Task task = TaskFactory.createSqlTask(INSERT_SQL, TaskType.ALYDBOrderTypeInsert);
        task.table = ParamKeys.TABLE_NAME;
        // The args follow the order of the placeholders. A null level is stored as 0, which ranks
        // below High_Prority's 2.
        task.args = new Object[]{event.key, value.toString(), event.level == null ? 0 : event.level.value, event.date};
        return task;
    }
}
