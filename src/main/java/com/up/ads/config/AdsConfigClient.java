/*
 * Sends the SDK's config, status, ad-callback, A/B-test, GDPR and bidding requests to the server,
 * each off the calling thread, and reports the outcome through an AuctionCallback. Most requests
 * build their URL from the app id and secret in EventReporter.sessionParams. For the foreign
 * flavor they first wait up to two seconds for a client id to appear there. Their bodies are query
 * strings of the session and common parameters passed through UpDecode.encodeTextForString, and
 * their JSON replies must carry code 200 before the data is passed on. The A/B request runs on a
 * single shared daemon thread until the SDK reports itself initialized.
 */
package com.up.ads.config;

import android.content.Context;
import android.text.TextUtils;

import com.sm.up.decode.UpDecode;
import com.up.ads.UPAdsSdk;
import com.up.ads.UpBaseSdk;
import com.up.ads.strings2.AdConstants;
import com.up.ads.config.callback.AuctionCallback;
import com.up.ads.strings.HttpConstants;
import com.up.ads.util.AdUtils;
import com.up.ads.core.util.EventReporter;
import com.up.ads.common.util.TaskRunner;
import com.up.ads.load.config.LoadConfig;
import com.up.ads.tool.http.HttpRequest;
import com.up.ads.tool.http.HttpSender;
import com.up.ads.tool.http.UrlQuery;
import com.up.ads.tool.utils.StringUtils;
import com.up.channel.UpAnalysis;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless apart from the one daemon-thread slot below, so every method can be called from any
 * thread.
 */
public class AdsConfigClient {

    /**
     * Holds the daemon thread that getAbtConfig starts before SDK init; it is set to null again
     * when that thread gives up or finishes, so a later pre-init call can start another.
     */
    private static Thread abConfigThread = null;

