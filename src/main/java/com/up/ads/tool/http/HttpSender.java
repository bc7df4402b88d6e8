/*
 * Sends GET and POST requests through HttpRequest and returns the response body as a string, or an
 * empty string on any failure. The fallback path takes a URL's host from a fixed set, looks up an
 * address for it through a probe request, and keeps that address in a static map shared by all
 * callers. A later request can then go to the address directly, with the original host sent in a
 * Host header. Error and event reports go through EventReporter, and each kind is rate-limited by
 * a timestamp stored in PrefsHelper so it is sent at most once per 24 hours.
 */
package com.up.ads.tool.http;

import android.text.TextUtils;

import com.up.ads.UpBaseSdk;
import com.up.ads.strings.HttpConstants;
import com.up.ads.tool.LogHelper;
import com.up.ads.core.util.PrefsHelper;
import com.up.ads.core.util.EventReporter;

import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 简易的HTTP访问工具类
 */
public class HttpSender {

    /**
     * Four dot-separated runs of digits; each run may be empty, and nothing limits the size of a
     * part.
     */
    private static final Pattern ipPattern = Pattern.compile("(\\d*)\\.(\\d*)\\.(\\d*)\\.(\\d*)");

    /**
     * Keys are the fixed hosts from the static block. An empty value means no address is cached
     * yet, because ConcurrentHashMap cannot hold null.
     */
    private static final Map<String, String> cachedHosts = new ConcurrentHashMap<String, String>();

    static {
        cachedHosts.put(HttpConstants.HOST_1, "");
        cachedHosts.put(HttpConstants.HOST_2, "");
        cachedHosts.put(HttpConstants.HOST_3, "");

        cachedHosts.put(HttpConstants.HOST_4, "");
        cachedHosts.put(HttpConstants.HOST_5, "");
        cachedHosts.put(HttpConstants.HOST_6, "");
        cachedHosts.put(HttpConstants.HOST_7, "");

        cachedHosts.put(HttpConstants.HOST_8, "");
        cachedHosts.put(HttpConstants.HOST_9, "");
        cachedHosts.put(HttpConstants.HOST_10, "");
        cachedHosts.put(HttpConstants.HOST_11, "");
    }

