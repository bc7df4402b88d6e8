/*
 * Mutable holder of ids, privacy flag, refresh time and config, shared by reference through
 * AnalysisController.getData.
 */
package com.up.ads.uff3f.analysis;

import java.util.Map;

public class Settings {
    public String apiKey;

    public String customerId;

    public boolean disableAccessPrivacy;

    public long timestamp;

    public String appSecret;

    public String appId;

    public String deviceId;

    public Map<String, Object> configs;

    public Map<String, String> extras;

}
