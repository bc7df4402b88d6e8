/*
 * Drains pending rows from a SQLite event table in batches and hands them to a BatchLoader for
 * sending. addEvent queues a timestamped marker and posts flushTask on the handler thread.
 * flushTask waits for a user id, then for each marker asks the SessionCallback to run
 * processDatabase against the database. processDatabase trims the table, picks up to 200 eligible
 * rows, marks them as sending and passes them to the loader. When a batch finishes, onBatchDone
 * deletes its rows on success or stamps them on failure, and calls addEvent again to keep
 * draining.
 */
package com.up.ads.uff3f.session.task.db;

import android.database.sqlite.SQLiteDatabase;

import com.up.ads.analytics.events.DebugFlags;
import com.up.ads.batch.loader.BatchListener;
import com.up.ads.batch.loader.BatchLoader;
import com.up.ads.batch.loader.RequestBatch;
import com.up.ads.strings3.ParamKeys;
import com.up.ads.uff3f.session.DataSession;
import com.up.ads.uff3f.session.SessionCallback;
import com.up.ads.uff3f.session.task.TaskQueueBase;
import com.up.ads.core.database.query.QueryArgs;
import com.up.ads.core.database.query.QueryCallback;
import com.up.ads.core.database.cursor.CursorReader;
import com.up.ads.core.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;

public class DbEventQueue extends TaskQueueBase<QueuedEvent> implements BatchListener, DataSession {

    /**
     * Receives each selected batch through addBatch and reports back through onBatchDone, because
     * the constructor registers this object as its listener; its pendingCount, isBusy and
     * activeCount decide whether polling continues.
     */
    private BatchLoader batchLoader;
    /**
     * Must be set through setCallback before flushTask issues a query, since processDatabase and
     * isNetworkAvailable use it directly.
     */
    private SessionCallback callback;

    /**
     * Set when flushTask stopped for lack of a user id; while it is set flushTask does not ask
     * hasUserId again, and onUserIdReady clears it and restarts the flush.
     */
    private boolean waitingUserId;
    /**
     * True when the last processDatabase pass left eligible rows behind; onBatchDone uses it to
     * decide whether to poll again.
     */
    private boolean hasMore;
    /**
     * Once true, flushTask skips the user id check for the life of this object.
     */
    private boolean userIdReady;

    /**
     * Counts processDatabase passes and is read before it is incremented, so pass 0 runs both the
     * extra_int cleanup and the trim check.
     */
    private int eventCount;
    /**
     * Time in ms when flushTask last issued a query; 0 means none yet, which turns off the 20 ms
     * skip.
     */
    private long lastQueryTime;

    public DbEventQueue() {
        batchLoader = new BatchLoader();
        batchLoader.setListener(this);
    }

    /**
     * Stamps the current time into the rows matched by whereCondition through RETRY_SET_CLAUSE; a
     * null condition or one shorter than 3 characters is ignored, so the UPDATE never runs without
     * a WHERE clause.
     */
    private void markRetry(SQLiteDatabase db, String whereCondition)
    {
        if (whereCondition != null && whereCondition.length() >= 3)
        {
            long now = System.currentTimeMillis();
            String sql = "UPDATE  " + ParamKeys.TABLE_NAME + ParamKeys.RETRY_SET_CLAUSE + now + whereCondition;
            db.execSQL(sql);
        }
    }

    /**
     * Deletes the rows matched by whereCondition, so the caller must pass a real WHERE clause or
     * the whole table goes.
     */
    private void deleteRows(SQLiteDatabase db, String whereCondition)
    {
        String sql = ParamKeys.DELETE_FROM + ParamKeys.TABLE_NAME + whereCondition;
        db.execSQL(sql);
    }

    /**
     * Returns without queuing while the loader holds more than 16 pending batches. Otherwise it
     * appends a marker under the write lock and, when no flush is running or scheduled, posts
     * flushTask after 10 ms, so a burst of calls shares one flush.
     */
    @Override
    public void addEvent() {
        if (batchLoader != null && batchLoader.pendingCount() > 16) {
            return;
        }
        boolean run = false, trig = false;
        lockWrite();

        queue.add(QueuedEvent.create());

        // Both flags are read under the lock; flushTask clears scheduled and sets running when it
        // starts.
        run = running;
        trig = scheduled;

        unlockWrite();

        if (!run && !trig) {
            scheduled = true;
            handler.postDelayed(flushTask, 10);
        }
    }