    /**
     * Finds the first fixed host, in map iteration order, that occurs anywhere in url. On a cache
     * hit it returns the URL with the cached address in place of the host. On a miss it probes and
     * fills the cache but still returns an empty string, so only a later call benefits.
     */
    private static String replaceCachedHost(String url) {
        String newUrl = "";
        for (String host : cachedHosts.keySet()) {
            if (!url.contains(host)) {
                continue;
            }
            if (!TextUtils.isEmpty(cachedHosts.get(host))) {
                // String.replace swaps every occurrence of the host text, not only the one in the
                // authority part.
                newUrl = url.replace(host, cachedHosts.get(host));
            } else {
                // ask the probe service for the host's address and cache the first one found
                try {
                    // A nested HttpRequest with default timeouts. Its failures, and JSON parse
                    // errors, land in the catch below.
                    String hostres = HttpRequest.create().setUrl(buildProbeUrl(host)).execute().getBody();
                    if (!TextUtils.isEmpty(hostres)) {
                        JSONObject jhostres = new JSONObject(hostres);
                        if (jhostres.has(HttpConstants.KEY_ANSWER)) {
                            JSONArray jlist = jhostres.getJSONArray(HttpConstants.KEY_ANSWER);
                            if (jlist != null && jlist.length() > 0) {
                                for (int x = 0; x < jlist.length(); x++) {
                                    JSONObject jitem = jlist.optJSONObject(x);
                                    String type = jitem.optString(HttpConstants.KEY_TYPE);
                                    // Only entries of the address type count; the first whose data
                                    // matches ipPattern is used and the rest are skipped.
                                    if (HttpConstants.TYPE_ADDRESS.equals(type)) {
                                        String ip = jitem.optString(HttpConstants.KEY_DATA);
                                        if (ipPattern.matcher(ip).matches()) {
                                            // 86400000 ms is 24 hours. The stored time is updated
                                            // before the event is sent, so a failed send is not
                                            // retried that day. The key carries the host, so each
                                            // host is throttled on its own.
                                            if (System.currentTimeMillis() - PrefsHelper.getLong(UpBaseSdk.getContext(), HttpConstants.PREF_RESOLVED_PREFIX + host) > 86400000L) {
                                                PrefsHelper.putLong(UpBaseSdk.getContext(), HttpConstants.PREF_RESOLVED_PREFIX + host, System.currentTimeMillis());
                                                HashMap<String, String> params = new HashMap<String, String>();
                                                params.put(HttpConstants.PARAM_HOST, host);
                                                params.put(HttpConstants.PARAM_IP, ip);
                                                EventReporter.getInstance().event(HttpConstants.EVENT_HOST_RESOLVED).params(params).send();
                                            }
                                            // Stored only in the static map, so the cached address
                                            // lasts for the life of the process.
                                            cachedHosts.put(host, ip);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Throwable e2) {
                    // One shared key throttles probe failures for all hosts together.
                    if (System.currentTimeMillis() - PrefsHelper.getLong(UpBaseSdk.getContext(), HttpConstants.PREF_PROBE_ERROR) > 86400000L) {
                        PrefsHelper.putLong(UpBaseSdk.getContext(), HttpConstants.PREF_PROBE_ERROR, System.currentTimeMillis());
                        EventReporter.getInstance().reportError(HttpConstants.MSG_PROBE_ERROR + e2.getMessage());
                    }
                }
                if (System.currentTimeMillis() - PrefsHelper.getLong(UpBaseSdk.getContext(), HttpConstants.PREF_UNRESOLVED_PREFIX + host) > 86400000L && !cachedHosts.containsKey(host)) {
                    PrefsHelper.putLong(UpBaseSdk.getContext(), HttpConstants.PREF_UNRESOLVED_PREFIX + host, System.currentTimeMillis());
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put(HttpConstants.PARAM_HOST, host);
                    EventReporter.getInstance().event(HttpConstants.EVENT_HOST_UNRESOLVED).params(params).send();
                }
            }
            // Stops after the first matching host whether or not an address was found, so at most
            // one host per URL is probed or replaced.
            break;
        }
        return newUrl;
    }

    /**
     * Passes no content type, so only the default from HttpRequest can apply.
     */
    public static String get(String url, String cookie) {
        return send(HttpConstants.REQUEST_GET, url, null, cookie, null);
    }

    public static String post(String url, String body, String cookie) {
        return send(HttpConstants.REQUEST_POST, url, body, cookie, null);
    }

    /**
     * Empty body, cookie and content type are treated as absent. Any method other than the POST
     * constant leaves HttpRequest at its default method.
     */
    private static String send(String method, String url, String body, String cookie, String contentType) {
        String result = "";
        // 正常访问
        try {
            HttpRequest request = HttpRequest.create().setUrl(url);
            if (method.equals(HttpConstants.REQUEST_POST)) {
                request.setMethod(HttpConstants.METHOD_POST);
            }
            if (!TextUtils.isEmpty(body)) {
                request.setBody(body);
            }
            if (!TextUtils.isEmpty(cookie)) {
                request.setCookie(cookie);
            }
            if (!TextUtils.isEmpty(contentType)) {
                request.setContentType(contentType);
            }
            // getBody already turns read failures into an empty string, so this catch only sees
            // errors from building or executing the request.
            result = request.execute().getBody();
        } catch (UnknownHostException e1) {
            // 无法解析域名
            LogHelper.e("httpSend Exception: " + e1);
            // This host string keys the throttle and is sent as the Host header on the retry
            // below.
            String host = extractHost(url);
            // Throttled per extracted host; if extractHost fails, every such URL shares the key
            // built from an empty host.
            if (System.currentTimeMillis() - PrefsHelper.getLong(UpBaseSdk.getContext(), HttpConstants.PREF_UNKNOWN_HOST_PREFIX + host) > 86400000L) {
                PrefsHelper.putLong(UpBaseSdk.getContext(), HttpConstants.PREF_UNKNOWN_HOST_PREFIX + host, System.currentTimeMillis());
                EventReporter.getInstance().reportError(HttpConstants.MSG_UNKNOWN_HOST + url + " " + e1.getMessage());
                HashMap<String, String> params = new HashMap<String, String>();
                params.put(HttpConstants.PARAM_DOMAIN, host);
                EventReporter.getInstance().event(HttpConstants.EVENT_UNKNOWN_HOST).params(params).send();
            }
            // 尝试使用缓存IP直接访问
            String newUrl = replaceCachedHost(url);
            // Empty when no fixed host matched or no address was cached yet; then no retry happens
            // and result stays empty.
            if (!TextUtils.isEmpty(newUrl)) {
                try {
                    // Applied to the rewritten URL before the retry request is built.
                    newUrl = newUrl.replace(HttpConstants.URL_REPLACE_TARGET, HttpConstants.URL_REPLACEMENT);
                    HttpRequest request = HttpRequest.create().setUrl(newUrl);
                    if (method.equals(HttpConstants.REQUEST_POST)) {
                        request.setMethod(HttpConstants.METHOD_POST);
                    }
                    if (!TextUtils.isEmpty(body)) {
                        request.setBody(body);
                    }
                    if (!TextUtils.isEmpty(cookie)) {
                        request.setCookie(cookie);
                    }
                    // Keeps the original name in front of the server even though the URL now
                    // carries an address.
                    request.addHeader(HttpConstants.HEADER_HOST, host);
                    result = request.execute().getBody();
                } catch (Throwable e2) {
                    // Retry failures share one key, so only the first per day is reported across
                    // all URLs.
                    if (System.currentTimeMillis() - PrefsHelper.getLong(UpBaseSdk.getContext(), HttpConstants.PREF_RETRY_ERROR) > 86400000L) {
                        PrefsHelper.putLong(UpBaseSdk.getContext(), HttpConstants.PREF_RETRY_ERROR, System.currentTimeMillis());
                        EventReporter.getInstance().reportError(HttpConstants.MSG_RETRY_ERROR + newUrl + " " + e2.getMessage());
                    }
                }
            }
        } catch (Throwable e1) {
            LogHelper.e("httpSend Exception: " + e1);
            // Any other failure, with the URL, is reported at most once per day under one shared
            // key.
            if (System.currentTimeMillis() - PrefsHelper.getLong(UpBaseSdk.getContext(), HttpConstants.PREF_SEND_ERROR) > 86400000L) {
                PrefsHelper.putLong(UpBaseSdk.getContext(), HttpConstants.PREF_SEND_ERROR, System.currentTimeMillis());
                EventReporter.getInstance().reportError(HttpConstants.MSG_SEND_ERROR + url + " " + e1.getMessage());
            }
        }
        return result;
    }

    /**
     * Cuts the host out by string positions rather than parsing the URL. It returns an empty
     * string when the end marker is absent or lies before the start.
     */
    private static String extractHost(String url) {
        String host = "";
        try {
            // Without "//", indexOf gives -1 and start becomes 1.
            int start = url.indexOf("//") + 2;
            int end = 0;
            if (url.indexOf(HttpConstants.HOST_END_MARKER) > 0) {
                end = (url.indexOf(HttpConstants.HOST_END_MARKER) + 4);
            }
            // Checked second, so when both markers occur the short marker's position decides end.
            if (url.indexOf(HttpConstants.HOST_END_MARKER_SHORT) > 0) {
                end = (url.indexOf(HttpConstants.HOST_END_MARKER_SHORT) + 3);
            }
            // Example: start 8 and the short marker at index 20 gives end 23 and the substring
            // from 8 to 23.
            if (end > start) {
                host = url.substring(start, end);
            }
        } catch (Throwable e) {
            if (System.currentTimeMillis() - PrefsHelper.getLong(UpBaseSdk.getContext(), HttpConstants.PREF_EXTRACT_ERROR) > 86400000L) {
                PrefsHelper.putLong(UpBaseSdk.getContext(), HttpConstants.PREF_EXTRACT_ERROR, System.currentTimeMillis());
                EventReporter.getInstance().reportError(HttpConstants.MSG_EXTRACT_ERROR + e.getMessage());
            }
        }
        return host;
    }

    /**
     * The probe path is the fixed prefix, then the host, then "/a".
     */
    private static String buildProbeUrl(String host) {
        return HttpConstants.PROBE_URL_PREFIX + host + "/a";
    }
}
