// Stand-in for the Vungle SDK's PlayAdCallback (the SDK is not served here): the callbacks this project implements.
// onAdEnd(placementId, completed, clicked).
package com.vungle.warren;

public interface PlayAdCallback {
    void onAdStart(String placementId);

    void onAdEnd(String placementId, boolean completed, boolean clicked);

    void onError(String placementId, Throwable throwable);
}
