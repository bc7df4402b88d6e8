package com.up.ads.unity;

import android.content.res.Configuration;

import com.up.ads.wrapper.banner.UPGameEasyBannerWrapper;

/**
 * What the Unity side shares: the game activity's orientation and the application's focus, which
 * the banner manager waits for before it moves its windows.
 */
public class BaseProxy {

    /**
     * Stays ORIENTATION_UNDEFINED until PolyProxy.setActivity records the game activity's
     * orientation.
     */
    public static int sActivityOrentation = Configuration.ORIENTATION_UNDEFINED;

    public static void onApplicationFocus(boolean hasFocus) {
        UPGameEasyBannerWrapper.getInstance().onApplicationFocus(hasFocus);
    }
}
