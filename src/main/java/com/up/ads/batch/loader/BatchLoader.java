package com.up.ads.batch.loader;

import android.content.Context;

import com.up.ads.analytics.events.DebugFlags;
import com.up.ads.core.util.Logger;
import com.up.ads.internal.config.server.SdkInfo;
import com.up.ads.internal.util.DeviceUtils;
import com.up.ads.request.HttpRequest;
import com.up.ads.request.ResponseListener;
import com.up.ads.strings3.ParamKeys;
import com.up.ads.uff3f.analysis.AnalysisController;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Uploads batches of rows one at a time (POST to SdkInfo.getUploadUrl(), the rows as a JSON array
 * in the form field ParamKeys.UPLOAD_DATA). A batch added while another is uploading waits in
 * pending. Without network a batch fails at once, so its rows are marked for retry.
 */
public class BatchLoader {
    private BatchListener listener;
    /**
     * Guarded by this. Batches leave the list in the order they were added.
     */
    private final List<RequestBatch> pending = new ArrayList<>();
    /**
     * Never above 1, because next starts an upload only when active is 0.
     */
    private int active;

    public void setListener(BatchListener listener) {
        this.listener = listener;
    }

    public synchronized int pendingCount() {
        return pending.size();
    }

    public synchronized int activeCount() {
        return active;
    }

    public synchronized boolean isBusy() {
        return active > 0;
    }

    public void addBatch(List<HashMap> rows) {
        // A null or empty list makes no batch and no callback.
        if (rows == null || rows.isEmpty()) {
            return;
        }
        synchronized (this) {
            pending.add(new RequestBatch(rows));
        }
        // Called outside the lock, so the upload start and listener calls never hold it.
        next();
    }

    private void next() {
        RequestBatch batch;
        synchronized (this) {
            if (active > 0 || pending.isEmpty()) {
                return;
            }
            batch = pending.remove(0);
            // Counted as active before the lock is released, so a concurrent next cannot start a
            // second upload.
            active++;
        }
        if (listener != null && !listener.isNetworkAvailable()) {
            // While offline, each batch fails here and finish takes the next one, so all pending
            // batches are drained as failures.
            finish(batch, false);
            return;
        }
        UploadRequest request = new UploadRequest(batch);
        request.start();
    }

    /**
     * active is lowered before the listener is told, so the listener sees the loader idle.
     */
    private void finish(RequestBatch batch, boolean success) {
        synchronized (this) {
            active--;
        }
        if (DebugFlags.verbose) {
            Logger.log("upload " + batch.getQueryKey() + " success: " + success);
        }
        if (listener != null) {
            listener.onBatchDone(batch, success);
        }
        // When a batch ends, the next pending one starts.
        next();
    }

    private class UploadRequest extends HttpRequest {
        private final RequestBatch batch;

        UploadRequest(final RequestBatch batch) {
            this.batch = batch;
            setListener(new ResponseListener() {
                @Override
                public void onError(String result, int errorCode) {
                    finish(batch, false);
                }

                @Override
                public void onSuccess(String result, int code) {
                    finish(batch, true);
                }
            });
        }

        @Override
        public String getUrl() {
            return SdkInfo.getUploadUrl();
        }

        @Override
        public Map getParams() {
            Map<String, String> params = new HashMap<>();
            // The rows, each a map of ID, key and value, are sent as one JSON array.
            params.put(ParamKeys.UPLOAD_DATA, new JSONArray(batch.getRows()).toString());
            String userId = AnalysisController.getInstance().getData().apiKey;
            // The user id is taken from Settings.apiKey, and the app key from ConfigStore.
            putIfNotEmpty(params, ParamKeys.KEY_USER_ID, userId);
            putIfNotEmpty(params, ParamKeys.APP_KEY, AnalysisController.getInstance().getConfig().appKey);
            return params;
        }

        @Override
        public boolean allowNullParams() {
            return false;
        }

        @Override
        public String getCookie() {
            Context context = AnalysisController.getInstance().getContext();
            // When there is no context, no cookie is sent.
            return context == null ? null : DeviceUtils.buildCookie(context);
        }

        @Override
        public boolean isPost() {
            return true;
        }

        /**
         * A failed batch is not sent again here: its rows are marked for retry in the table.
         */
        @Override
        public boolean shouldRetry() {
            return false;
        }
    }
}
