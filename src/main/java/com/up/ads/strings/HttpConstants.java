package com.up.ads.strings;

import com.up.ads.config.ServerUrls;

/**
 * Plain constants of the HTTP side: parameter and header names, methods and preference keys. The known
 * hosts and the probe service all name the one server setting (ServerUrls).
 */
public final class HttpConstants {

    /**
     * Constants only, so no instances are made.
     */
    private HttpConstants() {
    }

    public static final String APP_ID_KEY = "app_id";
    public static final String APP_SECRET_KEY = "app_secret";
    public static final String CHANNEL_PARAM_KEY = "channel_param";
    public static final String CHARSET = "UTF-8";
    public static final String CLIENT_ID_KEY = "client_id";
    public static final String CONSENT_STRING_KEY = "consent_string";
    public static final String DEFAULT_CONTENT_TYPE = "application/x-www-form-urlencoded";
    public static final String DEVICE_INFO_KEY = "device_info";
    public static final String DEVICE_INFO_PARAM = "device_info_param";
    public static final String ENCODING = "UTF-8";
    public static final String EVENT_HOST_RESOLVED = "event_host_resolved";
    public static final String EVENT_HOST_UNRESOLVED = "event_host_unresolved";
    public static final String EVENT_UNKNOWN_HOST = "event_unknown_host";
    public static final String GDPR_REQUIRED_KEY = "gdpr_required";
    public static final String HEADER_CONTENT_TYPE = "Content-Type";
    public static final String HEADER_COOKIE = "Cookie";
    public static final String HEADER_HOST = "Host";
    public static final String HEADER_LOCATION = "Location";
    /**
     * Lower-case spelling of HEADER_LOCATION, for lookups that compare header names exactly.
     */
    public static final String HEADER_LOCATION_FALLBACK = "location";
    /**
     * All eleven HOST_ fields hold the same value. It is read from ServerUrls once, when this
     * class is initialised, so a later change there is not seen here.
     */
    public static final String HOST_1 = ServerUrls.getHost();
    public static final String HOST_10 = ServerUrls.getHost();
    public static final String HOST_11 = ServerUrls.getHost();
    public static final String HOST_2 = ServerUrls.getHost();
    public static final String HOST_3 = ServerUrls.getHost();
    public static final String HOST_4 = ServerUrls.getHost();
    public static final String HOST_5 = ServerUrls.getHost();
    public static final String HOST_6 = ServerUrls.getHost();
    public static final String HOST_7 = ServerUrls.getHost();
    public static final String HOST_8 = ServerUrls.getHost();
    public static final String HOST_9 = ServerUrls.getHost();
    public static final String HOST_END_MARKER = ".com";
    public static final String HOST_END_MARKER_SHORT = ".cn";
    public static final String KEY_ANSWER = "Answer";
    public static final String KEY_DATA = "data";
    public static final String KEY_FOREIGN_ID = "foreign_id";
    public static final String KEY_GDPR_MESSAGE = "gdpr_message";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_PRIVACY_STATUS = "privacy_status";
    public static final String KEY_REASON = "reason";
    public static final String KEY_SDK_VERSION = "sdk_version";
    public static final String KEY_TYPE = "type";
    public static final String METHOD_DEFAULT = "GET";
    /**
     * HEAD asks for the headers only, and its response carries no body.
     */
    public static final String METHOD_NO_OUTPUT = "HEAD";
    public static final String METHOD_POST = "POST";
    public static final String MSG_EXTRACT_ERROR = "msg_extract_error";
    public static final String MSG_PROBE_ERROR = "msg_probe_error";
    public static final String MSG_RETRY_ERROR = "msg_retry_error";
    public static final String MSG_SEND_ERROR = "msg_send_error";
    public static final String MSG_UNKNOWN_HOST = "msg_unknown_host";
    public static final String NEED_VALIDATED_KEY = "need_validated";
    public static final String PARAM_DOMAIN = "param_domain";
    public static final String PARAM_HOST = "param_host";
    public static final String PARAM_IP = "param_ip";
    public static final String PREF_EXTRACT_ERROR = "pref_extract_error";
    public static final String PREF_PROBE_ERROR = "pref_probe_error";
    public static final String PREF_RESOLVED_PREFIX = "pref_resolved_";
    public static final String PREF_RETRY_ERROR = "pref_retry_error";
    public static final String PREF_SEND_ERROR = "pref_send_error";
    public static final String PREF_UNKNOWN_HOST_PREFIX = "pref_unknown_host_";
    public static final String PREF_UNRESOLVED_PREFIX = "pref_unresolved_";
    /**
     * Ends in a slash, so a name appended directly becomes the next path segment after "resolve".
     */
    public static final String PROBE_URL_PREFIX = ServerUrls.getBaseUrl() + "/resolve/";
    public static final String QUERY_SEPARATOR = "/";
    public static final String REQUEST_GET = "get";
    public static final String REQUEST_POST = "post";
    public static final String SDK_VERSION_VALUE = "3009";
    public static final String SLASH_SEPARATOR = "/";
    /**
     * Same string as KEY_PRIVACY_STATUS, so both keys address one stored preference.
     */
    public static final String STATUS_KEY = "privacy_status";
    public static final String TYPE_ADDRESS = "1";
    public static final String URL_REPLACEMENT = "http://";
    public static final String URL_REPLACE_TARGET = "https://";

    /**
     * True when none of this class's own String constants is empty.
     */
    public static boolean isStringTableValid() {
        // Every field here is static, so get(null) reads each one without an instance. The HOST_
        // fields and PROBE_URL_PREFIX come from ServerUrls, so an empty server setting makes this
        // false.
        try {
            for (java.lang.reflect.Field f : HttpConstants.class.getDeclaredFields()) {
                if (f.getType() == String.class && android.text.TextUtils.isEmpty((String) f.get(null))) {
                    return false;
                }
            }
            return true;
        } catch (IllegalAccessException e) {
            return false;
        }
    }
}
