/*
 * Connects a Unity game to the MoPub rewarded-video SDK through one shared instance. InitSdk must
 * run first: it builds one listener, registers it with both the video manager and the static
 * rewarded-video API, then starts MoPub, whose completion callback requests the first ad.
 * PlayAdView shows a ready ad or otherwise requests one. After a close or an earned reward, the
 * listener requests the next ad and passes a string map of details to
 * Connector.unity3dSendMessageToMain.
 */
package com.zalvovia.sdkconnector;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.logging.MoPubLog;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideoManager;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Set;

public class MopubClass {
    /**
     * The one ad unit used for the SDK configuration and for every load, availability check and
     * show call, so changing it changes all of them together.
     */
    private String AD_ID = "YOUR_MOPUB_AD_UNIT_ID";
    private MoPubRewardedVideoListener rewardedVideoListener;
    static MopubClass mopubClass;
    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static MopubClass Instanse(){
        if (mopubClass == null){
            mopubClass = new MopubClass();
        }
        return mopubClass;
    }
    public static String TAG="Unity";//日志TAG
    private int ClickTimes=0;//广告点击次数

    public void InitSdk(Context context) {
        //广告监听
        Log.d(TAG, "Setup: 7");
        rewardedVideoListener = new MoPubRewardedVideoListener() {
            //广告加载完成
            @Override
            public void onRewardedVideoLoadSuccess(@NonNull String adUnitId) {
                Log.d(TAG, "onRewardedVideoLoadSuccess: "+adUnitId);
                ClickTimes=0;
// The rewarded video ad has successfully loaded.
            }

            //广告加载失败
            @Override
            public void onRewardedVideoLoadFailure(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {
                Log.d(TAG, "onRewardedVideoLoadFailure: "+adUnitId);
                Log.d(TAG, "onRewardedVideoLoadFailure errorCode is: "+errorCode.toString());
                ClickTimes=0;
// The rewarded video ad has failed to load.
            }

            //广告开始播放
            @Override
            public void onRewardedVideoStarted(@NonNull String adUnitId) {
                Log.d(TAG, "onRewardedVideoStarted: "+adUnitId);
// The rewarded video ad has started playing.
            }

            //广告播放失败
            @Override
            public void onRewardedVideoPlaybackError(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {
                Log.d(TAG, "onRewardedVideoPlaybackError: "+adUnitId);
// The rewarded video ad has errored during playback.
            }

            //点击广告时触发
            @Override
            public void onRewardedVideoClicked(@NonNull String adUnitId) {
                Log.d(TAG, "onRewardedVideoClicked: "+adUnitId);

// The rewarded video ad has been clicked.
            }

            //当rewarded video ad动作被关闭时触发
            @Override
            public void onRewardedVideoClosed(@NonNull String adUnitId) {
                Log.d(TAG, "onRewardedVideoClosed: "+adUnitId);
                // Requesting a new ad as soon as one closes lets a later PlayAdView usually find
                // one ready.
                MoPubRewardedVideos.loadRewardedVideo(AD_ID);
                //广告关闭的回调
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("adUnitIds",adUnitId);
                // Only the ad unit id is sent, under the key "adUnitIds", which is the same key
                // the completion message uses.
                Connector.unity3dSendMessageToMain("onRewardedVideoClosed",hashMap);
                Log.e(TAG, "广告界面关闭 ");
                ClickTimes=0;
// The rewarded video ad has been closed.
            }

            //表示用户应该获得播放的奖励
            @Override
            public void onRewardedVideoCompleted(
                    @NonNull Set<String> adUnitIds,
                    @NonNull MoPubReward reward) {

                Log.d(TAG, "onRewardedVideoCompleted: "+adUnitIds.toString());
                // The map holds only strings, so each value is converted; for example, a
                // successful reward of 10 gives Amount "10", isSuccess "true" and adUnitIds in
                // Set.toString form such as "[id]".
                int Amount = reward.getAmount();
                //广告播放完成的回调
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("Amount",String.valueOf(Amount));
                hashMap.put("isSuccess",String.valueOf(reward.isSuccessful()));
                hashMap.put("adUnitIds",adUnitIds.toString());
                Connector.unity3dSendMessageToMain("onRewardedVideoCompleted",hashMap);
                // Both this callback and onRewardedVideoClosed request a load, so the next ad is
                // requested on either path.
                MoPubRewardedVideos.loadRewardedVideo(AD_ID);
                Log.e(TAG, "广告播放完成 ");
// The user has earned a reward.
            }
        };
        //广告SDK初始化
        MoPubRewardedVideoManager.init(UnityPlayer.currentActivity);
        // The listener is registered before initializeSdk, so it is already in place when the
        // first load starts from the completion callback.
        MoPubRewardedVideoManager.setVideoListener(rewardedVideoListener);
        MoPubRewardedVideos.setRewardedVideoListener(rewardedVideoListener);
        SdkConfiguration sdkConfiguration = new SdkConfiguration.Builder(AD_ID)
                .withLogLevel(MoPubLog.LogLevel.DEBUG)
                .withLegitimateInterestAllowed(false)
                .build();
        // Loads are only started once initialization has finished, which is why the first
        // loadRewardedVideo call is inside this callback.
        MoPub.initializeSdk(context, sdkConfiguration, new SdkInitializationListener() {
            @Override
            public void onInitializationFinished() {
                Log.d(TAG, "广告sdk初始化完成");
                MoPubRewardedVideos.loadRewardedVideo(AD_ID);
            }
        });



    }
    //播放激励视频
    public void PlayAdView(){
        //统一播放入口
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // When an ad is ready it is shown; otherwise this call only requests one and shows
                // nothing, so the caller must call PlayAdView again later, for example after
                // onRewardedVideoLoadSuccess.
                if (MoPubRewardedVideos.hasRewardedVideo(AD_ID)){
                    Log.d(TAG, "PlayAdView: 播放");
                    MoPubRewardedVideos.showRewardedVideo(AD_ID);
                }else{
                    MoPubRewardedVideos.loadRewardedVideo(AD_ID);
                    Log.d(TAG, "PlayAdView: 播放啊啊啊啊");
                }
            }
        });

    }
}
