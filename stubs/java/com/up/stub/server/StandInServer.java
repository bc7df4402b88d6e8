// Stands in for the SDK's own servers (the real hosts are not reachable here): one in-process JDK
// HTTP server on 127.0.0.1 and a free port. start() sets the one server setting, the system property
// upads.server, to its address. It answers the analytics endpoints (user id, defaults, event upload);
// other areas add their endpoints with route(). Replies are computed from the request.
package com.up.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.up.ads.config.ServerUrls;
import com.up.ads.internal.util.crypto.Hasher;
import com.up.ads.strings3.ParamKeys;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public final class StandInServer {
    /** When not 0, every endpoint answers this status with an empty body. */
    public static volatile int failStatus;

    private static final Map<String, HttpHandler> routes = new ConcurrentHashMap<>();
    private static final List<Map<String, String>> uploads = new CopyOnWriteArrayList<>();
    private static HttpServer server;
    private static String baseUrl;

    static {
        route("/analytics/user", StandInServer::userId);
        route("/analytics/defaults", StandInServer::defaults);
        route("/analytics/upload", StandInServer::upload);
        route(IconImage.PATH, IconImage::serve);
        route(StandInBidding.PATH, StandInBidding::auction);
    }

    private StandInServer() {
    }

    /**
     * Starts the server once; later calls return the same address. Sets upads.server each time.
     */
    public static synchronized String start() {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            server.createContext("/", StandInServer::dispatch);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stand-in-server");
                t.setDaemon(true);
                return t;
            }));
            server.start();
            baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        }
        System.setProperty(ServerUrls.SETTING, baseUrl);
        return baseUrl;
    }

    /** Adds or replaces the handler of an exact path; works before and after start(). */
    public static void route(String path, HttpHandler handler) {
        routes.put(path, handler);
    }

    /** Every row received by the upload endpoint, in arrival order: ID, key, value, user_id. */
    public static List<Map<String, String>> uploads() {
        return new ArrayList<>(uploads);
    }

    /** The request's parameters: the URL query and, for a form POST, the body. */
    public static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> params = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), params);
        if ("POST".equals(ex.getRequestMethod())) {
            parseForm(readBody(ex), params);
        }
        return params;
    }

    public static String readBody(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    public static void reply(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static void dispatch(HttpExchange ex) throws IOException {
        try {
            HttpHandler handler = routes.get(ex.getRequestURI().getPath());
            handler = handler != null ? handler : StandInAds.handlerFor(ex.getRequestURI().getPath());
            if (failStatus != 0) {
                reply(ex, failStatus, "");
            } else if (handler == null) {
                reply(ex, 404, "");
            } else {
                handler.handle(ex);
            }
        } catch (Exception e) {
            reply(ex, 500, "");
        } finally {
            ex.close();
        }
    }

    /** User id from the device id sent: {success, user_id, code}; no device id gives success false. */
    private static void userId(HttpExchange ex) throws IOException {
        String deviceId = params(ex).get(ParamKeys.DEVICE_ID);
        JSONObject json = new JSONObject();
        try {
            boolean ok = deviceId != null && !deviceId.isEmpty();
            json.put(ParamKeys.KEY_SUCCESS, ok);
            json.put(ParamKeys.KEY_CODE, ok ? 200 : 400);
            if (ok) {
                json.put(ParamKeys.KEY_USER_ID, "user-" + deviceId);
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        reply(ex, 200, json.toString());
    }

    /** Defaults: a session id hashed from app key, version and channel; no per-event configs (all enabled). */
    private static void defaults(HttpExchange ex) throws IOException {
        Map<String, String> p = params(ex);
        JSONObject json = new JSONObject();
        try {
            json.put(ParamKeys.FIELD_SESSION_ID, Hasher.hash(p.get(ParamKeys.APP_KEY) + "|" + p.get(ParamKeys.VERSION)
                    + "|" + p.get(ParamKeys.CHANNEL)));
            json.put(ParamKeys.FIELD_CONFIGS, new JSONObject());
        } catch (Exception e) {
            throw new IOException(e);
        }
        reply(ex, 200, json.toString());
    }

    /**
     * Keeps each uploaded row; answers {success, count}, or 400 when the data field is missing. It
     * answers after a network round trip's time, as a remote server does: the SDK skips a flush asked
     * for within 20 ms of its last query.
     */
    private static void upload(HttpExchange ex) throws IOException {
        try {
            Thread.sleep(30);
        } catch (InterruptedException ignored) {
        }
        Map<String, String> p = params(ex);
        String data = p.get(ParamKeys.UPLOAD_DATA);
        if (data == null) {
            reply(ex, 400, "");
            return;
        }
        int count;
        try {
            JSONArray rows = new JSONArray(data);
            count = rows.length();
            for (int i = 0; i < count; i++) {
                JSONObject row = rows.getJSONObject(i);
                Map<String, String> kept = new HashMap<>();
                kept.put(ParamKeys.COLUMN_ID, row.optString(ParamKeys.COLUMN_ID));
                kept.put(ParamKeys.COLUMN_KEY, row.optString(ParamKeys.COLUMN_KEY));
                kept.put(ParamKeys.COLUMN_VALUE, row.optString(ParamKeys.COLUMN_VALUE));
                kept.put(ParamKeys.KEY_USER_ID, p.get(ParamKeys.KEY_USER_ID));
                uploads.add(kept);
            }
            reply(ex, 200, new JSONObject().put(ParamKeys.KEY_SUCCESS, true).put("count", count).toString());
        } catch (Exception e) {
            reply(ex, 400, "");
        }
    }
}
