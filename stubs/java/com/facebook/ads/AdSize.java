// Stand-in for Facebook Audience Network's AdSize (the SDK is not served here): only the
// constants this project uses.
package com.facebook.ads;

public final class AdSize {
    public static final AdSize BANNER_HEIGHT_50 = new AdSize("BANNER_HEIGHT_50");
    public static final AdSize RECTANGLE_HEIGHT_250 = new AdSize("RECTANGLE_HEIGHT_250");
    public static final AdSize INTERSTITIAL = new AdSize("INTERSTITIAL");

    private final String name;

    private AdSize(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
