package com.up.ads.wrapper.icon;

/**
 * Icon ad callbacks of IconWrapper.
 */
public interface UPIconAdListener {

    /**
     * Load results arrive on IconWrapper's background task, not the UI thread.
     */
    void onLoadSuccessed();

    void onLoadFailed();

    void onClicked();

    void onDisplayed();
}
