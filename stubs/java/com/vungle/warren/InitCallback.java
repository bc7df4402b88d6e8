// Stand-in for the Vungle SDK's InitCallback (the SDK is not served here): the callbacks this project implements.
package com.vungle.warren;

public interface InitCallback {
    void onSuccess();

    void onError(Throwable throwable);

    void onAutoCacheAdAvailable(String placementId);
}
