package com.up.channel;

/**
 * Channel flags set by the host through UpBaseSdk.
 */
public class ChannelConfig {
    /**
     * False until the host sets it through UpBaseSdk.
     */
    public static boolean isForeign;
}
