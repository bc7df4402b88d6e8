package com.up.ads.analytics.record;

import android.util.Base64;

import org.json.JSONArray;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * Builds EventRecords and encodes their values (Base64 of the UTF-8 text, so any text survives
 * the upload unchanged).
 */
public class EventFactory {

    /**
     * A null text encodes to null.
     */
    public static String encode(String text) {
        if (text == null) {
            return null;
        }
        // NO_WRAP keeps the output on one line. For example, "hi" encodes to "aGk=".
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * The list is encoded as a JSON array of objects; a null list gives "".
     */
    public static String encodeList(List<Map<String, String>> list) {
        if (list == null) {
            return "";
        }
        // An empty list is not the same as null: it encodes "[]" to "W10=".
        return encode(new JSONArray(list).toString());
    }

    public static EventRecord createRecord(String key, int type, EventLevel level, String value) {
        EventRecord record = new EventRecord();
        record.key = key;
        record.type = type;
        record.level = level;
        record.value = value;
        // Milliseconds since the epoch. EventMapper writes it to both the date column and the
        // value's time field.
        record.date = System.currentTimeMillis();
        return record;
    }
}
