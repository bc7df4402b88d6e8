package com.up.ads.strings3;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Names and SQL fragments of the analytics pipeline: request parameters, response fields,
 * preference keys, file names and the event table. Plain values, chosen from each name.
 */
public class ParamKeys {
    // request parameters
    public static final String DEVICE_ID = "device_id";
    public static final String SECONDARY_ID = "secondary_id";
    public static final String OPEN_ID = "open_id";
    public static final String SDK_BUILD = "sdk_build";
    public static final String SIGN = "sign";
    public static final String APP_VERSION = "app_version";
    public static final String MAC = "mac";
    public static final String APP_KEY = "app_key";
    public static final String GAID = "gaid";
    public static final String DEVICE_INFO = "device_info";
    public static final String VERSION = "version";
    public static final String SDK_VERSION = "sdk_version";
    public static final String CHANNEL = "channel";
    public static final String UPLOAD_DATA = "data";

    // fields of the device info sent with the user id request
    public static final String UUID = "uuid";
    public static final String BRAND = "brand";
    public static final String MODEL = "model";
    public static final String CARRIER = "carrier";
    public static final String LOCALE = "locale";
    public static final String RAM_SIZE = "ram_size";
    public static final String DISK_SIZE = "disk_size";
    public static final String STORAGE_FREE = "storage_free";
    public static final String TIME_ZONE = "time_zone";
    public static final String CPU_COUNT = "cpu_count";
    public static final String SCREEN_DENSITY = "screen_density";
    public static final String UPTIME = "uptime";
    public static final String BOOT_TIME = "boot_time";
    public static final String LANGUAGE = "language";
    public static final String SCREEN_INFO = "screen_info";
    public static final String HARDWARE_INFO = "hardware_info";
    public static final String CPU_MODEL = "cpu_model";
    public static final String WIFI_STATE = "wifi_state";
    public static final String NETWORK_TYPE = "network_type";
    public static final String EXTRA_INFO = "extra_info";

    // headers
    public static final String HEADER_NAME_CONTENT_TYPE = "Content-Type";
    public static final String CONTENT_TYPE_FORM = "application/x-www-form-urlencoded";
    public static final String CONTENT_TYPE_PLAIN = "text/plain";
    public static final String HEADER_ACCEPT = "Accept";
    public static final String ACCEPT_JSON = "application/json";
    public static final String HEADER_ACCEPT_CHARSET = "Accept-Charset";
    public static final String ACCEPT_CHARSET_UTF8 = "UTF-8";
    public static final String HEADER_COOKIE = "Cookie";
    public static final String COOKIE_PACKAGE = "package";

    // response fields
    public static final String KEY_SUCCESS = "success";
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_CODE = "code";
    /**
     * Same string as KEY_SESSION_ID, so the response field and the stored key share one name.
     */
    public static final String FIELD_SESSION_ID = "session_id";
    public static final String FIELD_CONFIGS = "configs";
    public static final String FIELD_ENABLED = "enabled";

    // fields of a stored event value
    public static final String FIELD_TYPE = "type";
    public static final String FIELD_VALUE = "value";
    public static final String FIELD_EXTRA = "extra";
    public static final String FIELD_TIME = "time";

    // preference keys and Settings.configs keys
    public static final String KEY_APP_KEY = "app_key";
    public static final String KEY_OPEN_ID = "open_id";
    public static final String KEY_CI_MARK = "ci_mark";
    public static final String KEY_CONFIGS = "configs";
    public static final String KEY_CUSTOMER_ID = "customer_id";
    public static final String KEY_DISABLE_PRIVACY = "disable_privacy";
    public static final String KEY_LAST_REFRESH = "last_refresh";
    public static final String KEY_REPORT_ID = "report_id";
    public static final String KEY_SESSION_ID = "session_id";
    public static final String KEY_USER_ID_FAILS = "user_id_fails";
    public static final String PREF_KEY_STATUS = "status";

    // broadcast and events
    public static final String ACTION_USER_ID = "com.up.ads.action.USER_ID";
    /**
     * Same string as KEY_USER_ID, so the broadcast extra and the response field share one name.
     */
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EVENT_CATEGORY = "event_category";
    public static final String EVENT_SUCCESS = "success";
    public static final String EVENT_FAILURE = "failure";
    public static final String EVENT_SOURCE = "event_source";

    // files
    public static final String PREFS_NAME_PREFIX = "up_analysis_prefs_";
    public static final String DB_PREFIX = "up_analysis_";
    /**
     * Has no trailing underscore. DEVICE_ID_FILE and MARKER_FILE both start with it.
     */
    public static final String FILE_PREFIX = "up_analysis";
    public static final String DEVICE_ID_FILE = "up_analysis_device_id";
    public static final String MARKER_FILE = "up_analysis.debug";

    // event table and SQL fragments
    public static final String TABLE_NAME = "events";
    public static final String COLUMN_ID = "ID";
    public static final String COLUMN_KEY = "key";
    public static final String COLUMN_VALUE = "value";
    /**
     * Ends in a space so TABLE_NAME can follow directly: COUNT_FROM + TABLE_NAME gives "SELECT
     * COUNT(*) FROM events".
     */
    public static final String DELETE_FROM = "DELETE FROM ";
    public static final String COUNT_FROM = "SELECT COUNT(*) FROM ";
    /**
     * Opens a parenthesis and ends after "OR ". The caller must append the second condition and
     * the closing parenthesis, or the SQL will not parse.
     */
    public static final String PENDING_WHERE_PREFIX = " WHERE sendState='1' AND (failtime=0 OR ";
    /**
     * Each use puts the row back in sendState '1' and adds one to extra_int. The failtime value is
     * appended after the "=".
     */
    public static final String RETRY_SET_CLAUSE = " SET sendState='1', extra_int=extra_int+1, failtime=";
    /**
     * Orders by higher level first, then oldest date. The row count is appended, e.g. adding 50
     * ends the clause with "LIMIT 50".
     */
    public static final String ORDER_LIMIT_CLAUSE = " ORDER BY level DESC, date ASC LIMIT ";

    /**
     * True when none of this class's String constants is empty.
     */
    public static boolean hasValues() {
        try {
            for (Field field : ParamKeys.class.getDeclaredFields()) {
                // Only static String fields count, since reading an instance field would need an
                // object.
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == String.class
                        && TextUtils.isEmpty((String) field.get(null))) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Gives the same answer as hasValues.
     */
    public static boolean freshValues() {
        return hasValues();
    }
}
