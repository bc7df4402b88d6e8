// Stand-in for the Unity Ads SDK's UnityAds class (the SDK is not served here): only the members this project calls.
// No network. Unity Ads has no load call: initialize with a non-empty game id posts onUnityAdsReady for each placement
// set up for that game (NetworkDashboard: the Unity units of the game's ad config with this game id), and from then on
// every non-empty placement is ready; an empty game id posts onUnityAdsError(INITIALIZE_FAILED).
// show posts onUnityAdsStart then onUnityAdsFinish(COMPLETED); the placement is not ready until it re-caches after the
// finish (onUnityAdsReady). Callbacks are posted to the main looper.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.unity3d.ads.mediation.IUnityAdsExtendedListener;
import com.up.ads.adnetwork.AdNetwork;
import com.up.stub.NetworkDashboard;

import java.util.HashSet;
import java.util.Set;

public class UnityAds {
    /** Version reported by getVersion. */
    public static final String VERSION_NAME = "3.4.8";

    public enum UnityAdsError {
        INITIALIZE_FAILED,
        SHOW_ERROR
    }

    public enum FinishState {
        ERROR,
        SKIPPED,
        COMPLETED
    }

    public enum PlacementState {
        READY,
        NOT_AVAILABLE,
        WAITING
    }

    private static IUnityAdsExtendedListener listener;
    private static boolean ready;
    private static final Set<String> showing = new HashSet<>();

    public static void initialize(Activity activity, final String gameId, IUnityAdsExtendedListener adsListener) {
        listener = adsListener;
        final boolean ok = activity != null && !TextUtils.isEmpty(gameId);
        post(new Runnable() {
            @Override
            public void run() {
                if (ok) ready = true;
                IUnityAdsExtendedListener l = listener;
                if (l == null) return;
                if (!ok) {
                    l.onUnityAdsError(UnityAdsError.INITIALIZE_FAILED, "Unity Ads needs an Activity and a game id");
                    return;
                }
                for (String placementId : NetworkDashboard.ids(
                        unit -> AdNetwork.UNITY.getKey().equals(unit.networkName) && gameId.equals(unit.appId),
                        unit -> unit.instanceId)) {
                    l.onUnityAdsReady(placementId);
                }
            }
        });
    }

    public static boolean isReady(String placementId) {
        return ready && !TextUtils.isEmpty(placementId) && !showing.contains(placementId);
    }

    public static void show(Activity activity, final String placementId) {
        final boolean wasReady = isReady(placementId);
        if (wasReady) showing.add(placementId);
        post(new Runnable() {
            @Override
            public void run() {
                IUnityAdsExtendedListener l = listener;
                if (!wasReady) {
                    if (l != null) l.onUnityAdsError(UnityAdsError.SHOW_ERROR, "placement not ready: " + placementId);
                    return;
                }
                if (l != null) {
                    l.onUnityAdsStart(placementId);
                    l.onUnityAdsFinish(placementId, FinishState.COMPLETED);
                }
                // Re-cached after the finish.
                showing.remove(placementId);
                if (l != null) l.onUnityAdsReady(placementId);
            }
        });
    }

    public static String getVersion() {
        return VERSION_NAME;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
