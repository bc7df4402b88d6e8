/*
 * Tells which ad network SDKs are present in the app and what version each reports. Each readiness
 * check probes one or more class names from AdConstants through TaskRunner.isClassAvailable.
 * isNetworkReady maps an AdNetwork key to its probe, and the reward variants reuse the probe of
 * their base network. getNetworkVersion calls isNetworkReady first. Only then does it call an
 * SDK's own version method or read a static field by reflection, turning the result into display
 * text: "ver. " plus the version, or "N/A".
 */
package com.up.ads.util;

import android.content.Context;
import android.text.TextUtils;

import com.adcolony.sdk.AdColony;
import com.amazon.device.ads.AdRegistration;
import com.chartboost.heliumsdk.HeliumSdk;
import com.chartboost.sdk.Chartboost;
import com.google.android.gms.ads.MobileAds;
import com.ironsource.mediationsdk.utils.IronSourceUtils;
import com.unity3d.ads.UnityAds;
import com.up.ads.common.util.TaskRunner;
import com.up.ads.adnetwork.AdNetwork;
import com.up.ads.strings2.AdConstants;

import java.lang.reflect.Field;

import jp.maio.sdk.android.MaioAds;

public class AdSdkChecker {

    /**
     * All four AdMob classes must load. Each probe runs even when an earlier one fails, since the
     * results are stored before the && test.
     */
    public static boolean isAdMobReady() {
        boolean r1 = TaskRunner.isClassAvailable(AdConstants.ADMOB_CLASS_1);
        boolean r2 = TaskRunner.isClassAvailable(AdConstants.ADMOB_CLASS_2);
        boolean r3 = TaskRunner.isClassAvailable(AdConstants.ADMOB_CLASS_3);
        boolean r4 = TaskRunner.isClassAvailable(AdConstants.ADMOB_CLASS_4);
        return r1 && r2 && r3 && r4;
    }

    public static boolean isAdMobNewReady() {
        // && short-circuits, so the four base AdMob probes run only when the newer class exists.
        return TaskRunner.isClassAvailable(AdConstants.ADMOB_NEW_CLASS) && isAdMobReady();
    }

    public static boolean isFacebookCoreReady() {
        boolean r1 = TaskRunner.isClassAvailable(AdConstants.FACEBOOK_CLASS_1);
        boolean r2 = TaskRunner.isClassAvailable(AdConstants.FACEBOOK_CLASS_2);
        boolean r3 = TaskRunner.isClassAvailable(AdConstants.FACEBOOK_CLASS_3);
        boolean r4 = TaskRunner.isClassAvailable(AdConstants.FACEBOOK_CLASS_4);
        return r1 && r2 && r3 && r4;
    }

    public static boolean isFacebookReady() {
        // Facebook needs a fifth class on top of the four core ones.
        return TaskRunner.isClassAvailable(AdConstants.FACEBOOK_CLASS_5) && isFacebookCoreReady();
    }

    public static boolean isVungleReady() {
        // Vungle needs both its main class and the core class.
        return TaskRunner.isClassAvailable(AdConstants.VUNGLE_CLASS) && isVungleCoreReady();
    }

    public static boolean isAdColonyReady() {
        return TaskRunner.isClassAvailable(AdConstants.ADCOLONY_CLASS);
    }

    public static boolean isUnityReady() {
        return TaskRunner.isClassAvailable(AdConstants.UNITY_CLASS);
    }

    public static boolean isAppLovinReady() {
        return TaskRunner.isClassAvailable(AdConstants.APPLOVIN_CLASS);
    }

    public static boolean isPlayableAdsReady() {
        boolean r1 = TaskRunner.isClassAvailable(AdConstants.PLAYABLEADS_CLASS_1);
        boolean r2 = TaskRunner.isClassAvailable(AdConstants.PLAYABLEADS_CLASS_2);
        return r1 && r2;
    }

    public static boolean isPlayableAdsInnerReady() {
        boolean r1 = TaskRunner.isClassAvailable(AdConstants.PLAYABLEADS_INNER_CLASS_1);
        boolean r2 = TaskRunner.isClassAvailable(AdConstants.PLAYABLEADS_INNER_CLASS_2);
        return r1 && r2;
    }

    public static boolean isChartboostReady() {
        return TaskRunner.isClassAvailable(AdConstants.CHARTBOOST_CLASS);
    }

    public static boolean isChartboostNewReady() {
        return TaskRunner.isClassAvailable(AdConstants.CHARTBOOST_NEW_CLASS);
    }

