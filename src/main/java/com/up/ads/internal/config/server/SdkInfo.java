package com.up.ads.internal.config.server;

import com.up.ads.config.ServerUrls;

/**
 * Addresses of the analytics server, built from the one server setting (ServerUrls.getBaseUrl(),
 * the system property upads.server) each time one is asked for.
 */
public class SdkInfo {

    public static String getDeviceUrl() {
        return ServerUrls.getBaseUrl() + "/analytics/user";
    }

    public static String getDefaultUrl() {
        return ServerUrls.getBaseUrl() + "/analytics/defaults";
    }

    public static String getUploadUrl() {
        return ServerUrls.getBaseUrl() + "/analytics/upload";
    }
}
