// Stand-in for the ironSource SDK's IronSourceUtils (the SDK is not served here): only the members this project calls.
package com.ironsource.mediationsdk.utils;

import com.ironsource.mediationsdk.IronSource;

public class IronSourceUtils {
    public static String getSDKVersion() {
        return IronSource.VERSION_NAME;
    }
}
