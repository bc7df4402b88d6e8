package com.up.ads.analytics.storage.queue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.HandlerThread;

import com.up.ads.analytics.storage.callback.AnalysisCallback;
import com.up.ads.analytics.storage.task.Task;
import com.up.ads.analytics.storage.task.TaskType;
import com.up.ads.core.database.query.QueryArgs;
import com.up.ads.core.util.Logger;
import com.up.ads.strings3.ParamKeys;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Tasks run in arrival order on the "alydbqueue" thread, the only thread that touches the
 * database. Tasks enqueued before init are dropped. After an insert into a registered table, that
 * table's callback is told.
 */
public class TaskQueueImpl implements TaskQueue {
    private SQLiteOpenHelper helper;
    private Handler handler;
    /**
     * Tasks can be registered from any thread, while lookups run on the queue thread. Hence the
     * concurrent map.
     */
    private final Map<String, AnalysisCallback> callbacks = new ConcurrentHashMap<>();

    @Override
    public void init(Context context, String dbName, int version) {
        helper = new SQLiteOpenHelper(context, dbName, null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The column order matches EventMapper's INSERT. failtime and extra_int start at 0
                // for every new row.
                db.execSQL("CREATE TABLE IF NOT EXISTS " + ParamKeys.TABLE_NAME + " (" + ParamKeys.COLUMN_ID
                        + " INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT, value TEXT, level INTEGER, date INTEGER,"
                        + " sendState TEXT, failtime INTEGER DEFAULT 0, extra_int INTEGER DEFAULT 0)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // Any version change drops the table, and every stored row with it.
                db.execSQL("DROP TABLE IF EXISTS " + ParamKeys.TABLE_NAME);
                onCreate(db);
            }
        };
        // Using a single thread keeps tasks in arrival order and never lets two of them touch the
        // database at once.
        HandlerThread thread = new HandlerThread("alydbqueue");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    @Override
    public void registerCallback(String table, AnalysisCallback callback) {
        if (table != null && callback != null) {
            callbacks.put(table, callback);
        }
    }

    @Override
    public void enqueue(final Task task) {
        // Before init, handler is null, so the task is dropped without notice.
        if (task == null || handler == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                execute(task);
            }
        });
    }

    private void execute(Task task) {
        boolean success = false;
        // data reaches the callback wrapped in QueryArgs, for onQuery and onComplete alike.
        QueryArgs args = new QueryArgs(task.data);
        try {
            // Opening the database here may create it or run onUpgrade, and this always happens on
            // the queue thread.
            SQLiteDatabase db = helper.getWritableDatabase();
            if (task.type == TaskType.ALYDBOrderTypeQuery) {
                if (task.callback != null) {
                    task.callback.onQuery(args, db);
                }
            } else if (task.args != null) {
                // The args are bound as statement parameters, not pasted into the SQL.
                db.execSQL(task.sql, task.args);
            } else {
                db.execSQL(task.sql);
            }
            success = true;
        } catch (Throwable t) {
            Logger.log("db task failed: " + t);
        }
        // The callback is told for every task, success or failure. A failed task does not stop the
        // thread.
        if (task.callback != null) {
            task.callback.onComplete(args, success);
        }
        // Only a successful insert that names a table tells that table's callback.
        if (success && task.type == TaskType.ALYDBOrderTypeInsert && task.table != null) {
            AnalysisCallback callback = callbacks.get(task.table);
            if (callback != null) {
                callback.refreshThrottled(task.table);
            }
        }
    }
}
