/*
 * Builds and runs one HTTP request over HttpURLConnection. Callers chain the setters, at least
 * setUrl, and then call execute(). execute() opens the connection in connect() and returns an
 * HttpResponse that wraps it. connect() copies the instance's fields onto the connection, writes
 * any body, and may replace url and connection when it follows a redirect. Because redirected, url
 * and connection are instance state, each execute() depends on what earlier calls left behind.
 */
package com.up.ads.tool.http;

import android.text.TextUtils;

import com.up.ads.strings.HttpConstants;
import com.up.ads.tool.LogHelper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class HttpRequest {

    /**
     * Milliseconds, as HttpURLConnection.setConnectTimeout expects; the read timeout below is also
     * in milliseconds.
     */
    private int connectTimeout = 10000;
    private int readTimeout = 15000;
    private boolean useCaches = false;
    private URL url;
    /**
     * Stays true after a redirect, so a second execute() on the same instance will not follow any
     * redirect.
     */
    private boolean redirected = false;
    private HttpURLConnection connection;
    private String method = HttpConstants.METHOD_DEFAULT;
    private String body = null;
    private String cookie = null;
    private String contentType = null;
    /**
     * ConcurrentHashMap rejects null keys and values, which is why addHeader drops a null value
     * before calling put.
     */
    private Map<String, String> headers = new ConcurrentHashMap<String, String>();

    private HttpRequest() {

    }

    public static HttpRequest create() {
        return new HttpRequest();
    }

    /**
     * Any cookie is set first, then each header in turn, so a header added under the cookie header
     * name overwrites the cookie value.
     */
    private void connect() throws Exception {
        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            connection.setUseCaches(useCaches);
            connection.setRequestMethod(method);
            connection.setInstanceFollowRedirects(true);
            if (cookie != null) {
                connection.setRequestProperty(HttpConstants.HEADER_COOKIE, cookie);
            }
            if (headers != null && !headers.isEmpty()) {
                Set<String> keys = headers.keySet();
                for (String key : keys) {
                    connection.setRequestProperty(key, headers.get(key));
                }
            }
            // Output is switched on only for the POST constant and off for the two listed methods;
            // any other method keeps the connection's own setting.
            if (HttpConstants.METHOD_DEFAULT.equals(method) || HttpConstants.METHOD_NO_OUTPUT.equals(method)) {
                connection.setDoOutput(false);
            } else if (HttpConstants.METHOD_POST.equals(method)) {
                connection.setDoOutput(true);
            }
            // The body is written whatever the method, with DEFAULT_CONTENT_TYPE used unless
            // setContentType gave a value, and it is encoded with HttpConstants.CHARSET.
            if (body != null) {
                connection.setRequestProperty(HttpConstants.HEADER_CONTENT_TYPE, contentType != null ? contentType : HttpConstants.DEFAULT_CONTENT_TYPE);
                OutputStream os = connection.getOutputStream();
                os.write(body.getBytes(HttpConstants.CHARSET));
                os.close();
            }
            // follow at most one redirect by hand
            if (connection.getResponseCode() >= 300 && connection.getResponseCode() < 400) {
                String location = connection.getHeaderField(HttpConstants.HEADER_LOCATION);
                if (TextUtils.isEmpty(location)) {
                    location = connection.getHeaderField(HttpConstants.HEADER_LOCATION_FALLBACK);
                }
                // redirected is never reset, so the recursive connect() follows at most one
                // redirect, and only on the same host without leaving https, since the cookie,
                // headers and body go with it. Any other 3xx response is returned as it is.
                if (!redirected && !TextUtils.isEmpty(location) && isSameTarget(new URL(location))) {
                    redirected = true;
                    try {
                        // The first response's stream is closed and the connection dropped before
                        // the new one opens; a failure while closing is ignored because that
                        // connection is discarded anyway.
                        connection.getInputStream().close();
                    } catch (Exception e) {
                    }
                    connection.disconnect();
                    // url now points at the redirect target, so the nested connect() and the
                    // HttpResponse built in execute() both use the new connection.
                    setUrl(location);
                    connect();
                }
            }
        } catch (Throwable e) {
            LogHelper.e("makeConnection Exception: " + e);
            try {
                connection.disconnect();
            } catch (Throwable ex) {
            }
            // Every failure reaches the caller as a plain Exception with the original Throwable as
            // its cause, including failures from setUrl during a redirect.
            throw new Exception(e);
        }
    }

    private boolean isSameTarget(URL target) {
        return target.getHost().equalsIgnoreCase(url.getHost())
                && (target.getProtocol().equals(url.getProtocol()) || "https".equals(target.getProtocol()));
    }

    public HttpRequest setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
        return this;
    }

    public HttpRequest setUrl(String url) throws MalformedURLException {
        this.url = new URL(url);
        return this;
    }

    /**
     * Silently ignores an empty key or a null value instead of throwing; an empty value string is
     * kept.
     */
    public HttpRequest addHeader(String key, String value) {
        if (TextUtils.isEmpty(key) || value == null) {
            return this;
        }
        headers.put(key, value);
        return this;
    }

    public HttpRequest setCookie(String cookie) {
        this.cookie = cookie;
        return this;
    }

    public HttpRequest setContentType(String contentType) {
        this.contentType = contentType;
        return this;
    }

    public HttpRequest setBody(String body) {
        this.body = body;
        return this;
    }

    public HttpRequest setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
        return this;
    }

    public HttpRequest setMethod(String method) {
        this.method = method;
        return this;
    }

    /**
     * Needs setUrl first. The HttpResponse wraps whatever connection connect() left in place,
     * which is the redirected one when a redirect was followed.
     */
    public HttpResponse execute() throws Exception {
        if (url == null) {
            throw new IOException("URL is empty");
        }
        connect();
        return new HttpResponse(connection);
    }
}
