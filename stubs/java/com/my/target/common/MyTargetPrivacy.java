// Stand-in for myTarget's MyTargetPrivacy (the SDK is not served here): only the member this
// project calls. The stand-in serves the same ads whatever is set, so the call is a no-op.
package com.my.target.common;

public class MyTargetPrivacy {
    private MyTargetPrivacy() {
    }

    public static void setUserConsent(boolean consent) {
    }
}
