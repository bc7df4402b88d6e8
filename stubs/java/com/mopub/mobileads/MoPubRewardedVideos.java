// Stand-in for the MoPub SDK's MoPubRewardedVideos (the SDK is not served here): only the members this project calls.
// No network: loading a non-empty ad unit succeeds, an empty one fails with NO_FILL. show posts onRewardedVideoStarted,
// onRewardedVideoCompleted (successful reward), onRewardedVideoClosed. Callbacks are posted to the main looper.
package com.mopub.mobileads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.mopub.common.MoPubReward;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class MoPubRewardedVideos {
    private static final Set<String> loaded = new HashSet<>();

    public static void setRewardedVideoListener(MoPubRewardedVideoListener listener) {
        MoPubRewardedVideoManager.setVideoListener(listener);
    }

    public static void loadRewardedVideo(final String adUnitId) {
        final boolean ok = !TextUtils.isEmpty(adUnitId);
        post(new Runnable() {
            @Override
            public void run() {
                if (ok) loaded.add(adUnitId);
                MoPubRewardedVideoListener l = MoPubRewardedVideoManager.listener;
                if (l == null) return;
                if (ok) l.onRewardedVideoLoadSuccess(adUnitId);
                else l.onRewardedVideoLoadFailure(String.valueOf(adUnitId), MoPubErrorCode.NO_FILL);
            }
        });
    }

    public static boolean hasRewardedVideo(String adUnitId) {
        return adUnitId != null && loaded.contains(adUnitId);
    }

    public static void showRewardedVideo(final String adUnitId) {
        final boolean had = hasRewardedVideo(adUnitId);
        loaded.remove(adUnitId);
        post(new Runnable() {
            @Override
            public void run() {
                MoPubRewardedVideoListener l = MoPubRewardedVideoManager.listener;
                if (l == null) return;
                if (!had) {
                    l.onRewardedVideoPlaybackError(String.valueOf(adUnitId), MoPubErrorCode.VIDEO_PLAYBACK_ERROR);
                    return;
                }
                l.onRewardedVideoStarted(adUnitId);
                l.onRewardedVideoCompleted(Collections.singleton(adUnitId), new MoPubReward(true, 1));
                l.onRewardedVideoClosed(adUnitId);
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
