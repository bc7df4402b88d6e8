/*
 * A static facade over the AnalysisController singleton that turns app calls into queued analytics
 * records. Each log method first queues and flushes a startup record if the controller asks for
 * one. It then drops keys the controller has not enabled and encodes the value through
 * EventFactory. Finally it builds a high-priority record with a type code for its kind of value
 * and enqueues it. Accessors read or write the controller's shared Settings and device ids.
 * DebugFlags.verbose, set through setVerbose, decides whether each logged event is also printed.
 */
package com.up.ads.analytics.events;

import android.content.Context;
import android.text.TextUtils;

import com.up.ads.uff3f.analysis.AnalysisController;
import com.up.ads.uff3f.analysis.Settings;
import com.up.ads.analytics.record.EventFactory;
import com.up.ads.analytics.record.EventLevel;
import com.up.ads.analytics.record.EventRecord;
import com.up.ads.strings3.ParamKeys;
import com.up.ads.analytics.util.DeviceIds;
import com.up.ads.core.util.Logger;
import com.up.ads.uff3f.storage.PrefsStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** 事件埋点系统 */
public class EventLogger {
    // 获取设备信息
    public static String getDeviceInfo(Context context) {
        // Starts empty, so a Throwable from readDeviceInfo, even an Error, yields "" instead of
        // propagating; a null returned by it is passed through.
        String deviceInfo = "";
        try {
            deviceInfo= DeviceIds.readDeviceInfo(context);
        } catch (Throwable ignored) {
        }
        return deviceInfo;
    }

    // 记录启动时间
    public static void logStartupTime() {
        long startupTime = System.currentTimeMillis();
        String startupTimeStr = String.valueOf(startupTime);
        startupTimeStr = EventFactory.encode(startupTimeStr);
        EventRecord startRecord = EventFactory.createRecord(ParamKeys.EVENT_SOURCE, 4, EventLevel.ALYEventLevel_High_Prority, startupTimeStr);
        AnalysisController.getInstance().enqueueRecord(startRecord);
        // Unlike the other log methods, which only enqueue, this one flushes pending records right
        // after queuing the startup record.
        AnalysisController.getInstance().flushPending();
    }

    // 初始化
    public static void init(Context context, String eventId, String appVersion, boolean isDebug) {
        AnalysisController.getInstance().initialize(context, eventId, appVersion, isDebug, null);
    }

    // 记录无值事件
    public static void logEvent(String key) {
        // The startup check runs before the key filter, so even a call for a disabled key can
        // queue and flush the startup record; every log method that does its own checks keeps this
        // order.
        if(AnalysisController.getInstance().isStartupLogNeeded()){
        	  logStartupTime();
        }

        if(!AnalysisController.getInstance().isKeyEnabled(key)){
            return;
        }
        if (DebugFlags.verbose) {
            Logger.log("logEvent key: " + key);
        }
        // Type codes passed to createRecord: 3 for no value, 4 for a string value, 5 for a list, 6
        // for first run.
        EventRecord record = EventFactory.createRecord(key, 3, EventLevel.ALYEventLevel_High_Prority, null);
        AnalysisController.getInstance().enqueueRecord(record);
    }

    // 记录带值事件
    public static void logEventWithValue(String key, String value) {
        if(AnalysisController.getInstance().isStartupLogNeeded()){
        	  logStartupTime();
        }

        if(!AnalysisController.getInstance().isKeyEnabled(key)){
            return;
        }

        String encoded;
        // A null or empty value is stored as "" without encoding, but a non-empty value whose
        // encoding comes back empty or null drops the event silently.
        if(TextUtils.isEmpty(value)){
            encoded = "";
        }else{
            encoded = EventFactory.encode(value);
            if(TextUtils.isEmpty(encoded)){
                return;
            }
        }
        if (DebugFlags.verbose) {
            // The verbose line shows the raw value, not the encoded one that is stored.
            Logger.log("logEvent key: " + key + ", value: " + value);
        }
        EventRecord record = EventFactory.createRecord(key, 4, EventLevel.ALYEventLevel_High_Prority, encoded);
        AnalysisController.getInstance().enqueueRecord(record);
    }

