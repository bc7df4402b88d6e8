// Stand-in for the MoPub SDK's SdkConfiguration and its Builder (the SDK is not served here): only the members this
// project calls.
package com.mopub.common;

import com.mopub.common.logging.MoPubLog;

public class SdkConfiguration {
    private final String adUnitId;
    private final MoPubLog.LogLevel logLevel;
    private final boolean legitimateInterestAllowed;

    private SdkConfiguration(Builder b) {
        adUnitId = b.adUnitId;
        logLevel = b.logLevel;
        legitimateInterestAllowed = b.legitimateInterestAllowed;
    }

    public static class Builder {
        private final String adUnitId;
        private MoPubLog.LogLevel logLevel;
        private boolean legitimateInterestAllowed;

        public Builder(String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder withLogLevel(MoPubLog.LogLevel level) {
            logLevel = level;
            return this;
        }

        public Builder withLegitimateInterestAllowed(boolean allowed) {
            legitimateInterestAllowed = allowed;
            return this;
        }

        public SdkConfiguration build() {
            return new SdkConfiguration(this);
        }
    }
}