    public static boolean isIronSourceReady() {
        return TaskRunner.isClassAvailable(AdConstants.IRONSOURCE_CLASS);
    }

    public static boolean isVkReady() {
        return TaskRunner.isClassAvailable(AdConstants.VK_CLASS);
    }

    public static boolean isMaioReady() {
        return TaskRunner.isClassAvailable(AdConstants.MAIO_CLASS);
    }

    public static boolean isNendReady() {
        return TaskRunner.isClassAvailable(AdConstants.NEND_CLASS);
    }

    public static boolean isVungleCoreReady() {
        return TaskRunner.isClassAvailable(AdConstants.VUNGLE_CORE_CLASS);
    }

    public static boolean isAmazonReady() {
        return TaskRunner.isClassAvailable(AdConstants.AMAZON_CLASS);
    }

    /**
     * adKey must be non-null, or the first equals throws. Each block pairs one key with its probe.
     * A known key whose SDK is missing falls through the remaining blocks, which cannot match, to
     * false, and so does any unknown key.
     */
    public static boolean isNetworkReady(String adKey) {
        if (adKey.equals(AdNetwork.ADMOB.getKey())) {
            if (isAdMobReady()) {
                return true;
            }
        }

        if (adKey.equals(AdNetwork.ADMOB_NEW.getKey())) {
            if (isAdMobNewReady()) {
                return true;
            }
        }

        if (adKey.equals(AdNetwork.ADCOLONY.getKey())) {
            if (isAdColonyReady()) {
                return true;
            }
        }

        if (adKey.equals(AdNetwork.VUNGLE.getKey())) {
            if (isVungleReady()) {
                return true;
            }
        }

        if (adKey.equals(AdNetwork.UNITY.getKey())) {
            if (isUnityReady()) {
                return true;
            }
        }

        if (adKey.equals(AdNetwork.APPLOVIN.getKey())) {
            if (isAppLovinReady()) {
                return true;
            }
        }

        if (adKey.equals(AdNetwork.CHARTBOOST.getKey())) {
            if (isChartboostReady()) {
                return true;
            }
        }

        if (adKey.equals(AdNetwork.CHARTBOOST_N.getKey())) {
            if (isChartboostNewReady()) {
                return true;
            }
        }

        if (adKey.equals(AdNetwork.PLAYABLEADS.getKey())) {
            if (isPlayableAdsReady()) {
                return true;
            }
        }

        if (adKey.equals(AdNetwork.FACEBOOK.getKey())) {
            if (isFacebookReady()) {
                return true;
            }
        }

        if (adKey.equals(AdNetwork.IRONSOURCE.getKey())) {
            if (isIronSourceReady()) {
                return true;
            }
        }

        if (adKey.equals(AdNetwork.VK.getKey())) {
            if (isVkReady()) {
                return true;
            }
        }

        if (adKey.equals(AdNetwork.PLAYABLEADS_INNER.getKey())) {
            if (isPlayableAdsInnerReady()) {
                return true;
            }
        }

        if (adKey.equals(AdNetwork.MAIO.getKey())) {
            if (isMaioReady()) {
                return true;
            }
        }

        if (adKey.equals(AdNetwork.NEND.getKey())) {
            if (isNendReady()) {
                return true;
            }
        }
        // Reward-interstitial keys reuse the base network's probe: "admob_reward_interstitial"
        // passes when plain AdMob is present.
        if (adKey.equals(AdNetwork.ADMOB_R.getKey())) {
            if (isAdMobReady()) {
                return true;
            }
        }
        if (adKey.equals(AdNetwork.FACEBOOK_R.getKey())) {
            if (isFacebookReady()) {
                return true;
            }
        }
        if (adKey.equals(AdNetwork.IRONSOURCE_R.getKey())) {
            if (isIronSourceReady()) {
                return true;
            }
        }

        if (adKey.equals(AdNetwork.AMAZON.getKey())) {
            if (isAmazonReady()) {
                return true;
            }
        }

        return false;
    }

