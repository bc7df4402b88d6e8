/*
 * Holds one configured ad unit as public mutable fields and derives from them a placement key that
 * serves as its identity. For most interstitial and rewarded-video networks the key is the network
 * name joined with the one field that tells that network's units apart, such as adUnitId, zoneId
 * or instanceId. equals and hashCode both rebuild the key on every call. Changing networkName,
 * adType or those fields while a unit sits in a hash set or map therefore leaves it filed under a
 * stale hash. Building the key can also write instanceId for ironsource units.
 */
package com.up.ads.adnetwork;

import android.text.TextUtils;

import java.util.Objects;

/**
 * Two units are equal, and hash alike, when their placement keys match. All other fields are
 * ignored for equality.
 */
public class AdUnit {
    public String adNote;
    public String networkName;
    public String displayName;
    public AdType adType;
    public String adLabel;
    public long createdAt;
    public String ownerTag;
    public String extraTag;
    public String zoneId;
    public String placementCode;
    public String adPlacement;
    public int slotIndex;
    public String adUnitId;
    public String appId;
    public String appName;
    public int adCount = 1;
    public String adUnitTag;
    public String adVersion;
    public String adCode;
    public boolean adEnabled;
    public int priority;
    public String adCategory;
    public String instanceId;
    public String adSuffix;
    public String sourceName;
    public String adRegion;
    public String adGuid;
    public String adChannel;
    public String adGroup;
    public String adBucket;
    public String sourceTag;
    public String placement;
    public String placementId;
    public String extraJson;
    public int delay;
    public int sequence;
    // Written by AdsConfigManager's parse from the unit's config keys.
    public String appKey;
    public String admobId;
    public String facebookId;
    public String vungleId;
    public String instanceType;
    public String adTypeName;
    public String slotId;
    public String spotId;
    public String appodealSlot;
    public String vivoId;
    public String vivoToken;
    public String vivoLoadDuration;
    public String vivoShowDuration;
    public String loadSize;
    public String strategy;
    public boolean showSplashAd;
    public int secondSlotId;
    public boolean bidEnabled;

    /**
     * Only adType is set here; networkName stays null until assigned. Until then equals throws
     * NullPointerException on any unit, and hashCode does so on interstitial and rewarded-video
     * units.
     */
    public AdUnit(AdType adType) {
        this.adType = adType;
    }

