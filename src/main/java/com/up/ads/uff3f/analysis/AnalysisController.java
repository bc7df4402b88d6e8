/*
 * Collects analytics events through a process-wide singleton and coordinates how they are stored
 * and delivered. initialize takes effect only on its first call. It starts a worker thread, opens
 * the task queue's database and posts refreshValues. refreshValues reloads stored preferences,
 * settles the customer id and privacy flag, restores the last saved config from a file, and
 * replays events buffered before setup. enqueueRecord turns events into tasks for the queue, or
 * buffers them while uninitialized. The shared Settings object is read by the queue and session
 * callbacks and updated by applyConfig, setAppKey and setCustomerId, which also persist values to
 * PrefsStore.
 */
package com.up.ads.uff3f.analysis;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.up.ads.analytics.config.store.ConfigStore;
import com.up.ads.analytics.events.DebugFlags;
import com.up.ads.analytics.events.EventLogger;
import com.up.ads.analytics.events.EventSink;
import com.up.ads.analytics.events.StringCallback;
import com.up.ads.analytics.record.EventRecord;
import com.up.ads.analytics.model.EventMapper;
import com.up.ads.strings3.ParamKeys;
import com.up.ads.uff3f.session.DataSession;
import com.up.ads.uff3f.session.SessionCallback;
import com.up.ads.uff3f.session.task.db.DbEventQueue;
import com.up.ads.analytics.storage.callback.AnalysisCallback;
import com.up.ads.analytics.storage.queue.TaskQueue;
import com.up.ads.analytics.storage.queue.TaskQueueImpl;
import com.up.ads.core.database.query.QueryCallback;
import com.up.ads.analytics.storage.task.Task;
import com.up.ads.analytics.storage.task.TaskFactory;
import com.up.ads.analytics.storage.task.TaskType;
import com.up.ads.request.UserIdLoader;
import com.up.ads.analytics.util.DeviceIds;
import com.up.ads.core.util.Logger;
import com.up.ads.analytics.util.PathUtils;
import com.up.ads.uff3f.storage.PrefsStore;
import com.up.channel.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalysisController implements AnalysisCallback, SessionCallback {
    private Context appContext;
    /**
     * Set only after init, queue setup and the refresh post all succeed; enqueueRecord and
     * isStartupLogNeeded both check it.
     */
    private boolean initialized = false;

    private TaskQueue taskQueue;
    private Handler handler;

    private DataSession eventQueue;

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built object.
     */
    private static volatile AnalysisController instance;
    private Settings settings = new Settings();
    private boolean disableAccessPrivacy = false;
    private String customerId;
    private List<StringCallback> callbacks;
    private EventSink listener;
    /**
     * Holds events that arrive before initialization until refreshValues replays them.
     */
    private Vector<EventRecord> pendingEvents;
    private UserIdLoader userIdLoader;
    /**
     * Wall-clock milliseconds of the last accepted refreshThrottled call; zero means none has been
     * accepted yet.
     */
    private long lastRefreshTime;

    /**
     * Exceptions are swallowed here: if the worker thread is not created, handler stays null,
     * initialize's later post throws into its own catch, and initialized stays false.
     */
    private void init(Context context) {

        try {
            appContext = context.getApplicationContext();
            HandlerThread workerThread = new HandlerThread("analysis_controller");
            workerThread.start();
            handler = new Handler(workerThread.getLooper());

            // The session reports back through SessionCallback, so it must be wired before
            // refreshValues calls addEvent.
            eventQueue.setCallback(this);
            if (!PrefsStore.isReady()) {
                PrefsStore.init(appContext);
            }
        } catch (Throwable ignored) {

        }
    }

    /**
     * Runs on the worker thread, posted by initialize. ConfigStore and the privacy flag are
     * settled first, then ids, then the saved config, and buffered events are replayed last.
     */
    private void refreshValues(EventSink eventSink) {
        if (!ParamKeys.hasValues()) {
            Logger.log("freshValues failed, exist empty values.");
        }
        checkDataDir();
        // Rows left unsent or failed by an earlier run are marked sendable again with a zero fail
        // count.
        resetSendState();

        if (!ConfigStore.getInstance().isLoaded()) {
            ConfigStore.getInstance().init(appContext);
        }

        // Once privacy access is disabled it stays disabled: a true value in memory is written to
        // prefs, otherwise the stored flag is read, where 1 means disabled.
        if (!disableAccessPrivacy) {
            disableAccessPrivacy = PrefsStore.getInt(ParamKeys.KEY_DISABLE_PRIVACY) == 1;
        } else {
            PrefsStore.putInt(ParamKeys.KEY_DISABLE_PRIVACY, 1);
        }

        settings.disableAccessPrivacy = disableAccessPrivacy;

        // An in-memory id set before this refresh wins and is persisted. For example, stored "a"
        // and memory "b" stores "b", while stored "a" and empty memory adopts "a".
        String customerIdStr = PrefsStore.getString(ParamKeys.KEY_CUSTOMER_ID);
        if (!TextUtils.isEmpty(customerIdStr)) {
            if (TextUtils.isEmpty(customerId) || customerIdStr.equals(customerId)) {
                customerId = customerIdStr;
            } else {
                customerIdStr = customerId;
                PrefsStore.putString(ParamKeys.KEY_CUSTOMER_ID, customerIdStr);
            }
        } else if (!TextUtils.isEmpty(customerId)) {
            customerIdStr = customerId;
            PrefsStore.putString(ParamKeys.KEY_CUSTOMER_ID, customerIdStr);
        }
        settings.customerId = customerIdStr;
        if (DebugFlags.verbose) {
            String msg = "===> xxx customerid: " + customerIdStr;
            Logger.log(msg);
            Logger.log(msg);
            msg = "===> xxx disableAccessPrivacyInfo: " + disableAccessPrivacy;
            Logger.log(msg);
            Logger.log(msg);
        }
        settings.apiKey = PrefsStore.getString(ParamKeys.KEY_APP_KEY);
        settings.deviceId = DeviceIds.getDeviceId(appContext);

        // Restored from prefs so isStartupLogNeeded measures from the last persisted refresh, not
        // from process start.
        settings.timestamp = PrefsStore.getLong(ParamKeys.KEY_LAST_REFRESH);
        if (!TextUtils.isEmpty(PrefsStore.getString(ParamKeys.KEY_CI_MARK))) {
            PrefsStore.putString(ParamKeys.KEY_CI_MARK, "_CI");
        }
        eventQueue.addEvent();

        if (userIdLoader == null) {
            userIdLoader = new UserIdLoader();
        }
        if (TextUtils.isEmpty(settings.apiKey)) {
            userIdLoader.refresh();
        } else {
            // Allows at most three lookups that find no user id. Once an id is found, the counter
            // jumps straight to 3 so this block is skipped afterwards.
            int fails = PrefsStore.getInt(ParamKeys.KEY_USER_ID_FAILS);
            if (fails < 3) {
                String userId = DeviceIds.getUserId(appContext);
                if (TextUtils.isEmpty(userId)) {
                    userIdLoader.refresh();
                    PrefsStore.putInt(ParamKeys.KEY_USER_ID_FAILS, fails + 1);
                } else {
                    PrefsStore.putInt(ParamKeys.KEY_USER_ID_FAILS, 3);
                }
            }
        }

        // Reapplies the config saved to this file by an earlier applyConfig call.
        File dir = appContext.getFilesDir();
        if (dir.exists()) {
            File file = new File(dir, ParamKeys.FILE_PREFIX + "_" + DeviceIds.getAppTag(appContext) + ".txt");
            String jsonContent = DeviceIds.readFile(file);
            if (!TextUtils.isEmpty(jsonContent)) {
                applyConfig(jsonContent);
            }
        }

        userIdLoader.loadConfig();
        // Reporting and the startup-time log happen only when DeviceIds reports consent.
        if (DeviceIds.hasConsent(appContext)) {

            if (eventSink != null) {
                String reportId = PrefsStore.getString(ParamKeys.KEY_REPORT_ID);
                eventSink.report(reportId, settings.apiKey);
            }

            if (isStartupLogNeeded()) {
                EventLogger.logStartupTime();
            }
        }

        if (pendingEvents.size() > 0) {
            try {
                // Copying and clearing first means events re-buffered by enqueueRecord land in an
                // empty buffer. They are replayed in arrival order by taking index 0 each time.
                Vector<EventRecord> temp = new Vector<>(pendingEvents);
                pendingEvents.clear();

                for (int i = temp.size(); i > 0; i -= 1) {
                    EventRecord event = temp.remove(0);
                    enqueueRecord(event);
                }

            } catch (Exception ignored) {

            }
        }

    }

    /**
     * Accepts 1 to 128 characters, each printable ASCII from 32 to 126. For example, a key with a
     * tab, which is 9, or an accented letter is rejected.
     */
    private boolean isValidKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        int len = key.length();
        if (len > 128) {
            if (DebugFlags.verbose) {
                Logger.log("the key's length: " + len);
            }
            return false;
        } else {
            char[] chars = key.toCharArray();
            int count = chars.length;

            for (int i = 0; i < count; ++i) {
                char c = chars[i];
                if (c < 32 || c >= 127) {
                    if (DebugFlags.verbose) {
                        Logger.log("the key invalid char: " + c);
                    }
                    return false;
                }
            }

            return true;
        }
    }

    public static AnalysisController getInstance() {
        if (instance == null) {
            synchronized (AnalysisController.class) {
                if (instance == null) {
                    instance = new AnalysisController();
                }
            }
        }
        return instance;
    }

    public AnalysisController() {
        taskQueue = new TaskQueueImpl();
        eventQueue = new DbEventQueue();

        // Initial capacity only; enqueueRecord trims the buffer once it passes 512 entries.
        pendingEvents = new Vector<>(10);
    }

    /**
     * Checked only while verbose logging is off. Verbose is switched on when the marker file
     * exists inside the app data directory.
     */
    private void checkDataDir() {
        if (!DebugFlags.verbose) {
            try {
                String dataDir = PathUtils.getDataDir(appContext);
                String str;
                Logger.log("xxx ==> dataDir: " + dataDir);
                if (!TextUtils.isEmpty(dataDir)) {
                    File flagDir = new File(dataDir);
                    if (flagDir.exists()) {
                        DebugFlags.verbose = new File(flagDir, ParamKeys.MARKER_FILE).exists();
                        str = "xxx ==> dataDir exist: " + DebugFlags.verbose;
                    } else {
                        str = "xxx ==> dataDir path not exist ";
                    }
                    Logger.log(str);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    private void resetSendState() {
        // Selects every row whose sendState is not '1' or whose failtime is non-zero, and runs the
        // update as a queued SQL task rather than directly.
        String sql = "UPDATE " + ParamKeys.TABLE_NAME + " set sendState='1',failtime=0 WHERE " + "sendState" + "!='1' OR failtime!=0";

        executeRequest(TaskFactory.createSqlTask(sql, TaskType.ALYDBOrderTypeResetSendState));
    }

    /**
     * Does nothing until an api key is known. The list is copied under the lock so callbacks run
     * without holding it.
     */
    private void notifyCallbacks() {
        if (callbacks != null && !TextUtils.isEmpty(settings.apiKey)) {
            try {
                ArrayList<StringCallback> list = new ArrayList<>();
                synchronized (callbacks) {
                    list.addAll(callbacks);
                }
                for (StringCallback callback : list) {
                    callback.onMessage(settings.apiKey);
                }

            } catch (Exception ignored) {
            }

        }

    }

    /**
     * Each top-level value must itself be a JSON object; other entries are skipped with a stack
     * trace. Empty or unparsable input yields an empty map, never null.
     */
    private Map<String, JSONObject> parseConfigs(String jsonStr) {
        Map<String, JSONObject> ret = new ConcurrentHashMap<>();
        if (TextUtils.isEmpty(jsonStr)) return ret;
        try {
            JSONObject all = new JSONObject(jsonStr);
            Iterator<String> keys = all.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String val = all.get(key).toString();
                try {
                    ret.put(key, new JSONObject(val));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Any failure is swallowed and leaves initialized false. A later call then retries, but init
     * will start another worker thread.
     */
    public void initialize(Context context, String appId, String appSecret, boolean verbose, EventSink eventSink) {
        if (initialized) return;

        try {
            init(context);

            this.listener = eventSink;

            DebugFlags.enabled = verbose;

            settings.appSecret = appSecret;
            settings.appId = appId;

            // The database name combines the prefix with the app tag, so each app tag gets its own
            // file.
            taskQueue.init(appContext, ParamKeys.DB_PREFIX + DeviceIds.getAppTag(appContext) + ".db", 4);
            taskQueue.registerCallback(ParamKeys.TABLE_NAME, this);

            // Posted with zero delay so the prefs, file and id work runs on the worker thread
            // instead of the caller's.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        refreshValues(listener);
                    } catch (Throwable ignored) {

                    }
                }
            }, 0L);

            initialized = true;
        } catch (Throwable ignored) {
        }
    }

    public void enqueueRecord(EventRecord event) {
        // After initialization events go straight to the queue. Before it they are buffered, and
        // null events are ignored either way.
        if (event != null && taskQueue != null && initialized) {
            Task task = EventMapper.toTask(event);
            taskQueue.enqueue(task);
        } else if (event != null) {
            // buffer is full: drop the oldest entries
            if (pendingEvents.size() > 512) {
                // The loop pre-increments rem from 0 while it is below 8, so it removes seven of
                // the oldest entries. For example, a buffer of 513 becomes 506, then 507 with the
                // new event.
                int rem = 0;
                while (++rem < 8) {
                    pendingEvents.remove(0);
                }

            }
            pendingEvents.add(event);
        }
    }

    public void executeRequest(Task task) {
        if (task != null && taskQueue != null) {
            taskQueue.enqueue(task);
        }
    }

    @Override
    public void onQueryResult(QueryCallback query, Object data) {
        if (taskQueue != null) {
            Task task = TaskFactory.createQueryTask(query, data);
            taskQueue.enqueue(task);
        }
    }

    @Override
    public void refreshThrottled(String source) {
        if (lastRefreshTime > 0) {
            // Calls within 12 ms of the last accepted one are dropped; an accepted call restarts
            // that window.
            if (System.currentTimeMillis() - lastRefreshTime < 12) {
                return;
            }
        }
        lastRefreshTime = System.currentTimeMillis();
        if (eventQueue != null) {
            eventQueue.addEvent();
        }
    }

    @Override
    public boolean hasUserId() {
        // True once an api key has been set or restored.
        Settings data = getData();
        return !TextUtils.isEmpty(data.apiKey);
    }

    public Settings getData() {
        return settings;
    }

    /**
     * Invalid keys are always disabled. A valid key missing from the config map, or with no config
     * applied yet, counts as enabled.
     */
    public boolean isKeyEnabled(String key) {

        if (!isValidKey(key)) {
            return false;
        }

        if (settings != null && settings.configs != null) {
            Object obj = settings.configs.get(ParamKeys.KEY_CONFIGS);
            if (obj != null && obj instanceof Map) {
                Map<String, Object> map = (Map<String, Object>) obj;
                if (map.containsKey(key)) {
                    Object enabledObj = map.get(key);
                    if (enabledObj instanceof JSONObject) {
                        // optString returns an empty string when the field is absent, so a listed
                        // key without the field is reported as disabled; only "1" enables.
                        String isEnabled = ((JSONObject) enabledObj).optString(ParamKeys.FIELD_ENABLED);
                        if (isEnabled != null) {
                            return isEnabled.equals("1");
                        }
                    }

                }
            }
        }
        return true;
    }

    /**
     * Sets both the in-memory flag and the persisted value of 1, which refreshValues later keeps.
     */
    public void disablePrivacyAccess() {
        disableAccessPrivacy = true;
        AnalysisController controller = getInstance();
        Settings settings = controller.getData();
        if (settings != null) {
            PrefsStore.putInt(ParamKeys.KEY_DISABLE_PRIVACY, 1);
            controller.getData().disableAccessPrivacy = true;
        }
    }

    public String getCustomerId() {
        AnalysisController controller = getInstance();
        Settings settings = controller.getData();
        if (settings == null) {
            return customerId;
        }
        String customerIdStr = controller.getData().customerId;
        if (TextUtils.isEmpty(customerIdStr)) {
            return customerId;
        }
        return customerIdStr;
    }

    public void applyConfig(String jsonStr) {
        // Both an empty string and the literal text "null" are ignored, so the previously saved
        // config stays in place.
        if (TextUtils.isEmpty(jsonStr) || "null".equals(jsonStr)) {
            return;
        }

        try {
            File dir = appContext.getFilesDir();
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(dir, ParamKeys.FILE_PREFIX + "_" + DeviceIds.getAppTag(appContext) + ".txt");
            // The raw text is saved before parsing, so the file holds exactly what was received,
            // and refreshValues reapplies it at the next start.
            DeviceIds.writeFile(jsonStr, file);
            JSONObject jsonObject = new JSONObject(jsonStr);
            String sessionId = jsonObject.optString(ParamKeys.FIELD_SESSION_ID);
            String configs = jsonObject.optString(ParamKeys.FIELD_CONFIGS);
            if (settings.configs == null) {
                settings.configs = new ConcurrentHashMap<>();
            }
            Map<String, JSONObject> map = parseConfigs(configs);
            // Clears and refills under the map's lock, so code locking the same map sees the
            // session id and key map replaced together.
            synchronized (settings.configs) {
                settings.configs.clear();
                settings.configs.put(ParamKeys.KEY_SESSION_ID, sessionId);
                settings.configs.put(ParamKeys.KEY_CONFIGS, map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setAppKey(String appKey) {
        if (TextUtils.isEmpty(appKey)) {
            return;
        }
        // Persisting, waking the session and notifying callbacks happen only when the key actually
        // changes.
        if (TextUtils.isEmpty(settings.apiKey) || !settings.apiKey.equals(appKey)) {
            settings.apiKey = appKey;
            PrefsStore.putString(ParamKeys.KEY_APP_KEY, appKey);
            if (!TextUtils.isEmpty(appKey)) {
                eventQueue.onUserIdReady();
                notifyCallbacks();
            }
        }
        // Any call with a non-empty key schedules a flush one second later on the worker thread,
        // provided the sink is available or a report id is stored.
        if (listener != null && (listener.isAvailable() || !TextUtils.isEmpty(PrefsStore.getString(ParamKeys.KEY_REPORT_ID)))) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.flush();
                    }
                }
            }, 1000L);
        }
    }

    public void setCustomerId(String userId) {
        customerId = userId;
        AnalysisController controller = getInstance();
        Settings data = controller.getData();
        if (data == null) {
            return;
        }
        // An empty id is kept in memory only. A new non-empty id is persisted, copied to Settings
        // and triggers a user-id refresh.
        if (!TextUtils.isEmpty(customerId)) {
            String customerIdStr = controller.getData().customerId;
            if (TextUtils.isEmpty(customerIdStr) || !customerIdStr.equals(customerId)) {
                customerIdStr = customerId;
                PrefsStore.putString(ParamKeys.KEY_CUSTOMER_ID, customerIdStr);
                controller.getData().customerId = customerIdStr;

                if (userIdLoader != null) {
                    userIdLoader.refresh();
                }
            }
        }

    }

    @Override
    public boolean isAccessAllowed() {
        // Before init sets a context, access is reported as allowed.
        return appContext != null ? DeviceIds.isAccessAllowed(appContext) : true;
    }

    /**
     * Calling this has a side effect: whenever it returns true it also records now as the refresh
     * time, so a second immediate call returns false.
     */
    public boolean isStartupLogNeeded() {

        if (settings == null || !initialized) {
            return false;
        }

        // A zero timestamp means no refresh was ever recorded.
        if (settings.timestamp == 0) {
            markRefreshed();
            return true;
        }

        // just under six hours
        long refreshT = 21595000;
        // 21,595,000 ms is five seconds short of six hours.
        if (System.currentTimeMillis() - settings.timestamp > refreshT) {
            markRefreshed();
            return true;
        }

        return false;
    }

    public Context getContext() {
        return appContext;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public ConfigStore getConfig() {
        return ConfigStore.getInstance();
    }

    /**
     * The session id of the last applied config, or null before one arrived.
     */
    public String getSessionId() {
        Map<String, Object> configs = settings.configs;
        return configs == null ? null : (String) configs.get(ParamKeys.KEY_SESSION_ID);
    }

    /**
     * Asks the event queue to send what is pending now.
     */
    public void flushPending() {
        if (eventQueue != null) {
            eventQueue.addEvent();
        }
    }

    @Override
    public boolean isNetworkAvailable() {
        return Util.isNetworkAvailable(appContext);
    }

    /**
     * initialize accepts only its first call. A later call's non-empty ids replace the stored ones,
     * and the config store and the defaults request are refreshed on the worker thread, so later
     * requests carry them.
     */
    public void updateIds(String appId, String appSecret) {
        if (!TextUtils.isEmpty(appId)) {
            settings.appId = appId;
        }
        if (!TextUtils.isEmpty(appSecret)) {
            settings.appSecret = appSecret;
        }
        if (handler == null) {
            return;
        }
        // Runs on the worker thread, so it is queued behind refreshValues when called soon after
        // initialize.
        handler.post(new Runnable() {
            @Override
            public void run() {
                ConfigStore.getInstance().init(appContext);
                if (userIdLoader != null) {
                    userIdLoader.loadConfig();
                }
            }
        });
    }

    public void markRefreshed() {
        if (settings != null) {
            // The stored and in-memory times come from two separate clock reads and can differ by
            // a few milliseconds.
            PrefsStore.putLong(ParamKeys.KEY_LAST_REFRESH, System.currentTimeMillis());
            settings.timestamp = System.currentTimeMillis();

        }
    }
}
