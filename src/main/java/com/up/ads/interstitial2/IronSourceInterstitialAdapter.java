/*
 * Adapts the ironSource demand-only interstitial API, which is driven through static IronSource
 * calls keyed by an instance id. load() validates config, picks the instance id, and applies an
 * age segment for child users along with the privacy consent. It then registers the listener,
 * initialises the SDK once through a static flag, and requests the instance. Load results reach
 * the callback saved by the latest load(). Display events reach whatever listener setListener()
 * last stored in AdListenerHolder, not this object's inherited listener field.
 */
package com.up.ads.interstitial2;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceSegment;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;
import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.AdListenerHolder;
import com.up.ads.adapter.AdStateListener;
import com.up.ads.adnetwork.AdNetwork;
import com.up.ads.load.manager.LoadCallback;
import com.up.ads.tool.AccessPrivacyInfoManager;
import com.up.ads.tool.LogHelper;
import com.up.ads.util.AdSdkChecker;

/**
 * DemandOnly interstitial adapter
 */
public class IronSourceInterstitialAdapter extends BaseInterstitialAdapter {

    private Activity activity;
    private String instanceId;

    /**
     * This flag is static, so SDK initialisation happens once for all instances of this adapter;
     * it is set right after initISDemandOnly is called, not when that call completes.
     */
    private static boolean initialized;
    private LoadCallback callback;

    public static IronSourceInterstitialAdapter create(Context context) {
        if (!(context instanceof Activity)) return null;
        return new IronSourceInterstitialAdapter(context);
    }

    private IronSourceInterstitialAdapter(Context context) {
        this.activity = (Activity) context;
    }

    @Override
    public String getType() {
        return AdNetwork.IRONSOURCE.getKey();
    }

    @Override
    public void load(LoadCallback loadCallback) {
        if (config == null) return;
        if (TextUtils.isEmpty(config.appKey)) {
            LogHelper.w("IronsourceInterstitialAdapter 配置有错，请检查配置参数");
            return;
        }
        // An empty or missing instanceId falls back to "0", which gives a placement key of
        // getType() + "_i_0".
        if (TextUtils.isEmpty(config.instanceId)) {
            instanceId = "0";
        } else {
            instanceId = config.instanceId;
        }
        this.callback = loadCallback;

        // For child users set an age segment
        if (UPAdsSdk.isChild()) {
            IronSourceSegment segment = new IronSourceSegment();
            segment.setAge(UPAdsSdk.getAge());

            IronSource.setSegment(segment);
        }

        // ironSource Init
        if (initialized && isReady()) {
            if (null != loadCallback) loadCallback.onLoaded(getType() + "_i_" + instanceId);
            return;
        }
        // Consent and the listener are set on every load that reaches the SDK, so each request
        // uses the current privacy state and sends load events to this adapter's callback field.
        IronSource.setConsent(AccessPrivacyInfoManager.isPrivacyInfoAccepted(activity));
        IronSource.setISDemandOnlyInterstitialListener(demandOnlyListener);
        if (!initialized) {
            IronSource.initISDemandOnly(activity, config.appKey, IronSource.AD_UNIT.INTERSTITIAL);
            initialized = true;
        }

        // The request is logged before the SDK call; the results arrive in demandOnlyListener.
        super.logRequest();
        //Load ironsource demandonly interstitial
        IronSource.loadISDemandOnlyInterstitial(instanceId);
    }

    @Override
    public boolean isReady() {
        //Check if ironsource demandonly interstitial loaded
        return IronSource.isISDemandOnlyInterstitialReady(instanceId) && AdSdkChecker.isIronSourceReady();
    }

    @Override
    public void show() {
        if (isReady()) {
            //show ironsource demandonly interstitial
            IronSource.showISDemandOnlyInterstitial(instanceId);
        }
    }

    /**
     * 将当前广告回调对象保存在静态holder中
     */
    @Override
    public void setListener(AdStateListener listener) {
        // The SDK listener is registered through a static call, so listeners are kept in a static
        // holder. destroy() clears this same holder, which also drops a listener set by any other
        // instance.
        AdListenerHolder.setInterstitialListener(listener);
    }

    @Override
    public void destroy() {
        AdListenerHolder.setInterstitialListener(null);
    }

    @Override
    public void recycleForPreload() {
    }

    @Override
    public void restoreForPreload() {
    }

    /**
     * Load events go to this instance's callback field, and display events go to AdListenerHolder.
     * Show success is ignored; only open, close, show failure and click are forwarded.
     */
    ISDemandOnlyInterstitialListener demandOnlyListener = new ISDemandOnlyInterstitialListener() {
        @Override
        public void onInterstitialAdReady(String adInstanceId) {
            LogHelper.d("Interstitial loaded callback from " + getType());

            // The id comes from the SDK argument, not this adapter's instanceId, and uses the same
            // getType() + "_i_" form as the early return.
            if (null != callback) callback.onLoaded(getType() + "_i_" + adInstanceId);
        }

        @Override
        public void onInterstitialAdLoadFailed(String adInstanceId, IronSourceError error) {
            // A failure with no saved callback is not logged, unlike the other events.
            if (null != callback) {
                LogHelper.d("Interstitial failed callback from " + getType());
                callback.onError(getType() + "_i_" + adInstanceId, "IronsourceInterstitialAdapter failed with message: " + error.getErrorMessage());
            }
        }

        @Override
        public void onInterstitialAdOpened(String adInstanceId) {
            LogHelper.d("Interstitial opened callback from " + getType());
            if (null != AdListenerHolder.getInterstitialListener()) {
                AdListenerHolder.getInterstitialListener().onAdOpened();
            }
        }

        @Override
        public void onInterstitialAdClosed(String adInstanceId) {
            LogHelper.d("Interstitial closed callback from " + getType());
            if (null != AdListenerHolder.getInterstitialListener()) {
                AdListenerHolder.getInterstitialListener().onAdDismissed();
            }
        }

        @Override
        public void onInterstitialAdShowSucceeded(String adInstanceId) {
        }

        @Override
        public void onInterstitialAdShowFailed(String adInstanceId, IronSourceError error) {
            LogHelper.d("Interstitial open fail callback from " + getType());
            if (null != AdListenerHolder.getInterstitialListener()) {
                AdListenerHolder.getInterstitialListener().onAdOpenFailed("Ironsource Interstitial callback with " + error.getErrorMessage());
            }
        }

        @Override
        public void onInterstitialAdClicked(String adInstanceId) {
            LogHelper.d("Interstitial clicked callback from " + getType());
            if (null != AdListenerHolder.getInterstitialListener()) {
                AdListenerHolder.getInterstitialListener().onAdClicked();
            }
        }
    };
}