    // 记录带列表事件
    public static void logEventWithList(String key, List<Map<String,String>> list) {
        if(AnalysisController.getInstance().isStartupLogNeeded()){
        	  logStartupTime();
        }

        if(!AnalysisController.getInstance().isKeyEnabled(key)){
            return;
        }
        String value = EventFactory.encodeList(list);
        // A null list skips this test and is recorded with whatever encodeList returned; only a
        // non-null list whose encoding is empty or null is dropped.
        if(list != null && TextUtils.isEmpty(value)){
            return;
        }
        if (DebugFlags.verbose) {
            Logger.log("logEvent key: " + key + ", value: " + list);
        }
        EventRecord record = EventFactory.createRecord(key, 5, EventLevel.ALYEventLevel_High_Prority, value);
        AnalysisController.getInstance().enqueueRecord(record);
    }

    // 记录带字典事件
    public static void logEventWithMap(String key, Map<String,String> map) {
        // Wraps the map in a one-element list so it takes the list path; a null map still gives a
        // non-null list, so an empty encoding drops the event.
        List<Map<String,String>> pairs = new ArrayList<>();
        pairs.add(map);
        logEventWithList(key, pairs);
    }

    // 设置是否开启调试模式
    public static void setVerbose(boolean v) {
        DebugFlags.verbose = v;
    }

    // 获取app key
    public static String getAppKey() {
        return AnalysisController.getInstance().getData().apiKey;
    }

    // 获取app id
    public static String getAppId() {
        return AnalysisController.getInstance().getData().appId;
    }

    // 获取session id
    public static String getSessionId() {
        return AnalysisController.getInstance().getSessionId();

    }

    // 获取设备id，存储未就绪时先初始化
    public static String resolveDeviceId(Context context) {
        // Reads straight from the store once it is ready; otherwise it first initialises the store
        // from the context, and with a null context it returns "" without touching the store.
        if (PrefsStore.isReady()) {
            return DeviceIds.getDeviceIdValue();
        }
        if (context != null) {
            PrefsStore.init(context);
            return DeviceIds.getDeviceIdValue();
        }
        return "";
    }

    // 设置session id
    public static void setSessionId(String sessionId) {
        Settings settings = AnalysisController.getInstance().getData();
        // Creates the configs map on first use; a ConcurrentHashMap created here throws
        // NullPointerException if sessionId is null.
        if (settings.configs == null) {
            settings.configs = new ConcurrentHashMap<>();
        }
        settings.configs.put(ParamKeys.KEY_SESSION_ID, sessionId);
    }

    // 获取设备id
    public static String getDeviceId(Context context) {
        String result="";
        // Same pattern as getDeviceInfo: any Throwable from the read becomes "".
        try {
        	result = DeviceIds.readDeviceId(context);
        } catch (Throwable ignored) {
        }
        return result;
    }

    // 禁用隐私访问
    public static void disablePrivacyAccess() {
        AnalysisController.getInstance().disablePrivacyAccess();
    }
    
    // 记录首次运行
    public static void logFirstRun(String key) {
    	if(AnalysisController.getInstance().isStartupLogNeeded()){
      	  	logStartupTime();
      	}

        if(!AnalysisController.getInstance().isKeyEnabled(key)){
            return;
        }
        String encodeOne= EventFactory.encode("1");
        // Only a null encoding drops the event here; an empty result is still recorded, unlike in
        // logEventWithValue.
        if (encodeOne == null) {

            return;
        }
        EventRecord record = EventFactory.createRecord(key, 6, EventLevel.ALYEventLevel_High_Prority, encodeOne);
        // Tags the first-run record with the launch id through extra, a field no other method here
        // sets.
        record.extra = DeviceIds.getLaunchId();
        AnalysisController.getInstance().enqueueRecord(record);
    }
}
