// Stands in for the SDK's own config servers (the real hosts are not reachable here): zone ping, GDPR check,
// privacy config, config key, ad config, privacy status and A/B config, at the paths ServerUrls builds. StandInServer
// hands every path it has no exact route for to handlerFor(). Replies are computed from the request and the data
// file ads-config.json next to this file ("${server}" in it becomes the server's address).
package com.up.stub.server;

import com.sm.up.decode.UpDecode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.up.ads.config.ServerUrls;
import com.up.ads.strings.HttpConstants;
import com.up.ads.strings2.AdConstants;
import com.up.ads.strings3.ParamKeys;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class StandInAds {
    /** The data file, relative to the project's folder (the working folder of mvn and the example). */
    public static final String DATA_FILE = "stubs/java/com/up/stub/server/ads-config.json";

    private static final AtomicInteger pings = new AtomicInteger();
    private static final Map<String, Integer> statuses = new ConcurrentHashMap<>();

    private StandInAds() {
    }

    /** How many zone pings arrived so far. */
    public static int pingCount() {
        return pings.get();
    }

    /** The last privacy status the app reported, or null. */
    public static Integer status(String appId) {
        return statuses.get(appId);
    }

    static HttpHandler handlerFor(String path) {
        if (path.startsWith(path(ServerUrls.pingUrls[0]).replaceAll("[^/]*$", ""))) return StandInAds::ping;
        if (path.equals(path(ServerUrls.getGdprIpUrl()))) return StandInAds::gdpr;
        if (path.startsWith(path(ServerUrls.getConfigUrl()) + "/")) return StandInAds::privacy;
        if (path.startsWith(path(ServerUrls.getEncodedConfigUrl()) + "/")) return StandInAds::configKey;
        if (path.startsWith(path(ServerUrls.getDecodedConfigUrl()) + "/")) return StandInAds::adConfig;
        if (path.startsWith(path(ServerUrls.getStatusUrl()) + "/")) return StandInAds::status;
        if (path.equals(path(ServerUrls.getAbtConfigUrl()))) return StandInAds::abtest;
        if (path.startsWith(path(ServerUrls.getBiddingUrl()) + "/")) return StandInBidding::rank;
        return null;
    }

    /** The zone the data file gives, then the caller's address: a "domestic" start means a domestic user. */
    private static void ping(HttpExchange ex) throws IOException {
        pings.incrementAndGet();
        StandInServer.reply(ex, 200, data().optString("zone") + " " + ex.getRemoteAddress().getAddress().getHostAddress());
    }

    /** is_eu is 1 when the package in the request's cookie is one of the data file's eu_packages. */
    private static void gdpr(HttpExchange ex) throws IOException {
        String cookie = String.valueOf(ex.getRequestHeaders().getFirst("Cookie"));
        String pkg = cookie.replaceAll(".*" + ParamKeys.COOKIE_PACKAGE + "=([^;]*).*", "$1");
        JSONArray euPackages = data().optJSONArray("eu_packages");
        boolean eu = false;
        for (int i = 0; i < euPackages.length(); i++) {
            eu |= pkg.equals(euPackages.optString(i));
        }
        replyJson(ex, 200, "{\"is_eu\":" + (eu ? 1 : 0) + "}");
    }

    /** The data file's privacy fields, with m_status = the status this app reported last (0 if none). */
    private static void privacy(HttpExchange ex) throws IOException {
        String appId = appId(ex, ServerUrls.getConfigUrl());
        if (appId == null) {
            replyJson(ex, 403, "");
            return;
        }
        JSONObject privacy = data().optJSONObject("privacy");
        put(privacy, "m_status", statuses.getOrDefault(appId, 0));
        replyJson(ex, 200, privacy.toString());
    }

    /** The config's key is its strategy, which the SDK keeps from the last parse. */
    private static void configKey(HttpExchange ex) throws IOException {
        JSONObject reply = new JSONObject();
        boolean ok = appId(ex, ServerUrls.getEncodedConfigUrl()) != null;
        put(reply, AdConstants.RESPONSE_CODE_KEY, ok ? 200 : 403);
        put(reply, AdConstants.RESPONSE_BODY_KEY, data().optJSONObject("config").optString(AdConstants.KEY_STRATEGY));
        StandInServer.reply(ex, 200, reply.toString());
    }

    /** {code, data: config}, encoded with UpDecode as the SDK decodes it. */
    private static void adConfig(HttpExchange ex) throws IOException {
        JSONObject reply = new JSONObject();
        boolean ok = appId(ex, ServerUrls.getDecodedConfigUrl()) != null;
        put(reply, AdConstants.RESPONSE_CODE_KEY, ok ? 200 : 403);
        put(reply, AdConstants.RESPONSE_DATA_KEY, data().optJSONObject("config"));
        StandInServer.reply(ex, 200, UpDecode.encodeTextForString(reply.toString(), null));
    }

    /** Keeps the status that ends the path for the app. */
    private static void status(HttpExchange ex) throws IOException {
        String appId = appId(ex, ServerUrls.getStatusUrl());
        String path = ex.getRequestURI().getPath();
        if (appId == null) {
            replyJson(ex, 403, "");
            return;
        }
        statuses.put(appId, Integer.valueOf(path.substring(path.lastIndexOf('/') + 1)));
        replyJson(ex, 200, "");
    }

    /** The data file's abtest object ({placement: config}) for a request that names its package. */
    private static void abtest(HttpExchange ex) throws IOException {
        String pkg = StandInServer.params(ex).get(AdConstants.PACKAGE_NAME_KEY);
        if (pkg == null || pkg.isEmpty()) {
            StandInServer.reply(ex, 400, "");
        } else {
            StandInServer.reply(ex, 200, data().optJSONObject("abtest").toString());
        }
    }

    /**
     * The app id of a request to base + "[/app]/appId/secret...", when the encoded body names the same app id;
     * otherwise null.
     */
    private static String appId(HttpExchange ex, String url) throws IOException {
        String rest = ex.getRequestURI().getPath().substring(path(url).length()).replaceFirst("^/app/", "/");
        String appId = rest.split("/")[1];
        return appId.equals(encodedForm(ex).get(HttpConstants.APP_ID_KEY)) ? appId : null;
    }

    /** The request's form body, encoded with UpDecode as the SDK sends it. */
    static Map<String, String> encodedForm(HttpExchange ex) throws IOException {
        Map<String, String> body = new HashMap<>();
        for (String pair : UpDecode.decodeTextForString(StandInServer.readBody(ex), null).split("&")) {
            String[] kv = pair.split("=", 2);
            body.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        return body;
    }

    /** {code, data: dataText}; data is left out when empty. */
    private static void replyJson(HttpExchange ex, int code, String dataText) throws IOException {
        JSONObject reply = new JSONObject();
        put(reply, AdConstants.RESPONSE_CODE_KEY, code);
        if (!dataText.isEmpty()) {
            put(reply, AdConstants.RESPONSE_DATA_KEY, dataText);
        }
        StandInServer.reply(ex, 200, reply.toString());
    }

    private static JSONObject data() throws IOException {
        String text = new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8);
        try {
            return new JSONObject(text.replace("${server}", System.getProperty(ServerUrls.SETTING)));
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static void put(JSONObject json, String key, Object value) throws IOException {
        try {
            json.put(key, value);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static String path(String url) {
        return URI.create(url).getPath();
    }
}
