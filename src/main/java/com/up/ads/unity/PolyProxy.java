package com.up.ads.unity;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;
import com.up.ads.tool.LogHelper;
import com.up.ads.wrapper.banner.UPGameEasyBannerWrapper;

/**
 * The class Unity calls: public static forwards to the protected Unity managers.
 */
public class PolyProxy extends BaseProxy {

    private static final String UNITY_PLAYER_CLASS = "com.unity3d.player.UnityPlayer";

    /**
     * True inside a Unity game: Unity's player has a current activity.
     */
    public static boolean isUnityGame() {
        try {
            // Any failure, such as an absent class or field, reads as not a Unity game.
            return Class.forName(UNITY_PLAYER_CLASS).getField("currentActivity").get(null) != null;
        } catch (Throwable e) {
            return false;
        }
    }

    public static void unityLogi(String tag, String msg) {
        // The tag goes into the message text, and the line is logged under LogHelper.TAG only in
        // debug mode.
        LogHelper.i(tag + " " + msg);
    }

    /**
     * The Unity object that receives every event: UnitySendMessage(object, event, message + "|" + placeId).
     */
    private static final String UNITY_GAME_OBJECT = "UPAdsCallback";

    private static final AdEventCallback sAdEventCallback = new AdEventCallback() {
        @Override
        public void onEvent(String event, String msg, String placeId) {
            // Example: msg "closed" with placeId "p1" sends "closed|p1". A "|" inside msg makes
            // the two parts hard to tell apart, and a null part becomes "null".
            UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT, event, msg + "|" + placeId);
        }
    };

    /**
     * The game activity for the interstitial, reward video and banner managers; their events go to Unity.
     */
    public static void setActivity(Activity activity) {
        // activity must not be null. Its orientation is recorded before any manager receives it.
        sActivityOrentation = activity.getResources().getConfiguration().orientation;
        InterstitialAdManager.getInstance().setActivity(activity);
        InterstitialAdManager.getInstance().setEventCallback(sAdEventCallback);
        RewardVideoManager.getInstance().setActivity(activity);
        RewardVideoManager.getInstance().setListener(sAdEventCallback);
        UPGameEasyBannerWrapper.getInstance().setGameActivity(activity);
        UPGameEasyBannerWrapper.getInstance().setPolyProxyCallback(sAdEventCallback);
    }

    public static void loadInterstitial(String placeId) {
        InterstitialAdManager.getInstance().loadAd(placeId);
    }

    public static boolean isInterstitialReady(String placeId) {
        return InterstitialAdManager.getInstance().isAdReady(placeId);
    }

    public static void showInterstitial(String placeId) {
        InterstitialAdManager.getInstance().showAd(placeId);
    }

    public static void loadRewardVideo() {
        RewardVideoManager.getInstance().loadVideoAd();
    }

    public static boolean isRewardVideoReady() {
        return RewardVideoManager.getInstance().isVideoReady();
    }

    public static void showRewardVideo(String placement) {
        RewardVideoManager.getInstance().showVideoAd(placement);
    }

    public static void showTopBanner(String placeId) {
        UPGameEasyBannerWrapper.getInstance().showTopBannerAtADPlaceId(placeId);
    }

    public static void showBottomBanner(String placeId) {
        UPGameEasyBannerWrapper.getInstance().showBottomBannerAtADPlaceId(placeId);
    }

    /**
     * Hides the top (0) or bottom (1) banner.
     */
    public static void hideBanner(int type) {
        UPGameEasyBannerWrapper.getInstance().hideBanner(type);
    }

    public static void removeBanner(String placeId) {
        UPGameEasyBannerWrapper.getInstance().removeGameBannerAtADPlaceId(placeId);
    }

    /**
     * Shows an icon ad over the game at x, y (dp) with size width x height (dp).
     */
    public static void loadIcon(int x, int y, int width, int height, int refreshInterval, String placement) {
        // Uses Unity's current activity, not the one given to setActivity, and sets the listener
        // again on every call.
        IconAdManager.getInstance().setActivity(UnityPlayer.currentActivity);
        IconAdManager.getInstance().setListener(sAdEventCallback);
        IconAdManager.getInstance().loadIcon(x, y, width, height, refreshInterval, placement);
    }

    public static void removeIcon(String placement) {
        IconAdManager.getInstance().removeIcon(placement);
    }
}