    /**
     * Runs the request on the task runner and throws away the response; any error, including a
     * malformed URL, is swallowed.
     */
    public static void pingUrl(final String url) {
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpRequest.create().setUrl(url).execute();
                } catch (Throwable ignore) {
                }
            }
        });
    }

    /**
     * Reads the reply's body field, where the other fetch methods read the data field. An empty
     * reply or a code other than 200 gives onFailed(null), and a thrown error gives onFailed
     * wrapping it.
     */
    public static void fetchEncodedConfig(final AuctionCallback<String> listener) {
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (UpBaseSdk.baseFlavorIsForeign()) {
                        long startTime = System.currentTimeMillis();

                        // Polls every 100 ms for at most 2000 ms, so about 20 checks, until a
                        // client id is present; after the time limit the request is sent anyway,
                        // possibly without one.
                        boolean waiting = TextUtils.isEmpty(EventReporter.sessionParams.get(HttpConstants.CLIENT_ID_KEY));
                        while (waiting && System.currentTimeMillis() - startTime < 2000) {
                            waiting = TextUtils.isEmpty(EventReporter.sessionParams.get(HttpConstants.CLIENT_ID_KEY));
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException ignore) {
                            }
                        }
                    }

                    // The app id and secret travel in the URL (endpoint, slash, id, query
                    // separator, secret), while the body carries all session and common parameters
                    // as one encoded string.
                    String responseBody = HttpSender.post(ServerUrls.getEncodedConfigUrl() + HttpConstants.SLASH_SEPARATOR + EventReporter.sessionParams.get(HttpConstants.APP_ID_KEY) + HttpConstants.QUERY_SEPARATOR + EventReporter.sessionParams.get(HttpConstants.APP_SECRET_KEY),
                            UpDecode.encodeTextForString(new UrlQuery().addParams(EventReporter.sessionParams).addParams(EventReporter.commonParams).toString(), null),
                            AdUtils.getHeaders(UPAdsSdk.getContext()));
                    if (TextUtils.isEmpty(responseBody)) {
                        listener.onFailed(null);
                        return;
                    }
                    JSONObject json = new JSONObject(responseBody);
                    // optInt gives 0 when the code field is missing or not numeric, so such
                    // replies count as failures.
                    if (json.optInt(AdConstants.RESPONSE_CODE_KEY) != 200) {
                        listener.onFailed(null);
                    } else {
                        String responseData = json.optString(AdConstants.RESPONSE_BODY_KEY);
                        listener.onSuccess(responseData);
                    }
                } catch (Throwable ex) {
                    listener.onFailed(new Exception(ex));
                }
            }
        });
    }

    /**
     * Same request as fetchEncodedConfig but to the decoded-config endpoint. The whole reply is
     * encoded text that is decoded before parsing, and a reply with code 200 is cached to a file
     * before its data field is passed on.
     */
    public static void fetchDecodedConfig(final AuctionCallback<String> listener) {
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (UpBaseSdk.baseFlavorIsForeign()) {
                        long startTime = System.currentTimeMillis();

                        boolean waiting = TextUtils.isEmpty(EventReporter.sessionParams.get(HttpConstants.CLIENT_ID_KEY));
                        while (waiting && System.currentTimeMillis() - startTime < 2000) {
                            waiting = TextUtils.isEmpty(EventReporter.sessionParams.get(HttpConstants.CLIENT_ID_KEY));
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException ignore) {
                            }
                        }
                    }

                    String responseBody = HttpSender.post(ServerUrls.getDecodedConfigUrl() + AdConstants.APP_PATH + EventReporter.sessionParams.get(HttpConstants.APP_ID_KEY) + HttpConstants.QUERY_SEPARATOR + EventReporter.sessionParams.get(HttpConstants.APP_SECRET_KEY),
                            UpDecode.encodeTextForString(new UrlQuery().addParams(EventReporter.sessionParams).addParams(EventReporter.commonParams).toString(), null),
                            AdUtils.getHeaders(UPAdsSdk.getContext()));
                    if (TextUtils.isEmpty(responseBody)) {
                        listener.onFailed(null);
                        return;
                    }
                    // A decode that yields an empty string counts as a failure, just like an empty
                    // reply.
                    String decodeResult = UpDecode.decodeTextForString(responseBody, null);
                    if (TextUtils.isEmpty(decodeResult)) {
                        listener.onFailed(null);
                        return;
                    }
                    JSONObject json = new JSONObject(decodeResult);
                    if (json.optInt(AdConstants.RESPONSE_CODE_KEY) != 200) {
                        listener.onFailed(null);
                    } else {
                        // Stores the still-encoded reply rather than the decoded JSON, so whoever
                        // reads this cache file has to decode it again; only code-200 replies get
                        // here.
                        StringUtils.saveStringToFile(UPAdsSdk.getContext(), AdConstants.CONFIG_CACHE_FILE, responseBody);
                        String responseData = json.optString(AdConstants.RESPONSE_DATA_KEY);
                        listener.onSuccess(responseData);
                    }
                } catch (Throwable ex) {
                    listener.onFailed(new Exception(ex));
                }
            }
        });
    }

    /**
     * Posts the caller's body to a callback URL whose path carries the user id, a fixed app value,
     * the product id, the ad id and the ad type. The reply's ret value goes to onSuccess.
     */
    public static void reportCallback(final Context context, final String body, final String adId, final String adType, final AuctionCallback<String> listener) {
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String userID = UpAnalysis.getUserId(context);
                    String productID = UpAnalysis.getProductId(context);
                    if (TextUtils.isEmpty(userID)) {//userId未就绪时等待后再读取一次
                        Thread.sleep(500L);
                        userID = UpAnalysis.getUserId(context);
                    }
                    // If the user id is still empty after the single 500 ms retry, the method
                    // returns before any request and without calling the listener.
                    if (TextUtils.isEmpty(userID)) {
                        return;
                    }
                    String url = ServerUrls.getBaseUrl() + "/cb" + AdConstants.CB_USER_PREFIX + userID + AdConstants.CB_APP_PREFIX + "3009" + AdConstants.CB_PRODUCT_PREFIX + productID + AdConstants.CB_ARG_PREFIX + adId + AdConstants.CB_TAIL_PREFIX + adType;
                    String resBody = HttpSender.post(url, body, AdUtils.getHeaders(context));
                    if (!TextUtils.isEmpty(resBody)) {
                        JSONObject json = new JSONObject(resBody);
                        // A reply without a ret field counts as failure even when it is valid
                        // JSON.
                        if (json.has("ret")) {
                            listener.onSuccess(json.getString("ret"));
                        } else {
                            listener.onFailed(null);
                        }
                    } else {
                        listener.onFailed(null);
                    }
                } catch (Throwable ex) {
                    // Every error, including an interrupted sleep or bad JSON, becomes
                    // onFailed(null) without the cause.
                    listener.onFailed(null);
                }
            }
        });
    }

    /**
     * Requests A/B-test config as a plain form body that is not passed through UpDecode, and hands
     * the raw reply string to onSuccess. If the SDK is initialized the request goes to the task
     * runner. Otherwise one daemon thread is started, which waits up to 3 seconds for init before
     * sending.
     */
    public static void getAbtConfig(final Context context, final String appKey, final boolean debug, final int localConfigVersion,
                                    final String localConfigAlias, final String deviceExtra, final int limit,
                                    final String[] names, final AuctionCallback<String> listener) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                boolean isFromDaemon = false;
                // The thread name is the only sign that this run is the pre-init daemon, so it
                // must match the name set below character for character, including the dash.
                if (Thread.currentThread().getName().equals("ABConfig-Get—Daemon")) {
                    isFromDaemon = true;
                    long beginAwaitTime = System.currentTimeMillis();
                    boolean inited = UPAdsSdk.isInited();
                    // Polls every 50 ms for at most 3000 ms; if init never completes, the slot is
                    // freed and the listener fails without a request.
                    while (!inited && System.currentTimeMillis() - beginAwaitTime < 3000) {
                        inited = UPAdsSdk.isInited();
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException ignore) {
                        }
                    }
                    if (!inited) {
                        abConfigThread = null;
                        listener.onFailed(null);
                        return;
                    }
                }

                // Collects package, SDK and app versions, channel, device, language and user
                // identifiers together with the caller's A/B version and group.
                Map<String, String> params = new HashMap<String, String>();
                try {
                    params.put(AdConstants.PACKAGE_NAME_KEY, context.getPackageName());
                    params.put(AdConstants.SDK_VERSION_KEY, HttpConstants.SDK_VERSION_VALUE);
                    params.put(AdConstants.APP_VERSION_KEY, AdUtils.getVersionName(context));
                    params.put(AdConstants.CHANNEL_KEY, AdUtils.getChannel(context));
                    params.put(AdConstants.APP_KEY_KEY, appKey);
                    params.put(AdConstants.DEBUG_KEY, debug ? "1" : "0");
                    params.put(AdConstants.VERSION_CODE_KEY, "" + AdUtils.getVersionCode(context));
                    params.put(AdConstants.DEVICE_ID_KEY, AdUtils.getDeviceId(context));
                    params.put(AdConstants.OS_VERSION_KEY, AdUtils.getOsVersion());
                    params.put(AdConstants.DEVICE_MODEL_KEY, AdUtils.getDeviceModel(context));
                    params.put(AdConstants.AB_VERSION_KEY, "" + localConfigVersion);
                    params.put(AdConstants.AB_GROUP_KEY, localConfigAlias);
                    params.put(AdConstants.LANGUAGE_KEY, AdUtils.getLanguage(context));
                    params.put(AdConstants.OPEN_ID_KEY, UpAnalysis.getOpenId(context));
                    params.put(AdConstants.USER_ID_KEY, UpAnalysis.getUserId(context));
                } catch (Exception e) {
                    e.printStackTrace();
                    // The slot must be freed here as well, because this early return comes before
                    // the try whose finally block frees it.
                    if (isFromDaemon) {
                        abConfigThread = null;
                    }
                    listener.onFailed(null);
                    return;
                }

                try {
                    // Optional extras go into one JSON string parameter, and a key is added only
                    // when it has a value. Example: empty deviceExtra, limit 5 and names {"a","b"}
                    // give the limit key as "5" and the names key as ["a","b"]; limit 0 with null
                    // names gives "{}".
                    JSONObject jsonExtra = new JSONObject();
                    if (!TextUtils.isEmpty(deviceExtra)) {
                        jsonExtra.put(AdConstants.AB_EXTRA_KEY, deviceExtra);
                    }
                    if (limit > 0) {
                        // The limit is sent as a string, not a JSON number.
                        jsonExtra.put(AdConstants.AB_LIMIT_KEY, "" + limit);
                    }
                    if (names != null && names.length > 0) {
                        JSONArray jsonArray = new JSONArray();
                        for (String name : names) {
                            jsonArray.put(name);
                        }
                        jsonExtra.put(AdConstants.AB_NAMES_KEY, jsonArray);
                    }
                    params.put(AdConstants.AB_JSON_KEY, jsonExtra.toString());
                } catch (JSONException ignored) {
                }

                // Unlike the app-scoped requests, this body is not encoded and the URL carries no
                // app id or secret.
                String body = new UrlQuery().addParams(params).toString();
                String responseBody = HttpSender.post(ServerUrls.getAbtConfigUrl(), body, AdUtils.getHeaders(context));
                try {
                    if (!TextUtils.isEmpty(responseBody)) {
                        // The reply is passed on without checking any code field; the catch below
                        // only runs if the listener itself throws.
                        listener.onSuccess(responseBody);
                    } else {
                        listener.onFailed(null);
                    }
                } catch (Throwable ex) {
                    listener.onFailed(new Exception(ex));
                    Map<String, String> errorData = new HashMap<>();
                    if (!TextUtils.isEmpty(responseBody)) {
                        int length = responseBody.length();
                        // Reports at most the first 350 characters plus the full length; for
                        // example a 1200-character reply sends its first 350 characters and
                        // "1200".
                        errorData.put(AdConstants.ERROR_BODY_KEY, responseBody.substring(0, Math.min(length, 350)));
                        errorData.put(AdConstants.ERROR_LENGTH_KEY, "" + length);
                    }
                    EventReporter.getReporter().withParams(errorData).report("HttpRequest getAbtConfig: " + ex.getMessage());
                } finally {
                    // Frees the daemon slot after the request has finished, whether the listener
                    // succeeded or threw.
                    if (isFromDaemon) {
                        abConfigThread = null;
                    }
                }
            }
        };
        // Before init, the class lock makes the null check and the thread start one step.
        // Concurrent pre-init calls therefore start a single thread, and calls made while it is
        // pending start nothing.
        if (UPAdsSdk.isInited()) {
            TaskRunner.execute(runnable);
        } else {
            synchronized (AdsConfigClient.class) {
                if (abConfigThread == null) {
                    abConfigThread = new Thread(runnable);
                    abConfigThread.setDaemon(true);
                    abConfigThread.setName("ABConfig-Get—Daemon");
                    abConfigThread.start();
                }
            }
        }
    }

    //并发请求各个地址，采用第一个成功的结果；失败6次后回调失败
    public static void checkUrlsReachable(final AuctionCallback<Boolean> listener) {
        // Makes sure the listener hears at most once. The first onSuccess wins, and onFailed only
        // goes through on the sixth failure if nothing has finished yet. The six ping threads
        // report concurrently, so both are synchronized (an unsynchronized ++failCount could lose a
        // failure and never report).
        final AuctionCallback<Boolean> wrapper = new AuctionCallback<Boolean>() {
            int failCount = 0;
            boolean finish = false;//最后的返回是否已经执行了

            @Override
            public void onSuccess(Boolean data) {
                // Goes through the synchronized deliver, so the finish check and set happen under
                // the same lock as onFailed.
                deliver(data);
            }

            public synchronized void deliver(Boolean data) {
                if (finish) {
                    return;
                }
                finish = true;
                listener.onSuccess(data);
            }

            @Override
            public synchronized void onFailed(Exception ex) {
                ++failCount;
                // Because finish is set here as well, failures after the sixth, or after a
                // success, never reach the listener again.
                if (failCount >= 6 && !finish) {
                    finish = true;
                    listener.onFailed(null);
                }
            }
        };

        // Starts one plain thread per ping URL, not the task runner, each with 2-second connect
        // and read timeouts, so all servers are probed at the same time.
        for (String pingUrl : ServerUrls.pingUrls) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String response = HttpRequest.create().setUrl(pingUrl).setConnectTimeout(2000).setReadTimeout(2000).execute().getBody();
                        if (TextUtils.isEmpty(response)) {
                            wrapper.onFailed(null);
                        } else if (response.toLowerCase().startsWith(AdConstants.NON_EU_PREFIX)) {
                            wrapper.onSuccess(false);
                        } else {
                            wrapper.onSuccess(true);
                        }
                    } catch (Throwable e) {
                        wrapper.onFailed(null);
                    }
                }
            }).start();
        }
    }

    /**
     * Same app-scoped encoded request as the other fetch methods, but against the plain config URL
     * with a plain JSON reply, no decoding and no cache. A reply without a data field still
     * reaches onSuccess, as an empty string from optString.
     */
    public static void fetchConfig(final AuctionCallback<String> listener) {
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (UpBaseSdk.baseFlavorIsForeign()) {
                        long startTime = System.currentTimeMillis();

                        boolean waiting = TextUtils.isEmpty(EventReporter.sessionParams.get(HttpConstants.CLIENT_ID_KEY));
                        while (waiting && System.currentTimeMillis() - startTime < 2000) {
                            waiting = TextUtils.isEmpty(EventReporter.sessionParams.get(HttpConstants.CLIENT_ID_KEY));
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException ignore) {
                            }
                        }
                    }

                    String postUrl = ServerUrls.getConfigUrl() + AdConstants.APP_PATH + EventReporter.sessionParams.get(HttpConstants.APP_ID_KEY) + HttpConstants.QUERY_SEPARATOR + EventReporter.sessionParams.get(HttpConstants.APP_SECRET_KEY);
                    String body = UpDecode.encodeTextForString(new UrlQuery().addParams(EventReporter.sessionParams).addParams(EventReporter.commonParams).toString(), null);

                    String responseBody = HttpSender.post(postUrl, body, AdUtils.getHeaders(UPAdsSdk.getContext()));

                    if (TextUtils.isEmpty(responseBody)) {
                        // Only this empty-reply case and the catch below pass a cause; a non-200
                        // code gives onFailed(null).
                        listener.onFailed(new Exception("response body is empty"));
                    } else {
                        JSONObject json = new JSONObject(responseBody);
                        if (json.optInt(AdConstants.RESPONSE_CODE_KEY) != 200) {
                            listener.onFailed(null);
                        } else {
                            String responseData = json.optString(AdConstants.RESPONSE_DATA_KEY);
                            listener.onSuccess(responseData);
                        }
                    }
                } catch (Throwable ex) {
                    listener.onFailed(new Exception(ex));
                }
            }
        });
    }

    /**
     * Appends the status number to the status URL path after the app id and secret. The reply and
     * every error are ignored, so the caller learns nothing about the result.
     */
    public static void reportStatus(final int status) {
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (UpBaseSdk.baseFlavorIsForeign()) {
                        long startTime = System.currentTimeMillis();
                        boolean waiting = TextUtils.isEmpty(EventReporter.sessionParams.get(HttpConstants.CLIENT_ID_KEY));
                        while (waiting && System.currentTimeMillis() - startTime < 2000) {
                            waiting = TextUtils.isEmpty(EventReporter.sessionParams.get(HttpConstants.CLIENT_ID_KEY));
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException ignore) {
                            }
                        }
                    }
                    String url = ServerUrls.getStatusUrl() + AdConstants.APP_PATH + EventReporter.sessionParams.get(HttpConstants.APP_ID_KEY) + HttpConstants.QUERY_SEPARATOR + EventReporter.sessionParams.get(HttpConstants.APP_SECRET_KEY) + AdConstants.REPORT_STATUS_PATH + status;
                    String body = UpDecode.encodeTextForString(new UrlQuery().addParams(EventReporter.sessionParams).addParams(EventReporter.commonParams).toString(), null);
                    HttpSender.post(url, body, AdUtils.getHeaders(UPAdsSdk.getContext()));
                } catch (Throwable ignore) {
                }
            }
        });
    }

    /**
     * A GET with headers only: no app id, secret or body, and the reply is plain JSON, not
     * encoded.
     */
    public static void checkGdprIp(final AuctionCallback<String> listener) {
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String responseBody = HttpSender.get(ServerUrls.getGdprIpUrl(), AdUtils.getHeaders(UPAdsSdk.getContext()));
                    if (TextUtils.isEmpty(responseBody)) {
                        listener.onFailed(new Exception("HttpRequest checkGdprIp response body is empty"));
                        return;
                    }
                    JSONObject json = new JSONObject(responseBody);
                    if (json.optInt(AdConstants.RESPONSE_CODE_KEY) != 200) {
                        listener.onFailed(null);
                    } else {
                        String responseData = json.optString(AdConstants.RESPONSE_DATA_KEY);
                        listener.onSuccess(responseData);
                    }
                } catch (Throwable ex) {
                    // The original exception is not kept; only its message is copied into the new
                    // one.
                    listener.onFailed(new Exception("HttpRequest checkGdprIp response has error： " + ex.getMessage()));
                }
            }
        });
    }

    /**
     * 服务端参与bidding的时候，用来获取服务端竞价信息
     */
    public static void requestBidding(final String bidId, final String bidExtra, final AuctionCallback<String> listener) {
        // Unlike the config requests, the body holds selected fields only. Device info and
        // platform come from the common parameters, client id and channel from the session,
        // placement and source from the current LoadConfig, plus the bid id and extra.
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String postUrl = ServerUrls.getBiddingUrl() + AdConstants.APP_PATH + EventReporter.sessionParams.get(HttpConstants.APP_ID_KEY) + HttpConstants.QUERY_SEPARATOR + EventReporter.sessionParams.get(HttpConstants.APP_SECRET_KEY);
                    LoadConfig loadConfig = LoadConfig.getInstance();
                    Map<String, String> params = new HashMap<String, String>();
                    // An error while filling the map is ignored, and the request goes out with
                    // whatever entries were added before it.
                    try {
                        params.put(HttpConstants.DEVICE_INFO_PARAM, EventReporter.commonParams.get(HttpConstants.DEVICE_INFO_PARAM));
                        params.put(AdConstants.PLATFORM_KEY, EventReporter.commonParams.get(AdConstants.PLATFORM_KEY));
                        params.put(HttpConstants.CLIENT_ID_KEY, EventReporter.sessionParams.get(HttpConstants.CLIENT_ID_KEY));
                        params.put(HttpConstants.CHANNEL_PARAM_KEY, EventReporter.sessionParams.get(HttpConstants.CHANNEL_PARAM_KEY));
                        params.put(AdConstants.PLACEMENT_KEY, loadConfig.getPlacementName());
                        params.put(AdConstants.SOURCE_KEY, loadConfig.getSourceName());
                        params.put(AdConstants.BID_ID_KEY, bidId);
                        params.put(AdConstants.BID_EXTRA_KEY, bidExtra);
                    } catch (Exception ignored) {
                    }
                    String body = UpDecode.encodeTextForString(new UrlQuery().addParams(params).toString(), null);
                    String responseBody = HttpSender.post(postUrl, body, AdUtils.getHeaders(UPAdsSdk.getContext()));

                    if (TextUtils.isEmpty(responseBody)) {
                        listener.onFailed(new Exception("response body is empty"));
                        return;
                    }

                    // The reply is encoded like fetchDecodedConfig's, but nothing is cached here.
                    String decodeResult = UpDecode.decodeTextForString(responseBody, null);
                    if (TextUtils.isEmpty(decodeResult)) {
                        listener.onFailed(new Exception("response body is empty"));
                        return;
                    }

                    JSONObject json = new JSONObject(decodeResult);
                    if (json.optInt(AdConstants.RESPONSE_CODE_KEY) != 200) {
                        listener.onFailed(new Exception("response is not 200"));
                    } else {
                        String responseData = json.optString(AdConstants.RESPONSE_DATA_KEY);
                        // An empty data field is a failure here, while the other fetch methods
                        // pass it on.
                        if (!TextUtils.isEmpty(responseData)) {
                            listener.onSuccess(responseData);
                        } else {
                            listener.onFailed(new Exception("response data is empty"));
                        }
                    }
                } catch (Throwable throwable) {
                    // Every failure reaches the listener as a new exception carrying only the
                    // message text.
                    listener.onFailed(new Exception("HttpRequest newBiddingFromServer: " + throwable.getMessage()));
                }
            }
        });
    }

}
