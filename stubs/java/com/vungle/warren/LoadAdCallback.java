// Stand-in for the Vungle SDK's LoadAdCallback (the SDK is not served here): the callbacks this project implements.
package com.vungle.warren;

public interface LoadAdCallback {
    void onAdLoad(String placementId);

    void onError(String placementId, Throwable throwable);
}
