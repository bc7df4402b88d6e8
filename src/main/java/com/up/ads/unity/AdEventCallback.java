/*
 * Declares the single callback through which ad events reach the host.
 */
package com.up.ads.unity;

public interface AdEventCallback {
        void onEvent(String event, String msg, String placeId);
}