    public static String getNetworkVersion(Context context, String adKey) {
        // A key that is not ready returns this "N/A" unchanged, without the "ver. " prefix.
        String ver = "N/A";
        if (isNetworkReady(adKey)) {
            // Catching Throwable also covers Errors, not just exceptions, such as
            // NoClassDefFoundError when an SDK class referenced below cannot be linked.
            try {
                if (adKey.equals(AdNetwork.ADMOB.getKey())) {
                    ver = MobileAds.getVersionString();
                }
                if (adKey.equals(AdNetwork.ADMOB_NEW.getKey())) {
                    ver = MobileAds.getVersionString();
                }
                if (adKey.equals(AdNetwork.ADMOB_R.getKey())) {
                    ver = MobileAds.getVersionString();
                }
                if (adKey.equals(AdNetwork.ADCOLONY.getKey())) {
                    ver = AdColony.getSDKVersion();
                }
                if (adKey.equals(AdNetwork.UNITY.getKey())) {
                    ver = UnityAds.getVersion();
                }
                if (adKey.equals(AdNetwork.VUNGLE.getKey())) {
                    // readStaticField yields "" on any failure, which then becomes "N/A" below.
                    ver = readStaticField(AdConstants.VUNGLE_VERSION_CLASS, AdConstants.VERSION_NAME_FIELD);
                }
                if (adKey.equals(AdNetwork.APPLOVIN.getKey())) {
                    ver = readStaticField(AdConstants.APPLOVIN_VERSION_CLASS, AdConstants.APPLOVIN_VERSION_FIELD);
                }
                if (adKey.equals(AdNetwork.CHARTBOOST.getKey())) {
                    ver = Chartboost.getSDKVersion();
                }
                if (adKey.equals(AdNetwork.CHARTBOOST_N.getKey())) {
                    ver = HeliumSdk.getVersion();
                }
                if (adKey.equals(AdNetwork.PLAYABLEADS.getKey())) {
                    ver = readStaticField(AdConstants.PLAYABLEADS_VERSION_CLASS, AdConstants.VERSION_NAME_FIELD);
                }
                if (adKey.equals(AdNetwork.FACEBOOK.getKey()) || adKey.equals(AdNetwork.FACEBOOK_R.getKey())) {
                    String fbVersion = readStaticField(AdConstants.FACEBOOK_VERSION_CLASS, AdConstants.VERSION_NAME_FIELD);
                    // The suffix records whether the Facebook bidding class is present: a version
                    // V becomes "V-bid" or "V-nobid".
                    if (TaskRunner.isClassAvailable("com.facebook.bidding.FBAdBidRequest")) {
                        ver = fbVersion + "-bid";
                    } else {
                        ver = fbVersion + "-nobid";
                    }
                }
                if (adKey.equals(AdNetwork.IRONSOURCE.getKey()) || adKey.equals(AdNetwork.IRONSOURCE_R.getKey())) {
                    ver = IronSourceUtils.getSDKVersion();
                }
                if (adKey.equals(AdNetwork.VK.getKey())) {
                    ver = readStaticField(AdConstants.VK_VERSION_CLASS, "e");
                }
                if (adKey.equals(AdNetwork.PLAYABLEADS_INNER.getKey())) {
                    ver = readStaticField(AdConstants.PLAYABLEADS_VERSION_CLASS, AdConstants.VERSION_NAME_FIELD);
                }
                if (adKey.equals(AdNetwork.MAIO.getKey())) {
                    ver = MaioAds.getSdkVersion();
                }

                if (adKey.equals(AdNetwork.NEND.getKey())) {
                    // Nend reports no version, so a present Nend SDK still shows "N/A".
                    ver = "";
                }

                if (adKey.equals(AdNetwork.APPLOVIN.getKey())) {
                    ver = readStaticField(AdConstants.APPLOVIN_VERSION_CLASS, AdConstants.APPLOVIN_VERSION_FIELD);
                }
                if (adKey.equals(AdNetwork.AMAZON.getKey())) {
                    ver = AdRegistration.getVersion();
                }
            } catch (Throwable e) {
                ver = "";
            }
            // TextUtils.isEmpty is true for null as well, so a null or empty version shows "N/A";
            // otherwise version V shows "ver. V".
            if (TextUtils.isEmpty(ver)) {
                ver = "N/A";
            } else {
                ver = "ver. " + ver;
            }
        }

        return ver;
    }

    // Reads a static field by reflection; returns an empty string if anything fails.
    private static String readStaticField(String className, String fieldName) {
        String version = "";
        try {
            Class<?> clazz = Class.forName(className);
            Field declaredField = clazz.getDeclaredField(fieldName);
            // setAccessible lets a private field be read as well.
            declaredField.setAccessible(true);
            // For a static field, Field.get ignores its argument, so passing the Class object
            // works. A null field value makes toString throw, and the catch turns that into "".
            version = declaredField.get(clazz).toString();
        } catch (Throwable e) {
        }
        return version;
    }
}
