package com.up.ads.remote;

import com.up.ads.config.AdsConfigClient;
import com.up.ads.load.config.LoadConfig;

/**
 * Requests the config's net url (kept by the parse as LoadConfig's ad source) in the background.
 */
public class NetUrlHandler {
    private static final NetUrlHandler instance = new NetUrlHandler();

    public static NetUrlHandler getInstance() {
        return instance;
    }

    public void start() {
        // The ad source is read on each call, so start must follow the config parse that sets it.
        AdsConfigClient.pingUrl(LoadConfig.getInstance().getAdSource());
    }
}