    // Key that identifies this unit per network and ad type; also the basis of equals().
    public String buildPlacementKey() {
        // Banner and rectangle units are keyed by network name alone, so two banner units of one
        // network count as equal.
        if (adType == AdType.BANNER || adType == AdType.RECTANGLE) {
            return networkName;
        } else if (adType == AdType.INTERSTITIAL) {
            // For example, an admob interstitial with adUnitId "a1" gets the key "admob_a1"; a
            // null id is joined as "null".
            if (networkName.equals(AdNetwork.ADMOB.getKey())) {
                return networkName + "_" + adUnitId;
            } else if (networkName.equals(AdNetwork.FACEBOOK.getKey())) {
                return networkName + "_" + adUnitId;
            } else if (networkName.equals(AdNetwork.VK.getKey())) {
                return networkName + "_" + adUnitId;
            } else if (networkName.equals(AdNetwork.UNITY.getKey())) {
                return networkName + "_" + instanceId;
            } else if (networkName.equals(AdNetwork.VUNGLE.getKey())) {
                return networkName + "_" + instanceId;
            } else if (networkName.equals(AdNetwork.AMAZON.getKey())) {
                return networkName;
            } else if (networkName.equals(AdNetwork.CHARTBOOST.getKey())) {
                return networkName + "_" + extraTag;
            } else if (networkName.equals(AdNetwork.CHARTBOOST_N.getKey())) {
                return networkName + "_" + extraTag;
            } else if (networkName.equals(AdNetwork.MAIO.getKey())) {
                return networkName + "_" + zoneId;
            } else if (networkName.equals(AdNetwork.APPLOVIN.getKey())) {
                return networkName + "_" + zoneId;
            } else if (networkName.equals(AdNetwork.ADCOLONY.getKey())) {
                return networkName + "_" + zoneId;
            } else if (networkName.equals(AdNetwork.NEND.getKey())) {
                // slotIndex is an int, so a nend unit whose slot was never set keys as "nend_0".
                return networkName + "_" + slotIndex;
            } else if (networkName.equals(AdNetwork.PLAYABLEADS.getKey())) {
                return networkName + "_" + placementCode;
            } else if (networkName.equals(AdNetwork.PLAYABLEADS_INNER.getKey())) {
                return networkName + "_" + placementCode;
            } else if (networkName.equals(AdNetwork.ADMOB_R.getKey())) {
                return "admob_reward_video";
            } else if (networkName.equals(AdNetwork.FACEBOOK_R.getKey())) {
                return "facebook_rd_" + adUnitId;
            } else if (networkName.equals(AdNetwork.IRONSOURCE.getKey())) {
                // A null or empty instanceId is replaced by "0" and stored back, so building the
                // key changes the unit: with no instance the key is "ironsource_i_0".
                if (TextUtils.isEmpty(instanceId)) {
                    instanceId = "0";
                }
                return AdNetwork.IRONSOURCE.getKey() + "_i_" + instanceId;
            } else if (networkName.equals(AdNetwork.IRONSOURCE_R.getKey())) {
                if (TextUtils.isEmpty(instanceId)) {
                    instanceId = "0";
                }
                // Uses the ironsource base key with "_r_", the same key an ironsource
                // rewarded-video unit with this instanceId gets.
                return AdNetwork.IRONSOURCE.getKey() + "_r_" + instanceId;
            } else {
                // Unlisted networks, such as admob_new for interstitials, fall back to the bare
                // network name.
                return networkName;
            }
        } else if (adType == AdType.REWARDVIDEO) {
            // Every admob rewarded-video unit shares one key, so a set holds at most one of them.
            if (networkName.equals(AdNetwork.ADMOB.getKey())) {
                return "admob_reward_video";
            } else if (networkName.equals(AdNetwork.FACEBOOK.getKey())) {
                return "facebook_rd_" + adUnitId;
            } else if (networkName.equals(AdNetwork.VUNGLE.getKey())) {
                return networkName + "_" + instanceId;
            } else if (networkName.equals(AdNetwork.UNITY.getKey())) {
                return networkName + "_" + instanceId;
            } else if (networkName.equals(AdNetwork.CHARTBOOST.getKey())) {
                return networkName + "_" + extraTag;
            } else if (networkName.equals(AdNetwork.CHARTBOOST_N.getKey())) {
                return networkName + "_" + extraTag;
            } else if (networkName.equals(AdNetwork.PLAYABLEADS.getKey())) {
                // Unlike the interstitial case, playableads reward keys ignore placementCode.
                return networkName;
            } else if (networkName.equals(AdNetwork.PLAYABLEADS_INNER.getKey())) {
                return networkName;
            } else if (networkName.equals(AdNetwork.MAIO.getKey())) {
                return networkName + "_" + zoneId;
            } else if (networkName.equals(AdNetwork.APPLOVIN.getKey())) {
                return networkName + "_" + zoneId;
            } else if (networkName.equals(AdNetwork.ADCOLONY.getKey())) {
                return networkName + "_" + zoneId;
            } else if (networkName.equals(AdNetwork.NEND.getKey())) {
                return networkName + "_" + slotIndex;
            } else if (networkName.equals(AdNetwork.VK.getKey())) {
                return networkName + "_" + adUnitId;
            } else if (networkName.equals(AdNetwork.IRONSOURCE.getKey())) {
                if (TextUtils.isEmpty(instanceId)) {
                    instanceId = "0";
                }
                // networkName is "ironsource" here, so the key reads "ironsource_r_" plus the id,
                // or "ironsource_r_0" if the id was empty.
                return networkName + "_r_" + instanceId;
            } else if (networkName.equals(AdNetwork.ADMOB_NEW.getKey())) {
                // For example, adSuffix "2" gives "admob_new_2".
                return "admob_new_" + adSuffix;
            } else {
                return networkName;
            }
        } else {
            // ICON units use the network name alone.
            return networkName;
        }
    }

    @Override
    public String toString() {
        return displayName;
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof is false for null, so equals(null) returns false before any key is built.
        if (obj instanceof AdUnit) {
            AdUnit o = (AdUnit) obj;
            return buildPlacementKey().equals(o.buildPlacementKey());
        } else {
            return false;
        }
    }

    // Equal units give equal hash codes, so they work as set members and map keys.
    @Override
    public int hashCode() {
        // Objects.hashCode maps a null key, as from a banner with no networkName, to 0.
        return Objects.hashCode(buildPlacementKey());
    }
}
