/*
 * Wraps Vungle rewarded ads. load checks config and then either reports an ad that can already
 * play, loads by placement when the SDK is initialized, or starts Vungle.init when no init is in
 * progress. Init success sets consent and loads, init error clears the static flag and reports,
 * and auto-cached ads are reported as loaded. loadAdCallback and playAdCallback turn SDK results
 * into LoadCallback calls and listener events, and the play callback forwards only events for this
 * adapter's placement.
 */
package com.up.ads.reward.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.up.ads.adnetwork.AdNetwork;
import com.up.ads.load.manager.LoadCallback;
import com.up.ads.tool.AccessPrivacyInfoManager;
import com.up.ads.tool.LogHelper;
import com.vungle.warren.AdConfig;
import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;

/**
 * Rewarded video adapter for Vungle. SDK init is shared per process, and loads and shows use the
 * placement id taken from config.instanceId.
 */
public class VungleRewardAdapter extends BaseRewardAdapter{
    /**
     * Static guard, so a load skips init while another init is in progress; it is cleared in the
     * init onError.
     */
    private static boolean initializing;

    /**
     * Application context, so the adapter holds no Activity.
     */
    private Context context;

    private LoadCallback loadCallback;

    /**
     * Passed together with the consent status to updateConsentStatus.
     */
    private static String sdkVersion = "1.0.0";

    private String appId;
    private String placementId;

    private VungleRewardAdapter(Context context){
        this.context = context.getApplicationContext();
    }

    public static VungleRewardAdapter create(Context context){
        // No singleton: each call builds a new adapter.
        return new VungleRewardAdapter(context);
    }

    @Override
    public String getType() {
        return AdNetwork.VUNGLE.getKey();

    }

    @Override
    public void load(LoadCallback callback) {
        if (config == null) return;

        // appId and instanceId are both required, and instanceId serves as the placement id.
        if (TextUtils.isEmpty(config.appId) || TextUtils.isEmpty(config.instanceId)) {
            LogHelper.w("VungleRewardVideoAdapter 配置有错，请检查配置参数");
            return;
        }
        loadCallback = callback;
        appId = config.appId;
        placementId = config.instanceId;


        try{
            // Three cases: an ad that can already play is reported at once; an initialized SDK
            // loads; otherwise init starts. A load that comes while init is running matches none
            // of them and returns without a callback.
            if(Vungle.isInitialized() && isReady()) {
                markAlreadyLoaded();
                if(callback != null){
                    callback.onLoaded(config.buildPlacementKey());
                }
            }else if(Vungle.isInitialized()){
                loadRewardAd();
            }else if(!initializing){
                initializing = true;
                Vungle.init(appId,context.getApplicationContext(), new InitCallback() {
                    @Override
                    public void onSuccess() {
                        LogHelper.d("Video inited callback from "+ getType());
                        try {
                            // Consent is opted in only when privacy info was accepted; a failure
                            // here is ignored so that the load still runs.
                            Vungle.updateConsentStatus(AccessPrivacyInfoManager.isPrivacyInfoAccepted(context) ? Vungle.Consent.OPTED_IN : Vungle.Consent.OPTED_OUT, sdkVersion);
                        }catch (Throwable throwable){
                        }
                        loadRewardAd();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        initializing = false;
                        if(loadCallback != null){
                            loadCallback.onError(config.buildPlacementKey(),"VungleRewardVideoAdapter init failed, throwable: "+throwable);
                        }
                    }

                    @Override
                    public void onAutoCacheAdAvailable(String adPlacementId) {
                        // An auto-cached ad counts as already loaded and is reported under
                        // networkName + "_" + its placement.
                        markAlreadyLoaded();
                        if(loadCallback != null){
                            loadCallback.onLoaded(config.networkName+"_"+adPlacementId);
                        }
                    }
                });
            }


        }catch (Throwable throwable){
            // Any throwable from the checks or the init call is reported as an init exception.
            if(loadCallback != null){
                loadCallback.onError(config.buildPlacementKey(),"VungleRewardVideoAdapter init exception: "+throwable);
            }
        }
    }

    private void loadRewardAd(){
        // markLoadStart comes before loadAd, and loadAdCallback answers with markLoaded or an
        // error.
        try{
            markLoadStart();
            Vungle.loadAd(placementId,loadAdCallback);
        }catch (Throwable throwable){
            if(loadCallback != null){
                loadCallback.onError(config.buildPlacementKey(),"VungleRewardVideoAdapter failed, throwable: "+throwable);
            }
        }
    }

    @Override
    public boolean isReady() {
        return Vungle.canPlayAd(placementId);
    }

    @Override
    public void show() {
        if(isReady()){
            Vungle.playAd(placementId,new AdConfig(),playAdCallback);
        }
    }

    @Override
    public void destroy() {

    }

    @Override
    public void recycleForPreload() {

    }

    @Override
    public void restoreForPreload() {

    }


    /**
     * Keys are built from config.networkName and the placement id the SDK returns, while errors
     * raised in load use the config placement key.
     */
    LoadAdCallback loadAdCallback = new LoadAdCallback() {
        @Override
        public void onAdLoad(String adPlacementId) {
            LogHelper.d("Video loaded callback from "+getType());
            markLoaded();
            if(loadCallback != null){
                loadCallback.onLoaded(config.networkName+"_"+adPlacementId);
            }
        }

        @Override
        public void onError(String adPlacementId, Throwable throwable) {
            LogHelper.d("Video failed callback from "+getType());
            if(loadCallback != null){
                loadCallback.onError(config.networkName+"_"+adPlacementId,"VungleRewardVideoAdapter failed, throwable: "+throwable);
            }
        }
    };

    PlayAdCallback playAdCallback = new PlayAdCallback() {
        @Override
        public void onAdStart(String adPlacementId) {
            LogHelper.d("Video opened callback from "+getType());
            // Events whose placement differs from this adapter's are ignored.
            if(adPlacementId.equals(placementId) && listener != null){
                listener.onAdOpened();
            }
        }

        @Override
        public void onAdEnd(String adPlacementId, boolean completed, boolean clicked) {
            LogHelper.d("Video closed callback from "+getType()+", close is "+ completed +", click is "+ clicked);
            if(adPlacementId.equals(placementId) && listener != null){
                // When clicked is true, onAdClicked is reported before onAdDismissed.
                if(clicked){
                    listener.onAdClicked();
                }
                listener.onAdDismissed();
            }
        }

        @Override
        public void onError(String adPlacementId, Throwable throwable) {

        }
    };

}
