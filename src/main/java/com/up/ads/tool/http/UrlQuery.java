/*
 * Builds a URL-encoded query string of key=value pairs joined by '&', from one or more maps, and
 * can attach it to a URL.
 */
package com.up.ads.tool.http;

import android.text.TextUtils;

import com.up.ads.strings.HttpConstants;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class UrlQuery {

    private StringBuffer buffer = new StringBuffer();

    /**
     * Both key and value pass through URLEncoder with HttpConstants.CHARSET; encoding errors are
     * swallowed, so a bad pair is skipped without notice.
     */
    private UrlQuery appendParam(String key, String value) {
        try {
            if (buffer.length() > 0) {
                buffer.append('&');
            }
            // A null or empty value becomes "key=", so the key is still present.
            if (TextUtils.isEmpty(value)) {
                value = "";
            }
            buffer.append(URLEncoder.encode(key, HttpConstants.CHARSET)).append('=').append(URLEncoder.encode(value, HttpConstants.CHARSET));
        } catch (Throwable e) {
        }
        return this;
    }

    /**
     * Same behaviour as the Map overload, and Java picks it for HashMap arguments. Entries with an
     * empty key or a null value are skipped, and pairs follow the map's iteration order.
     */
    public UrlQuery addParams(HashMap<String, String> params) {
        if (params != null) {
            Set<String> keys = params.keySet();
            for (String key : keys) {
                if (TextUtils.isEmpty(key)) {
                    continue;
                }
                if (params.get(key) == null) {
                    continue;
                }
                appendParam(key, params.get(key));
            }
        }
        return this;
    }

    public UrlQuery addParams(Map<String, String> params) {
        if (params != null) {
            Set<String> keys = params.keySet();
            for (String key : keys) {
                if (TextUtils.isEmpty(key)) {
                    continue;
                }
                if (params.get(key) == null) {
                    continue;
                }
                appendParam(key, params.get(key));
            }
        }
        return this;
    }

    public String appendToUrl(String url) {
        return url + (url.contains("?") ? "&" : "?") + this.toString();
    }

    @Override
    public String toString() {
        return buffer.toString();
    }
}
