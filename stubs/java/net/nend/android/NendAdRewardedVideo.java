// Stand-in for the nend SDK's NendAdRewardedVideo (the SDK is not served here): only the members this project calls.
// No network: a load with a non-empty api key and a positive spot id succeeds (onLoaded), else onFailedToLoad.
// showAd posts onShown, onStarted, onCompleted, onRewarded, onClosed. Callbacks are posted to the main looper.
package net.nend.android;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class NendAdRewardedVideo extends NendAdVideo {
    /** Error code reported when the spot id or api key is missing. */
    private static final int ERROR_INVALID_SPOT = 340;

    private final int spotId;
    private final String apiKey;
    private NendAdRewardedListener listener;
    private boolean loaded;

    public NendAdRewardedVideo(Context context, int spotId, String apiKey) {
        this.spotId = spotId;
        this.apiKey = apiKey;
    }

    public void setAdListener(NendAdRewardedListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        final boolean ok = spotId > 0 && !TextUtils.isEmpty(apiKey);
        post(new Runnable() {
            @Override
            public void run() {
                loaded = ok;
                NendAdRewardedListener l = listener;
                if (l == null) return;
                if (ok) l.onLoaded(NendAdRewardedVideo.this);
                else l.onFailedToLoad(NendAdRewardedVideo.this, ERROR_INVALID_SPOT);
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Ignores the activity and plays nothing, unlike the real SDK, which plays the video on it.
     */
    public void showAd(Activity activity) {
        final boolean wasLoaded = loaded;
        loaded = false;
        post(new Runnable() {
            @Override
            public void run() {
                NendAdRewardedListener l = listener;
                if (l == null) return;
                NendAdRewardedVideo ad = NendAdRewardedVideo.this;
                if (!wasLoaded) {
                    l.onFailedToPlay(ad);
                    return;
                }
                l.onShown(ad);
                l.onStarted(ad);
                l.onCompleted(ad);
                l.onRewarded(ad, new NendAdRewardItem());
                l.onClosed(ad);
            }
        });
    }

    public void releaseAd() {
        loaded = false;
        listener = null;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
