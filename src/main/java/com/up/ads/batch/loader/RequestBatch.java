package com.up.ads.batch.loader;

import com.up.ads.strings3.ParamKeys;

import java.util.HashMap;
import java.util.List;

/**
 * Rows picked for one upload, each a map of ID, key and value.
 */
public class RequestBatch {
    private final List<HashMap> rows;
    private final String queryKey;

    public RequestBatch(List<HashMap> rows) {
        this.rows = rows;
        // Built once, so later changes to the list do not change the key.
        this.queryKey = buildIds();
    }

    public List<HashMap> getRows() {
        return rows;
    }

    /**
     * The rows' ids joined with commas, e.g. "3,4,5".
     */
    public String buildIds() {
        StringBuilder ids = new StringBuilder();
        for (HashMap row : rows) {
            if (ids.length() > 0) {
                ids.append(',');
            }
            // A row without an id adds "null". For example, ids 3 and 5 give "3,5".
            ids.append(row.get(ParamKeys.COLUMN_ID));
        }
        return ids.toString();
    }

    /**
     * The ids as built when the batch was made.
     */
    public String getQueryKey() {
        return queryKey;
    }
}
