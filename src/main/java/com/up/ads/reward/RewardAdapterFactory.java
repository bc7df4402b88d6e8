/*
 * Maps a network key string to a reward-video adapter for that network, choosing an adapter only
 * when AdSdkChecker reports that network's SDK ready. It overrides the provider factory hook so
 * the load manager can ask one factory for any reward network by key. Some adapters come from
 * create and some from getInstance, and the caller's Context is passed through unchanged.
 */
package com.up.ads.reward;

import android.content.Context;

import com.up.ads.reward.adapter.AdColonyRewardAdapter;
import com.up.ads.reward.adapter.AdmobRewardVideoAdapter;
import com.up.ads.reward.adapter.AppLovinRewardAdapter;
import com.up.ads.reward.adapter.ChartboostRewardAdapter;
import com.up.ads.reward.adapter.ChartboostRewardVideo;
import com.up.ads.reward.adapter.FacebookRewardAdapter;
import com.up.ads.reward.adapter.IronSourceRewardVideo;
import com.up.ads.reward.adapter.MaioRewardVideo;
import com.up.ads.reward.adapter.NendRewardVideoAdapter;
import com.up.ads.reward.adapter.PlayableInnerRewardAdapter;
import com.up.ads.reward.adapter.PlayableRewardAdapter;
import com.up.ads.reward.adapter.AdmobRewardVideo;
import com.up.ads.reward.adapter.UnityRewardAdapter;
import com.up.ads.reward.adapter.VkRewardAdapter;
import com.up.ads.reward.adapter.VungleRewardAdapter;
import com.up.ads.adapter.BaseAdAdapter;
import com.up.ads.adnetwork.AdNetwork;
import com.up.ads.adnetwork.AdProviderFactory;
import com.up.ads.util.AdSdkChecker;

/**
 * Reward-video form of AdProviderFactory; it has no fields, so one instance can serve every
 * lookup.
 */
public class RewardAdapterFactory extends AdProviderFactory {

    /**
     * Returns an adapter for the key, or null. A matching key whose SDK check fails does not stop
     * the chain: the remaining branches are still tested, and unless another key constant equals
     * it, the method ends at null.
     */
    @Override
    public BaseAdAdapter createAdInstance(Context context, String adNetworkKey) {
        // adNetworkKey must be non-null because equals is called on it. Branches are tried in order and
        // the first match wins.
        if (adNetworkKey.equals(AdNetwork.ADMOB_NEW.getKey()) && AdSdkChecker.isAdMobNewReady()) {
            return AdmobRewardVideo.create(context);
        } else if (adNetworkKey.equals(AdNetwork.VUNGLE.getKey()) && AdSdkChecker.isVungleReady()) {
            return VungleRewardAdapter.create(context);
        } else if (adNetworkKey.equals(AdNetwork.FACEBOOK.getKey()) && AdSdkChecker.isFacebookReady()) {
            return FacebookRewardAdapter.create(context);
        } else if (adNetworkKey.equals(AdNetwork.VK.getKey()) && AdSdkChecker.isVkReady()) {
            return VkRewardAdapter.create(context);
        } else if (adNetworkKey.equals(AdNetwork.NEND.getKey()) && AdSdkChecker.isNendReady()) {
            return NendRewardVideoAdapter.getInstance(context);
        } else if (adNetworkKey.equals(AdNetwork.ADCOLONY.getKey()) && AdSdkChecker.isAdColonyReady()) {
            // AdColonyRewardAdapter.create returns null for a non-Activity context, so this branch
            // can yield null even with the SDK ready; the Unity branch behaves the same way.
            return AdColonyRewardAdapter.create(context);
        } else if (adNetworkKey.equals(AdNetwork.APPLOVIN.getKey()) && AdSdkChecker.isAppLovinReady()) {
            return AppLovinRewardAdapter.create(context);
        } else if (adNetworkKey.equals(AdNetwork.UNITY.getKey()) && AdSdkChecker.isUnityReady()) {
            return UnityRewardAdapter.create(context);
        } else if (adNetworkKey.equals(AdNetwork.MAIO.getKey()) && AdSdkChecker.isMaioReady()) {
            return MaioRewardVideo.create(context);
        } else if (adNetworkKey.equals(AdNetwork.ADMOB.getKey()) && AdSdkChecker.isAdMobReady()) {
            return AdmobRewardVideoAdapter.getInstance(context);
        } else if (adNetworkKey.equals(AdNetwork.IRONSOURCE.getKey()) && AdSdkChecker.isIronSourceReady()) {
            return IronSourceRewardVideo.create(context);
        } else if (adNetworkKey.equals(AdNetwork.CHARTBOOST.getKey()) && AdSdkChecker.isChartboostReady()) {
            return ChartboostRewardAdapter.create(context);
        } else if (adNetworkKey.equals(AdNetwork.CHARTBOOST_N.getKey()) && AdSdkChecker.isChartboostNewReady()) {
            return ChartboostRewardVideo.getInstance(context);
        } else if (adNetworkKey.equals(AdNetwork.PLAYABLEADS.getKey()) && AdSdkChecker.isPlayableAdsReady()) {
            return PlayableRewardAdapter.getInstance(context);
        } else if (adNetworkKey.equals(AdNetwork.PLAYABLEADS_INNER.getKey()) && AdSdkChecker.isPlayableAdsInnerReady()) {
            return PlayableInnerRewardAdapter.getInstance(context);
        }

        // Reached when no key matches or the matching network's SDK check fails; callers must
        // treat null as no adapter for this network.
        return null;
    }

}
