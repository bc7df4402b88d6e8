/*
 * Runs one HTTP GET or POST, defined by a subclass's URL, parameters and cookie, on a cached
 * thread pool shared by every request, and reports the body to a ResponseListener. start() sets
 * the running flag and submits a GetterTask. The task builds the URL (query string for GET, form
 * body for POST), opens the connection, and reads the body only on a 200. It then calls onSuccess
 * or onError, or re-enters start() while shouldRetry() agrees. The running flag is shared between
 * the caller and the worker thread, and the task clears it on each of its exit paths.
 */
package com.up.ads.request;

import android.text.TextUtils;

import com.up.ads.strings3.ParamKeys;
import com.up.ads.analytics.events.DebugFlags;
import com.up.ads.core.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class HttpRequest {


    /**
     * Called on the worker thread; when null, results are dropped but the request still runs and
     * clears its flag.
     */
    private ResponseListener listener;

    /**
     * Guards one instance against overlapping runs: start() ignores calls while it is true.
     */
    private boolean running;

    /**
     * Only grows, once per retry the task performs; getRetryCount exposes it.
     */
    private int retryCount;

    //线程池
    private static ExecutorService executor = null;


    public abstract String getUrl();

    /**
     * Keys and values are cast to String when appended; if this throws, the task catches it and
     * treats the result as null.
     */
    public abstract Map getParams();

    /**
     * When false and getParams yields null, the task ends without calling the listener.
     */
    public abstract boolean allowNullParams();

    /**
     * When true, a 200 with an empty body is reported as onSuccess with an empty string instead of
     * going to retry or error.
     */
    public boolean allowEmptyBody() {
        return false;
    }

    public abstract String getCookie();

    public void setListener(ResponseListener listener) {
        this.listener = listener;
    }


    /**
     * Skips a null map, a null or empty key and a null value; an empty-string value is still
     * stored.
     */
    public void putIfNotEmpty(Map<String, String> map, String key, String value) {
        if (map != null && !TextUtils.isEmpty(key) && value != null)
            map.put(key, value);
    }

    /**
     * Decides the method, the content type and whether parameters go in the query string or in the
     * form body.
     */
    public boolean isPost() {
        return false;
    }


    private String appendParams(Map params, String url) {

        if (params == null)
            return url;
        //将params参数拼接在url后面
        if (params != null) {
            StringBuilder uriBuilder = new StringBuilder();
            Set<String> keys = params.keySet();
            for (String key : keys) {
                String value = (String) params.get(key);
                if (uriBuilder.length() > 0)
                    uriBuilder.append('&');
                if (value == null)
                    value = "";
                try {
                    uriBuilder.append(URLEncoder.encode(key, "UTF-8"))
                            .append('=')
                            .append(URLEncoder.encode(value, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                }
            }
            if (url.isEmpty())
                return uriBuilder.toString();
            if (url.contains("?")) {
                url = url + "&" + uriBuilder.toString();
            } else {
                url = url + "?" + uriBuilder.toString();
            }
        }
        return url;
    }


    //重试次数++
    public void incrementRetry() {
        retryCount++;
    }

    public abstract boolean shouldRetry();


    /**
     * Returns at once if this instance is already running; otherwise it creates the pool if needed
     * and queues a new task.
     */
    public void start() {
        if (isRunning()) {
            return;
        }
        // Set before the task is submitted, so a repeated start() from the caller is ignored until
        // the task finishes.
        running = true;// 每次请求方法被调用，都首先将running的值更新为"true"
        if (executor == null) {
            synchronized (HttpRequest.class) {
                if (executor == null) {
                    executor = Executors.newCachedThreadPool();
                }
            }
        }
        //开启线程
        executor.execute(new GetterTask());
        if (DebugFlags.debug) {
            Logger.log("startRequest...");
        }

    }

    private void clearRunning() {
        running = false;// 每次请求结束，重置请求标识为"false"
    }

    private class GetterTask implements Runnable {//真正请求的地方

        @Override
        public void run() {
            //参数检查
            String urlStr = getUrl();
            // Ends before any network work.
            if (TextUtils.isEmpty(urlStr)) {
                clearRunning();
                if (listener != null) {
                    listener.onError("url is null", -400);//urlStr为空
                }
                return;
            }
            Map params = null;
            try {
                params = getParams();
            } catch (Throwable t) {
                t.printStackTrace();
            }
            // When null params are allowed, a GET keeps its URL unchanged and a POST sends an
            // empty body.
            if (params == null && !allowNullParams()) {//是否允许params为空，不允许的话退出
                clearRunning();
                if (DebugFlags.verbose) {
                    Logger.log("GetterTask fail: map is null");
                }
                return;
            }

            if (!isPost()) {//将params拼接在urlStr后面
                urlStr = appendParams(params, urlStr);
            }
            if (DebugFlags.verbose) {
                Logger.log("GetterTask urlStr: " + urlStr);
            }
            URL url = null;
            try {
                url = new URL(urlStr);//创建URL对象
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            if (url == null) {
                clearRunning();
                if (DebugFlags.verbose) {
                    Logger.log("GetterTask fail: url is null");
                }
                return;
            }
            HttpURLConnection conn = null;
            int httpCode = 0;
            String response = "";
            try {
                conn = (HttpURLConnection) url.openConnection();
                // Timeouts throw, and the exception is caught below; httpCode stays 0 if no status
                // was read.
                conn.setConnectTimeout(25000);
                conn.setReadTimeout(15000);
                conn.setUseCaches(false);
                conn.setRequestMethod(isPost() ? "POST" : "GET");
                // Redirects are not followed, so a 3xx status reaches the empty-response branch
                // below.
                conn.setInstanceFollowRedirects(false);


                if (isPost()) {
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    conn.setRequestProperty(ParamKeys.HEADER_NAME_CONTENT_TYPE, ParamKeys.CONTENT_TYPE_FORM);
                } else {
                    conn.setDoOutput(false);
                    conn.setRequestProperty(ParamKeys.HEADER_NAME_CONTENT_TYPE, ParamKeys.CONTENT_TYPE_PLAIN);
                }
                conn.setRequestProperty(ParamKeys.HEADER_ACCEPT, ParamKeys.ACCEPT_JSON);
                conn.setRequestProperty(ParamKeys.HEADER_ACCEPT_CHARSET, ParamKeys.ACCEPT_CHARSET_UTF8);
                String cookie = getCookie();
                if (DebugFlags.verbose) {
                    Logger.log(ParamKeys.HEADER_COOKIE + ": " + cookie);
                }
                if (!TextUtils.isEmpty(cookie)) {
                    conn.setRequestProperty(ParamKeys.HEADER_COOKIE, cookie);
                }

                // The body must be written before getResponseCode(), which sends the request and
                // reads the status.
                if (isPost()) {
                    OutputStream out = conn.getOutputStream();
                    out.write(appendParams(params, "").getBytes("UTF-8"));
                    out.close();
                }

                httpCode = conn.getResponseCode();

                if (DebugFlags.verbose) {
                    Logger.log("GetterTask http code: " + httpCode);
                }

                // Only a 200 body is read; any other status leaves response as "".
                if (httpCode == HttpURLConnection.HTTP_OK) {//请求状态码（成功）
                    InputStream in = conn.getInputStream();
                    ByteArrayOutputStream bao = new ByteArrayOutputStream();
                    byte buffer[] = new byte[1024 * 4];
                    int len = -1;
                    while ((len = in.read(buffer)) != -1) {
                        bao.write(buffer, 0, len);
                    }
                    // Decodes with the platform default charset.
                    response = bao.toString();
                    in.close();
                    bao.close();

                }
            } catch (Exception e) {
                Logger.log("GetterTask exception: " + e);
                e.printStackTrace();
            } finally {
                try {
                    conn.disconnect();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
            // A non-empty body is a success. An empty body counts as a success only for a 200 when
            // allowEmptyBody() is true; otherwise the request retries or fails. For example, a 404
            // leaves response "" with httpCode 404, so without a retry the listener gets
            // onError("", 404); a connect timeout gives code 0.
            if (!TextUtils.isEmpty(response)) {
                if (listener != null) {
                    listener.onSuccess(response, httpCode);
                }
            } else {
                if (!(httpCode == HttpURLConnection.HTTP_OK && allowEmptyBody())) {
                    if (shouldRetry()) {//调用外部方法shouldRetry判断是否需要重试
                        // The flag must be cleared first, or start() would return without queuing;
                        // the new task runs on the pool while this one returns.
                        incrementRetry();
                        clearRunning();
                        start();
                        return;
                    }

                    clearRunning();
                    if (listener != null) {
                        listener.onError("", httpCode);
                    }
                    return;
                } else {
                    if (listener != null) {
                        listener.onSuccess(response, httpCode);
                    }
                }
            }

            clearRunning();
        }
    }

    public int getRetryCount() {
        return retryCount;
    }

    public boolean isRunning() {
        return running;
    }
}
