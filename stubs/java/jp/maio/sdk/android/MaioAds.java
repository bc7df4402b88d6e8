// Stand-in for the maio SDK's MaioAds class (the SDK is not served here): only the members this project calls.
// No network. maio has no load call: init with a non-empty media id posts onInitialized and then
// onChangedCanShow(zone, true) for each zone set up for that media (NetworkDashboard: the maio units of the game's ad
// config with this media id); from then on every non-empty zone can show. show posts onOpenAd,
// onStartedAd, onFinishedAd, onClosedAd; the zone cannot show until it re-caches after close (onChangedCanShow).
// An empty media id posts onFailed. Callbacks are posted to the main looper.
package jp.maio.sdk.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.up.ads.adnetwork.AdNetwork;
import com.up.stub.NetworkDashboard;

import java.util.HashSet;
import java.util.Set;

public class MaioAds {
    /** Version reported by getSdkVersion. */
    public static final String VERSION_NAME = "1.1.12";

    private static MaioAdsListener listener;
    private static boolean ready;
    private static final Set<String> showing = new HashSet<>();

    public static void init(Activity activity, final String mediaId, MaioAdsListener adsListener) {
        listener = adsListener;
        final boolean ok = activity != null && !TextUtils.isEmpty(mediaId);
        post(new Runnable() {
            @Override
            public void run() {
                MaioAdsListener l = listener;
                if (!ok) {
                    if (l != null) l.onFailed(FailNotificationReason.UNKNOWN, "");
                    return;
                }
                ready = true;
                if (l == null) return;
                l.onInitialized();
                for (String zoneId : NetworkDashboard.ids(
                        unit -> AdNetwork.MAIO.getKey().equals(unit.networkName) && mediaId.equals(unit.appId),
                        unit -> unit.zoneId)) {
                    l.onChangedCanShow(zoneId, true);
                }
            }
        });
    }

    public static boolean canShow(String zoneId) {
        return ready && !TextUtils.isEmpty(zoneId) && !showing.contains(zoneId);
    }

    public static void show(final String zoneId) {
        if (!canShow(zoneId)) return;
        showing.add(zoneId);
        post(new Runnable() {
            @Override
            public void run() {
                MaioAdsListener l = listener;
                if (l != null) {
                    l.onChangedCanShow(zoneId, false);
                    l.onOpenAd(zoneId);
                    l.onStartedAd(zoneId);
                    // Fixed playtime and duration of 30, never skipped; maio reports the actual
                    // view.
                    l.onFinishedAd(30, false, 30, zoneId);
                    l.onClosedAd(zoneId);
                }
                // Re-cached after close.
                showing.remove(zoneId);
                if (l != null) l.onChangedCanShow(zoneId, true);
            }
        });
    }

    public static String getSdkVersion() {
        return VERSION_NAME;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
