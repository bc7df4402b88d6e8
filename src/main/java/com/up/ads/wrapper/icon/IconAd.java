package com.up.ads.wrapper.icon;

/**
 * One icon ad of the config's icon list, as AdsConfigManager parses it.
 */
public class IconAd {
    /**
     * Unset fields keep Java's defaults: null for text and 0 for numbers.
     */
    public String adId;
    public String iconName;
    public long iconSize;
    public String iconImage;
    public String adUrl;
    public String iconPackage;
    public long startTime;
    public String adTitleText;
    public String adDescription;
    public String clickUrl;
    public String trackUrl;
    public int showCount;
    public int width;
    public int iconPriority;
    public String iconText;
    public String deepLink;
    public String iconExtra;
}
