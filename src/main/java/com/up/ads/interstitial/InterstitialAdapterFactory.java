/*
 * Maps an ad network key to a newly built adapter for that network, but only when the matching SDK
 * reports itself ready through AdSdkChecker. The branches are tried in order, and the first one
 * whose key matches and whose readiness check passes wins. A matching key with an unready SDK
 * falls through the rest of the chain and ends in null. Besides interstitial adapters, several
 * keys yield rewarded-video adapters, all returned through the shared BaseAdAdapter type.
 */
package com.up.ads.interstitial;

import android.content.Context;

import com.up.ads.adapter.BaseAdAdapter;
import com.up.ads.adnetwork.AdNetwork;
import com.up.ads.adnetwork.AdProviderFactory;
import com.up.ads.interstitial2.AdmobInterstitialAdapter;
import com.up.ads.interstitial2.AmazonInterstitialAdapter;
import com.up.ads.interstitial2.ApplovinInterstitialAdapter;
import com.up.ads.interstitial2.ChartboostInterstitialAdapter;
import com.up.ads.interstitial2.FacebookInterstitialAdapter;
import com.up.ads.interstitial2.HeliumInterstitialAdapter;
import com.up.ads.interstitial2.IronSourceInterstitialAdapter;
import com.up.ads.interstitial2.NendInterstitialAdapter;
import com.up.ads.interstitial2.PlayableInnerInterstitialAdapter;
import com.up.ads.interstitial2.PlayableInterstitialAdapter;
import com.up.ads.reward.adapter.AdColonyRewardAdapter;
import com.up.ads.reward.adapter.AdmobRewardVideoAdapter;
import com.up.ads.reward.adapter.FacebookRewardAdapter;
import com.up.ads.reward.adapter.IronSourceRewardVideo;
import com.up.ads.reward.adapter.MaioRewardVideo;
import com.up.ads.reward.adapter.UnityRewardAdapter;
import com.up.ads.reward.adapter.VkRewardAdapter;
import com.up.ads.reward.adapter.VungleRewardAdapter;
import com.up.ads.util.AdSdkChecker;

public class InterstitialAdapterFactory extends AdProviderFactory {
    @Override
    public BaseAdAdapter createAdInstance(Context context, String adNetworkKey) {
        // The key is the receiver of every equals call, so a null adNetworkKey throws
        // NullPointerException instead of returning null. ADMOB and ADMOB_R share the isAdMobReady
        // check, and IRONSOURCE and IRONSOURCE_R share isIronSourceReady, so one SDK state gates
        // two keys.
        if (adNetworkKey.equals(AdNetwork.ADMOB.getKey())
                && AdSdkChecker.isAdMobReady()) {
            return AdmobInterstitialAdapter.create(context);
        } else if (adNetworkKey.equals(AdNetwork.FACEBOOK.getKey())
                  && AdSdkChecker.isFacebookCoreReady()) {
            return FacebookInterstitialAdapter.create(context);
        } else if (adNetworkKey.equals(AdNetwork.NEND.getKey())
                && AdSdkChecker.isNendReady()) {
            return NendInterstitialAdapter.create(context);
        } else if (adNetworkKey.equals(AdNetwork.APPLOVIN.getKey())
                && AdSdkChecker.isAppLovinReady()) {
            return ApplovinInterstitialAdapter.create(context);
        } else if (adNetworkKey.equals(AdNetwork.IRONSOURCE.getKey())
                && AdSdkChecker.isIronSourceReady()) {
            return IronSourceInterstitialAdapter.create(context);
        } else if (adNetworkKey.equals(AdNetwork.CHARTBOOST.getKey())
                && AdSdkChecker.isChartboostReady()) {
            // ChartboostInterstitialAdapter.create returns null for a non-Activity context, which
            // the caller sees as no adapter.
            return ChartboostInterstitialAdapter.create(context);
        } else if (adNetworkKey.equals(AdNetwork.CHARTBOOST_N.getKey())
                && AdSdkChecker.isChartboostNewReady()) {
            // The CHARTBOOST_N key maps to the Helium adapter, whose create returns null unless
            // the local fallback flag is on and the context is an Activity, so a matching key can
            // still yield null.
            return HeliumInterstitialAdapter.create(context);
        } else if (adNetworkKey.equals(AdNetwork.PLAYABLEADS.getKey())
                && AdSdkChecker.isPlayableAdsReady()) {
            return PlayableInterstitialAdapter.create(context);
        } else if (adNetworkKey.equals(AdNetwork.PLAYABLEADS_INNER.getKey())
                && AdSdkChecker.isPlayableAdsInnerReady()){
            return PlayableInnerInterstitialAdapter.create(context);
        } else if (adNetworkKey.equals(AdNetwork.AMAZON.getKey())
                && AdSdkChecker.isAmazonReady()){
            return AmazonInterstitialAdapter.create(context);
        } else if (adNetworkKey.equals(AdNetwork.VK.getKey())
                && AdSdkChecker.isVkReady()){
            return VkRewardAdapter.create(context);
        } else if (adNetworkKey.equals(AdNetwork.VUNGLE.getKey())
                && AdSdkChecker.isVungleReady()){
            return VungleRewardAdapter.create(context);
        } else if (adNetworkKey.equals(AdNetwork.UNITY.getKey())
                && AdSdkChecker.isUnityReady()){
            return UnityRewardAdapter.create(context);
        } else if (adNetworkKey.equals(AdNetwork.FACEBOOK_R.getKey())
                && AdSdkChecker.isFacebookReady()){
            return FacebookRewardAdapter.create(context);
        } else if (adNetworkKey.equals(AdNetwork.ADCOLONY.getKey())
                && AdSdkChecker.isAdColonyReady()){
            return AdColonyRewardAdapter.create(context);
        } else if (adNetworkKey.equals(AdNetwork.MAIO.getKey())
                && AdSdkChecker.isMaioReady()){
            return MaioRewardVideo.create(context);
        } else if (adNetworkKey.equals(AdNetwork.ADMOB_R.getKey())
                && AdSdkChecker.isAdMobReady()){
            // This branch obtains its adapter through getInstance rather than create, unlike the
            // others.
            return AdmobRewardVideoAdapter.getInstance(context);
        } else if (adNetworkKey.equals(AdNetwork.IRONSOURCE_R.getKey())
                && AdSdkChecker.isIronSourceReady()){
            return IronSourceRewardVideo.create(context);
        }
        // Reached for an unknown key or when the matching SDK is not ready; callers must treat
        // null as no adapter for this network.
        return null;
    }
}
