/*
 * Ad formats; AdUnit picks its placement key rule by these.
 */
package com.up.ads.adnetwork;

public enum AdType {
    BANNER, RECTANGLE, REWARDVIDEO, INTERSTITIAL, ICON
}
