/*
 * Adapts maio rewarded video zones to the reward adapter contract. The first load in the process
 * calls MaioAds.init with a listener that keeps that call's callback and config, and every later
 * load only reports a zone that can already show. The listener reports zones becoming showable,
 * and failures, to that first callback. It passes open, reward, close and click to the listener of
 * the adapter that started init, only for events whose zone equals that adapter's zoneId. show
 * plays zoneId from the last load when isReady holds.
 */
package com.up.ads.reward.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.up.ads.adnetwork.AdNetwork;
import com.up.ads.load.manager.LoadCallback;
import com.up.ads.tool.LogHelper;
import com.up.ads.util.AdSdkChecker;

import jp.maio.sdk.android.FailNotificationReason;
import jp.maio.sdk.android.MaioAds;
import jp.maio.sdk.android.MaioAdsListener;

public class MaioRewardVideo extends BaseRewardAdapter {
    /**
     * Static and never reset here, so init is attempted once per process, even if it later fails.
     */
    public static boolean initStarted = false;

    private Activity activity;
    private String zoneId;
    public static MaioRewardVideo create(Context context){
        if(context instanceof Activity){
            return new MaioRewardVideo(context);
        }else {
            return null;
        }
    }

    private MaioRewardVideo(Context context){
        this.activity = (Activity)context;
    }

    @Override
    public String getType() {
        return AdNetwork.MAIO.getKey();
    }

    @Override
    public void load(final LoadCallback callback) {
        if (config == null)
            return;

        // A zone id of "0" is treated as missing, like an empty one.
        if (TextUtils.isEmpty(config.zoneId) || config.zoneId.equals("0")) {
            LogHelper.w("MaioRewardVideoAdapter 广告位为空，请检查配置参数");
            return;
        }

        // After the first init a load reports a zone that can already show and otherwise waits:
        // the init listener keeps the first call's callback, which reports each zone's key.
        zoneId = config.zoneId;
        if(initStarted){
            if(isReady() && callback != null){
                callback.onLoaded(config.buildPlacementKey());
            }
            return;
        }

        if(!initStarted){
            initStarted = true;
            // Only the load that calls init marks a load start, and markLoaded later fires from
            // that init listener for every zone that becomes showable.
            markLoadStart();
            MaioAds.init(activity, config.appId, new MaioAdsListener() {
                @Override
                public void onInitialized() {

                }

                @Override
                public void onChangedCanShow(String adZoneId, boolean canShow) {
                    // Only a change to showable is reported, and changes to not showable are
                    // ignored. The key is networkName + "_" + the SDK's zone, e.g. "maio_z1" for
                    // zone "z1", the load key of the unit with that zone.
                    if(canShow){
                        LogHelper.d("Video loaded callback from " + getType());
                        markLoaded();
                        if(callback!=null){
                            callback.onLoaded(config.networkName + "_" + adZoneId);
                        }
                    }
                }

                @Override
                public void onOpenAd(String adZoneId) {
                    LogHelper.d("Video opened callback from " + getType());
                    // zoneId and listener here are fields of the adapter whose load called init,
                    // holding the zone of its most recent load.
                    if (!TextUtils.isEmpty(zoneId) && zoneId.equals(adZoneId)) {
                        if(listener!=null){
                            listener.onAdOpened();
                        }
                    }
                }

                @Override
                public void onStartedAd(String adZoneId) {

                }

                @Override
                public void onFinishedAd(int playtime, boolean skipped, int duration, String adZoneId) {
                    // A skipped video earns no reward.
                    if (!skipped && !TextUtils.isEmpty(zoneId) && zoneId.equals(adZoneId)) {
                        if(listener!=null)
                            listener.onAdRewarded();
                    }
                }

                @Override
                public void onClosedAd(String adZoneId) {
                    LogHelper.d("Video closed callback from " + getType());
                    if (!TextUtils.isEmpty(zoneId) && zoneId.equals(adZoneId)) {
                        if(listener!=null){
                            listener.onAdDismissed();
                        }
                    }
                }

                @Override
                public void onClickedAd(String adZoneId) {
                    LogHelper.d("Video clicked callback from " + getType());
                    if (!TextUtils.isEmpty(zoneId) && zoneId.equals(adZoneId)) {
                        if(listener!=null)
                            listener.onAdClicked();
                    }
                }

                @Override
                public void onFailed(FailNotificationReason reason, String adZoneId) {
                    LogHelper.d("Video failed callback from " + getType());
                    if (callback != null) {
                        // Failures use the same key form as showable changes, networkName + "_" +
                        // zone, with the reason appended.
                        callback.onError(config.networkName + "_"+ adZoneId, "MaioRewardVideoAdapter failed with message: " + reason);
                    }
                }
            });
        }

    }

    @Override
    public boolean isReady() {
        boolean isReady = false;
        try{
            // Any throw from canShow or the SDK check leaves isReady false.
            if(MaioAds.canShow(zoneId) && AdSdkChecker.isMaioReady()){
                isReady = true;
            }
        }catch (Throwable e){ }

        return isReady;
    }

    @Override
    public void show() {
        if (isReady()) {
            // Shows the zone stored by the most recent load on this adapter.
            MaioAds.show(zoneId);
        }
    }

    @Override
    public void recycleForPreload() {

    }

    @Override
    public void restoreForPreload() {
        
    }

    @Override
    public void destroy() {

    }
}
