package com.up.ads.core.util;

import android.content.Context;
import android.text.TextUtils;

import com.up.ads.UpBaseSdk;
import com.up.ads.analytics.events.EventLogger;
import com.up.ads.common.util.TaskRunner;
import com.up.ads.strings.HttpConstants;
import com.up.ads.strings2.AdConstants;
import com.up.ads.uff3f.analysis.AnalysisController;
import com.up.ads.util.AdUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reports the SDK's events into the analytics pipeline (EventLogger), each with the common
 * parameters. sessionParams hold what the SDK's server URLs are built from.
 */
public class EventReporter {

    /**
     * ConcurrentHashMap takes no null key or value; putCommonParam maps a null value to "".
     */
    public static final Map<String, String> sessionParams = new ConcurrentHashMap<String, String>();
    public static final Map<String, String> commonParams = new ConcurrentHashMap<String, String>();

    private String eventName;
    private final Map<String, String> eventParams = new HashMap<String, String>();
    private boolean immediate;

    /**
     * Fills the session parameters: the app id (the package), the app secret (the string resource
     * ad_app_key), the channel; and the common device parameters.
     */
    public static void init() {
        Context context = UpBaseSdk.getContext();
        sessionParams.put(HttpConstants.APP_ID_KEY, context.getPackageName());
        int keyId = TaskRunner.getResourceId(context, "string", "ad_app_key");
        // 0 means the app has no ad_app_key string; the secret is then "".
        sessionParams.put(HttpConstants.APP_SECRET_KEY, keyId == 0 ? "" : context.getString(keyId));
        sessionParams.put(HttpConstants.CHANNEL_PARAM_KEY, AdUtils.getChannel(context));
        commonParams.put(AdConstants.PLATFORM_KEY, "android");
        commonParams.put(HttpConstants.DEVICE_INFO_PARAM, EventLogger.getDeviceInfo(context));
    }

    /**
     * Looks up the device's id off the main thread; it becomes the client id and the foreign id.
     */
    public static void start() {
        final Context context = UpBaseSdk.getContext();
        // Runs on the single queue thread; events sent before it runs carry no foreign id.
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                String id = AdUtils.getDeviceId(context);
                sessionParams.put(HttpConstants.CLIENT_ID_KEY, id);
                commonParams.put(HttpConstants.KEY_FOREIGN_ID, id);
            }
        });
    }

    public static void setParam(String key, String value) {
        commonParams.put(key, value);
    }

    public static void setEnvParam(String key, String value) {
        commonParams.put(key, value);
    }

    public static void putCommonParam(String key, String value) {
        commonParams.put(key, value == null ? "" : value);
    }

    /**
     * Device information may no longer be sent.
     */
    public static void reset() {
        // Unlike clear, this keeps the foreign id.
        commonParams.remove(HttpConstants.DEVICE_INFO_PARAM);
    }

    /**
     * Privacy declined: no identifying parameter goes with later events.
     */
    public static void clear() {
        commonParams.remove(HttpConstants.DEVICE_INFO_PARAM);
        commonParams.remove(HttpConstants.KEY_FOREIGN_ID);
    }

    public static EventReporter getInstance() {
        // A new builder on each call; reports share nothing but the static maps.
        return new EventReporter();
    }

    public static EventReporter getReporter() {
        return getInstance();
    }

    public EventReporter immediate() {
        immediate = true;
        return this;
    }

    public EventReporter event(String name) {
        eventName = name;
        return this;
    }

    public EventReporter setEvent(String name) {
        return event(name);
    }

    public EventReporter setEventName(String name) {
        return event(name);
    }

    public EventReporter params(Map<String, String> params) {
        if (params != null) {
            eventParams.putAll(params);
        }
        return this;
    }

    public EventReporter withParams(Map<String, String> params) {
        return params(params);
    }

    public EventReporter setParams(Map<String, String> params) {
        return params(params);
    }

    public void send() {
        // Without a name nothing is sent, and the collected parameters are dropped.
        if (TextUtils.isEmpty(eventName)) {
            return;
        }
        // Event parameters are added last, so they win over common ones with the same key.
        Map<String, String> all = new HashMap<String, String>(commonParams);
        all.putAll(eventParams);
        EventLogger.logEventWithMap(eventName, all);
        if (immediate) {
            // Makes the pipeline send what is pending now instead of waiting.
            AnalysisController.getInstance().flushPending();
        }
    }

    public void report() {
        send();
    }

    public void report(String message) {
        reportError(message);
    }

    public void reportError(String message) {
        // Overrides a message key given earlier through params.
        eventParams.put(HttpConstants.KEY_MESSAGE, message);
        if (TextUtils.isEmpty(eventName)) {
            // A name set earlier is kept; only an unnamed report becomes an error event.
            eventName = AdConstants.KEY_ERROR;
        }
        send();
    }
}
