// Stand-in for Amazon Mobile Ads' AdSize (the SDK is not served here): only the constants this
// project uses.
package com.amazon.device.ads;

public final class AdSize {
    public static final AdSize SIZE_300x250 = new AdSize("300x250");
    public static final AdSize SIZE_320x50 = new AdSize("320x50");

    private final String name;

    private AdSize(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
