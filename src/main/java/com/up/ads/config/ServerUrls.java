package com.up.ads.config;

import java.net.URI;

/**
 * The SDK's server addresses. Every one is built from ONE base address, the Java system property
 * {@link #SETTING} (default http://localhost:8086), read when the address is asked for.
 */
public final class ServerUrls {

    public static final String SETTING = "upads.server";

    private ServerUrls() {
    }

    /**
     * pingUrls is built once when this class loads, so it keeps the base address in force at that
     * moment.
     */
    public static String getBaseUrl() {
        return System.getProperty(SETTING, "http://localhost:8086");
    }

    public static String getHost() {
        // The default gives "localhost"; a setting without a "//host" part gives null, and a
        // malformed one makes URI.create throw.
        return URI.create(getBaseUrl()).getHost();
    }

    /**
     * The zone ping addresses; checkUrlsReachable reports failure only when all six fail.
     */
    public static String[] pingUrls = {
            getBaseUrl() + "/ping/1", getBaseUrl() + "/ping/2", getBaseUrl() + "/ping/3",
            getBaseUrl() + "/ping/4", getBaseUrl() + "/ping/5", getBaseUrl() + "/ping/6"};

    public static String getGdprIpUrl() {
        return getBaseUrl() + "/gdpr";
    }

    public static String getConfigUrl() {
        return getBaseUrl() + "/privacy";
    }

    public static String getEncodedConfigUrl() {
        return getBaseUrl() + "/config/key";
    }

    public static String getDecodedConfigUrl() {
        return getBaseUrl() + "/config/ads";
    }

    public static String getStatusUrl() {
        return getBaseUrl() + "/config/status";
    }

    public static String getBiddingUrl() {
        return getBaseUrl() + "/bid";
    }

    public static String getAbtConfigUrl() {
        return getBaseUrl() + "/abtest";
    }
}
