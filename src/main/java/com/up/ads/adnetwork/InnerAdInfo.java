/*
 * Holds the content, links, size and timing of one internally served ad as public fields. It
 * implements Serializable without a serialVersionUID, so Java derives one from the class shape.
 * Adding or changing fields can then make earlier serialized copies unreadable.
 */
package com.up.ads.adnetwork;

import java.io.Serializable;

public class InnerAdInfo implements Serializable {
    public String adId;
    public String adUrl;
    public String adImageUrl;
    public String adTitleText;
    public String adDescription;
    public String adFormat;
    public String adIconUrl;
    public String adPackage;
    public String adCallToAction;
    public String adVideoUrl;
    public String adSource;
    public String adKey;
    public String adExtra;
    public int width;
    public int skipOffset;
    public int cType;
    public String closePosition;
    public long cacheTime;
    public long expireTime;
    public long loadTime;
    public String adName;
    public long adSize;
    public long startTime;
    public String adTypeName;
    public String clickUrl;
    public String trackUrl;
    public int height;
    public int showCount;
    public String deepLink;

    @Override
    public String toString() {
        // Logs just three identifying fields, not the whole ad.
        return "InnerAdInfo:" + "  adId: " + adId + " cType: " + cType + " closePosition: " + closePosition;
    }

}
