package com.up.ads.wrapper.banner;

/**
 * The game's banner callbacks, called on the main thread.
 */
public interface UPBannerAdListener {

    /**
     * Neither method takes an argument, so one listener cannot tell banners apart.
     */
    void onClicked();

    void onDisplayed();
}
