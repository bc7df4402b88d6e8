package com.up.ads.core.database.query;

import android.database.sqlite.SQLiteDatabase;

import com.up.ads.core.database.cursor.CursorReader;

/**
 * Work run on the database thread: onQuery gets the open database, onComplete follows it.
 */
public interface QueryCallback {
    /**
     * All three take a QueryArgs, so onQuery can leave data for onComplete.
     */
    void onQuery(QueryArgs queryArgs, SQLiteDatabase db);

    void onRow(QueryArgs queryArgs, CursorReader reader);

    void onComplete(QueryArgs queryArgs, boolean success);
}
