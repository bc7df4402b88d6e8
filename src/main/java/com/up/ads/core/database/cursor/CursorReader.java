package com.up.ads.core.database.cursor;

import android.database.Cursor;

/**
 * Null-safe reading of a Cursor. hasRow is true while the cursor is not past its last row, so it
 * can be asked before moveToFirst and after each moveToNext.
 */
public class CursorReader {
    private Cursor cursor;

    public void setCursor(Cursor cursor) {
        this.cursor = cursor;
    }

    public boolean hasRow() {
        // No cursor, or an empty one, counts as no row.
        return cursor != null && cursor.getCount() > 0 && !cursor.isAfterLast();
    }

    public void moveToFirst() {
        if (cursor != null) {
            cursor.moveToFirst();
        }
    }

    public void moveToNext() {
        if (cursor != null) {
            cursor.moveToNext();
        }
    }

    public int getInt(int column, int defValue) {
        try {
            // With no cursor set or a bad column index, the default comes back instead of an
            // exception.
            return cursor.getInt(column);
        } catch (Exception e) {
            return defValue;
        }
    }

    /**
     * The column's value as text, null when the column is missing or holds null.
     */
    public String getString(String column) {
        try {
            // A missing column throws here and so lands in the null case.
            return cursor.getString(cursor.getColumnIndexOrThrow(column));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Like getString, but "" instead of null.
     */
    public String getText(String column) {
        String text = getString(column);
        return text == null ? "" : text;
    }

    public void close() {
        if (cursor != null) {
            cursor.close();
            // Cleared so a second close does nothing and later reads return their defaults.
            cursor = null;
        }
    }
}
