/*
 * Receives the outcome of a banner load: loaded, or failed with a message.
 */
package com.up.ads.adapter.banner;

public interface BannerListener {

    void onLoaded();

    void onFailed(String message);
}
