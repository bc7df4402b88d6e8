/*
 * Host hooks a session uses to check for a user id, check the network and run database queries.
 */
package com.up.ads.uff3f.session;

import com.up.ads.core.database.query.QueryCallback;

public interface SessionCallback {
    boolean hasUserId();
    void onQueryResult(QueryCallback callback, Object ext);
    boolean isNetworkAvailable();
}
