/*
 * Enumerates the ad networks the SDK can work with. Each is paired with the lowercase key string
 * that AdUnit, AdProviderFactory and AdSdkChecker compare against.
 */
package com.up.ads.adnetwork;

public enum AdNetwork {

    PLAYABLEADS_INNER("playable_inner_promotion"),
    PLAYABLEADS("playableads"),
    VK("vk"),
    NEND("nend"),
    APPLOVIN("applovin"),
    CHARTBOOST("chartboost"),
    FACEBOOK("facebook"),
    ADMOB("admob"),
    IRONSOURCE("ironsource"),
    CHARTBOOST_N("chartboost_new_b"),
    ADMOB_R("admob_reward_interstitial"),
    FACEBOOK_R("fb_reward_interstitial"),
    IRONSOURCE_R("ironsource_reward_interstitial"),
    ADCOLONY("adcolony"),
    MAIO("maio"),
    ADMOB_NEW("admob_new"),
    VUNGLE("vungle"),
    UNITY("unity"),
    AMAZON("amazon");

    /**
     * Keys often differ from the constant names, such as CHARTBOOST_N with "chartboost_new_b", so
     * match on getKey(), not name().
     */
    private String key;

    private AdNetwork(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

}
