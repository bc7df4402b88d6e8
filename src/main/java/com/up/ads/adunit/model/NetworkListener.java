/*
 * Notified of network changes with an availability flag and an isHongKong flag.
 */
package com.up.ads.adunit.model;

public interface NetworkListener {
    void onNetworkChanged(boolean isAvailable, boolean isHongKong);
}