    /**
     * One polling pass on the database the query callback supplies, returning at once on null.
     * Every 5th pass drops rows with extra_int above 16, every 10th pass may trim the backlog, and
     * each pass ships at most 200 eligible rows.
     */
    void processDatabase(SQLiteDatabase db) {
        if (db == null) {
            return;
        }
        boolean doWork = eventCount % 10 == 0;
        if (eventCount % 5 == 0) {
            db.execSQL(ParamKeys.DELETE_FROM + ParamKeys.TABLE_NAME + " WHERE extra_int > 16");
        }

        long now = System.currentTimeMillis();
        // Eligible rows match PENDING_WHERE_PREFIX and have now minus failtime above 20000; with
        // now 100000 and failtime 85000 the gap is 15000, so the row is not eligible yet.
        String whereCondition = ParamKeys.PENDING_WHERE_PREFIX + now + "-failtime>20*1000)";
        int rowCount = 0;
        String sql = ParamKeys.COUNT_FROM + ParamKeys.TABLE_NAME + whereCondition;
        CursorReader reader = new CursorReader();
        reader.setCursor(db.rawQuery(sql, null));
        if (reader.hasRow()) {
            reader.moveToFirst();
            rowCount = reader.getInt(0, 0);
        }
        reader.close();
        ++eventCount;
        // keep at most 6000 pending rows, dropping the lowest level and oldest first
        if (doWork && rowCount > 6000) {
            // Only the excess is deleted: 6250 eligible rows give LIMIT 250, which leaves 6000.
            String pickForDelete = whereCondition + " ORDER  BY level ASC, date ASC LIMIT " + (rowCount - 6000) + " OFFSET 0 ";
            String pickIdsSql = "SELECT id FROM " + ParamKeys.TABLE_NAME + pickForDelete;

            sql = ParamKeys.DELETE_FROM + ParamKeys.TABLE_NAME  + " WHERE ID in (" +pickIdsSql + ")";
            db.execSQL(sql);

            // After trimming, rowCount is recounted over the whole table, not just the eligible
            // rows.
            sql = ParamKeys.COUNT_FROM + ParamKeys.TABLE_NAME;
            reader = new CursorReader();
            reader.setCursor(db.rawQuery(sql, null));
            if (reader.hasRow()) {
                reader.moveToFirst();
                rowCount = reader.getInt(0, 0);
                reader.close();
            }
        }
        if (rowCount > 0) {
            // Fetches up to 200 eligible rows using ORDER_LIMIT_CLAUSE; each becomes a map of id,
            // key and value for the batch.
            String selection = whereCondition + ParamKeys.ORDER_LIMIT_CLAUSE + "200  OFFSET 0 ";
            sql = "SELECT ID,key,value FROM " + ParamKeys.TABLE_NAME + selection;
            reader = new CursorReader();
            reader.setCursor(db.rawQuery(sql, null));
            if (reader.hasRow()) {
                reader.moveToFirst();
                ArrayList result = new ArrayList<>();
                reader.moveToFirst();
                // Builds the IN list from the fetched ids: rows 7 and 9 give " ( 7,9," and the
                // trailing comma is replaced by " ) " below.
                StringBuilder queryKeyBuilder = new StringBuilder();
                queryKeyBuilder.append(" ( ");
                while (reader.hasRow()) {
                    HashMap map = new HashMap<>();
                    map.put(ParamKeys.COLUMN_ID, reader.getString(ParamKeys.COLUMN_ID));
                    map.put(ParamKeys.COLUMN_KEY, reader.getText(ParamKeys.COLUMN_KEY));
                    map.put(ParamKeys.COLUMN_VALUE, reader.getText(ParamKeys.COLUMN_VALUE));
                    result.add(map);
                    queryKeyBuilder.append(reader.getString(ParamKeys.COLUMN_ID));
                    queryKeyBuilder.append(",");
                    reader.moveToNext();
                }
                reader.close();
                if (result.size() > 0) {
                    // mark the picked rows as being sent
                    queryKeyBuilder.deleteCharAt(queryKeyBuilder.length() - 1).append(" ) ");
                    sql = "UPDATE " + ParamKeys.TABLE_NAME + " set sendState='2' WHERE ID IN " + queryKeyBuilder.toString();
                    db.execSQL(sql);
                    // rowCount now counts the rows still waiting after this batch; for example,
                    // 350 eligible minus 200 sent leaves 150, so hasMore becomes true.
                    rowCount -= result.size();
                    batchLoader.addBatch(result);
                }
                else {
                    if (DebugFlags.debug) {
                        Logger.log("doQueryEventInDBGcd, 当前表中没有符合条件的数据: ");
                    }
                }

                if (rowCount > 0) {
                    hasMore = true;
                    // Another pass is posted through addEvent only when the loader is idle and the
                    // network is up; otherwise onBatchDone can restart polling when a batch
                    // finishes.
                    if (!batchLoader.isBusy()) {
                        if (callback.isNetworkAvailable()) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    addEvent();
                                }
                            }, 10);
                        } else {
                            if (DebugFlags.verbose) {
                                Logger.log("网络未连接，放弃本次数据库轮循");
                            }
                        }
                    }
                } else {
                    hasMore = false;
                }
            }
        }
    }

    /**
     * Sends the batch result through a database query on the SessionCallback, with
     * batch.getQueryKey() as the extra value. On success the batch's rows are deleted; on failure
     * markRetry stamps them.
     */
    @Override
    public void onBatchDone(final RequestBatch batch, final boolean success) {
        if (callback != null) {
            callback.onQueryResult(new QueryCallback() {
                                       @Override
                                       public void onRow(QueryArgs queryArgs, CursorReader reader) {
                                       }

                                       @Override
                                       public void onComplete(QueryArgs queryArgs, boolean success) {
                                       }

                                       @Override
                                       public void onQuery(QueryArgs queryArgs, SQLiteDatabase db) {
                                           // The id list arrives as queryArgs.value; after a
                                           // failure it is rebuilt from batch.buildIds().
                                           String queryKey = (String)queryArgs.value;

                                           if (batch != null && queryKey != null) {
                                               if (!success) {
                                                   queryKey = batch.buildIds();
                                               }
                                               // A trailing comma is stripped, so "4,5," becomes "
                                               // WHERE ID IN (4,5)".
                                               String whereCondition = " WHERE ID IN (" + (
                                                      queryKey.endsWith(",") ?
                                                              queryKey.substring(0, queryKey.length() - 1) : queryKey
                                                   ) + ")";
                                               if (!success) {
                                                   markRetry(db, whereCondition);
                                               }
                                               else {
                                                   deleteRows(db, whereCondition);
                                               }
                                           }
                                           // Polls again when the loader has no active batches, or
                                           // when rows remain and the loader is idle; otherwise it
                                           // leaves the decision to the next batch that finishes.
                                           if (!(hasMore && !batchLoader.isBusy()) && batchLoader.activeCount() != 0) {
                                               return;
                                           }
                                           addEvent();
                                       }
                                   }
                    , batch.getQueryKey());

        }
    }

    @Override
    public void setCallback(SessionCallback cb) {
        callback = cb;
    }

    /**
     * Restarts a flush that stopped for lack of a user id and does nothing when no flush was
     * waiting.
     */
    @Override
    public void onUserIdReady() {
        if (waitingUserId) {
            waitingUserId = false;
            addEvent();
        }
    }

    /**
     * Runs on the handler thread. It clears scheduled and sets running so addEvent stops posting,
     * checks for a user id, then drains the marker queue; each marker either starts one database
     * pass or is dropped.
     */
    private Runnable flushTask = new Runnable() {
        @Override
        public void run() {
            boolean exe = true;
            lockRead();
            scheduled = false;
            running = true;
            unlockRead();

            // The user id is asked for only until it is first reported. While waitingUserId is set
            // the flush ends at once, and markers stay queued until onUserIdReady calls addEvent.
            if (callback != null && !userIdReady) {
                if (!waitingUserId) {
                    userIdReady = callback.hasUserId();
                }
                if (!userIdReady) {
                    waitingUserId = true;
                    exe = false;
                    if (DebugFlags.verbose) {
                        Logger.log("tryExeQueryRequest, userid，未获取");
                    }
                }
            }

            // Takes markers from the head one at a time under the lock and stops when the queue is
            // empty.
            while (exe) {
                lockRead();
                QueuedEvent evt = null;
                if (queue.size() > 0) {
                    evt = queue.remove(0);
                } else {
                    exe = false;
                }
                unlockRead();
                if (evt != null) {
                    // events queued within 20 ms of the last query are skipped
                    boolean canSendRightAway = true;
                    // Example: with lastQueryTime 1000, a marker stamped 1015 gives a delta of 15
                    // and is dropped, while one stamped 1025 starts a pass; a zero on either side
                    // turns the check off.
                    if (lastQueryTime > 0 && evt.timestamp > 0) {
                        long delta = Math.abs(evt.timestamp - lastQueryTime);
                        if (delta < 20) {
                            canSendRightAway = false;
                        }
                    }
                    if (canSendRightAway) {
                        if (callback != null) {
                            // The time is recorded before the query is issued, so later markers
                            // created within 20 ms of this moment are dropped.
                            lastQueryTime = System.currentTimeMillis();
                            callback.onQueryResult(new QueryCallback() {
                                @Override
                                public void onQuery(QueryArgs queryArgs, SQLiteDatabase db) {
                                    // Any Throwable from the pass is caught and printed, so it
                                    // never reaches the caller of onQuery.
                                    try {
                                        processDatabase(db);
                                    }
                                    catch (Throwable t) {
                                        t.printStackTrace();
                                    }
                                }

                                @Override
                                public void onRow(QueryArgs queryArgs, CursorReader reader) {

                                }

                                @Override
                                public void onComplete(QueryArgs queryArgs, boolean success) {

                                }
                            }, null);
                            continue;
                        } else {
                            // With no callback the marker is dropped and only logged.
                            if (DebugFlags.verbose) {
                                Logger.log("tryExeQueryRequest, 未设置_dbSessionCallback，无法查询发送数据");
                            }
                        }
                    }
                }
            }

            // Clearing running lets the next addEvent post a new flush.
            lockRead();
            running = false;
            unlockRead();
        }
    };

    /**
     * Delegates to the SessionCallback, which must already be set.
     */
    @Override
    public boolean isNetworkAvailable() {
        return callback.isNetworkAvailable();
    }
}
