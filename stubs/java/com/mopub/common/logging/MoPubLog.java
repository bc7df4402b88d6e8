// Stand-in for the MoPub SDK's MoPubLog (the SDK is not served here): only the log level this project passes.
package com.mopub.common.logging;

public class MoPubLog {
    public enum LogLevel {
        DEBUG
    }
}
