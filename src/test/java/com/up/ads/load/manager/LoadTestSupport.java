package com.up.ads.load.manager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.sm.up.decode.UpDecode;
import com.up.ads.UPAdsSdk;
import com.up.ads.core.util.PrefsHelper;
import com.up.ads.load.adapter.AdapterRegistry;
import com.up.ads.load.adapter.ParallelRequestStrategy;
import com.up.ads.reward.adapter.AdmobRewardVideoAdapter;
import com.up.ads.strings2.AdConstants;
import com.up.ads.tool.AccessPrivacyInfoManager;
import com.up.ads.tool.utils.StringUtils;
import com.up.ads.wrapper.banner.UPBannerAdListener;
import com.up.ads.wrapper.interstitial.UPInterstitialAdListener;
import com.up.ads.wrapper.interstitial.UPInterstitialLoadCallback;
import com.up.ads.wrapper.interstitial.UPInterstitialWrapper;
import com.up.ads.wrapper.video.RewardVideoWrapper;
import com.up.ads.wrapper.video.UPRewardVideoAdListener;
import com.up.ads.wrapper.video.UPRewardVideoLoadCallback;
import com.up.stub.server.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Robolectric keeps the load pipeline's singletons from one test to the next, with the loads a
 * finished test left in flight (their callbacks went with its main looper): each test starts a
 * fresh pipeline. Also the SDK start, the wrappers' event recorder and the polling the tests share.
 */
public final class LoadTestSupport {

    /**
     * Call before each load under test. It drops the manager singleton, the strategy's cache and
     * pending count, the AdMob reward singleton and the adapter cache, so nothing from an earlier
     * test's loads is reused.
     */
    public static void freshPipeline() throws Exception {
        set(AdLoadManager.class, "instance", null);
        set(ParallelRequestStrategy.class, "cacheManager", null);
        set(ParallelRequestStrategy.class, "pendingCount", 0);
        set(AdmobRewardVideoAdapter.class, "instance", null);
        AdapterRegistry.adapterCache.clear();
    }

    /** Sets a static field, private or not. */
    public static void set(Class<?> c, String name, Object value) throws Exception {
        // getDeclaredField finds only fields declared on c itself, not inherited ones.
        Field f = c.getDeclaredField(name);
        // This opens private fields. Setting a static final field still throws
        // IllegalAccessException.
        f.setAccessible(true);
        // The null receiver works only for static fields. An instance field throws
        // NullPointerException.
        f.set(null, value);
    }

    /** The stand-in server up and the SDK started, privacy accepted, in a new activity. */
    public static Activity startSdk() {
        // The server is up before init, so the SDK's config fetch reaches it.
        StandInServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Consent is recorded before init, so init runs with privacy already accepted.
        UPAdsSdk.updateAccessPrivacyInfoStatus(activity,
                AccessPrivacyInfoManager.UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusAccepted);
        UPAdsSdk.init(activity, UPAdsSdk.UPAdsGlobalZone.UPAdsGlobalZoneAuto);
        return activity;
    }

    /** The game starts the SDK, privacy accepted, with the config that a fetch just now left in its files. */
    public static void initWithCachedConfig(Activity activity, String config) {
        // config must be a JSON value. It becomes the data of a code-200 reply, e.g. "{}" gives
        // {"code": 200, "data": {}}.
        StringUtils.saveStringToFile(activity, AdConstants.CONFIG_CACHE_FILE,
                UpDecode.encodeTextForString("{\"code\": 200, \"data\": " + config + "}", null));
        // Stamped now, so the cached config counts as just fetched.
        PrefsHelper.putLong(activity, AdConstants.KEY_LAST_CONFIG_TIME, System.currentTimeMillis());
        UPAdsSdk.updateAccessPrivacyInfoStatus(activity,
                AccessPrivacyInfoManager.UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusAccepted);
        UPAdsSdk.init(activity, UPAdsSdk.UPAdsGlobalZone.UPAdsGlobalZoneAuto);
    }

    /** Gives the background threads a moment and the main looper a tenth of a second until done, for 30 s at most. */
    public static boolean idleUntil(BooleanSupplier done) {
        // The deadline is in wall-clock time, but each round advances the looper by 100 ms for a
        // 10 ms sleep. If done never comes, up to about 3000 rounds can pass, about 300 s of
        // looper time.
        long deadline = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt turns into a test failure.
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Checked once more, so a condition met in the last round still counts. false means the 30
        // s ran out.
        return done.getAsBoolean();
    }

    public static void await(BooleanSupplier done) {
        await("timed out", done);
    }

    public static void await(String what, BooleanSupplier done) {
        assertTrue(what, idleUntil(done));
    }

    /** The request id of the first analytics event of that name, as its verbose log line has it. */
    public static String reportedRequestId(String event) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UpAnalysis")) {
            // \w+ stops at the first non-word character, e.g. "request_id=ab12, x" gives "ab12".
            Matcher m = Pattern.compile("request_id=(\\w+)").matcher(item.msg);
            // The trailing comma keeps an event name from matching a longer one that starts with
            // it.
            if (item.msg.startsWith("logEvent key: " + event + ",") && m.find()) {
                return m.group(1);
            }
        }
        // null when no such event was logged.
        return null;
    }

    public static void waitFor(List<String> events, String event) {
        // On failure, the message lists the events seen so far.
        boolean seen = idleUntil(() -> events.contains(event));
        assertTrue(event + " in " + events, seen);
    }

    /** A game's reward video (the class is meant to be subclassed), recording its events, loading. */
    public static RewardVideoWrapper loadRewardVideo(Activity activity, List<String> events) {
        RewardVideoWrapper video = new RewardVideoWrapper(activity) {
        };
        // One recorder serves as both the show listener and the load callback.
        Recorder recorder = new Recorder(events);
        video.setUpVideoAdListener(recorder);
        video.load(recorder);
        return video;
    }

    /** An interstitial whose show and load events go to the recorder, loading. */
    public static UPInterstitialWrapper loadInterstitial(Activity activity, String placement, Recorder recorder) {
        UPInterstitialWrapper ad = new UPInterstitialWrapper(activity, placement);
        ad.setUpInterstitialAdListener(recorder);
        ad.load(recorder);
        return ad;
    }

    /**
     * Adds the wrappers' callbacks to a list of events: "loaded", "load failed", "displayed", "clicked", "reward",
     * "no reward", "closed"; or, by placement, "loaded placement" and "failed placement" for an interstitial's load.
     */
    public static final class Recorder implements UPRewardVideoAdListener, UPRewardVideoLoadCallback,
            UPInterstitialAdListener, UPInterstitialLoadCallback, UPBannerAdListener {
        private final List<String> events;
        private final String suffix;
        private final boolean byPlacement;

        public Recorder(List<String> events) {
            this(events, "", false);
        }

        /** The suffix follows each interstitial and banner show event. */
        public Recorder(List<String> events, String suffix, boolean byPlacement) {
            this.events = events;
            this.suffix = suffix;
            this.byPlacement = byPlacement;
        }

        @Override
        public void onVideoAdDisplayed() {
            events.add("displayed");
        }

        @Override
        public void onVideoAdClicked() {
            events.add("clicked");
        }

        @Override
        public void onVideoAdReward() {
            events.add("reward");
        }

        @Override
        public void onVideoAdDontReward(String reason) {
            events.add("no reward");
        }

        @Override
        public void onVideoAdClosed() {
            events.add("closed");
        }

        @Override
        public void onLoadSuccessed() {
            events.add("loaded");
        }

        @Override
        public void onLoadFailed() {
            events.add("load failed");
        }

        @Override
        public void onLoadSuccessed(String placement) {
            // With byPlacement, e.g. "loaded level_end".
            events.add(byPlacement ? "loaded " + placement : "loaded");
        }

        @Override
        public void onLoadFailed(String placement) {
            events.add(byPlacement ? "failed " + placement : "load failed");
        }

        @Override
        public void onDisplayed() {
            // The suffix goes only on interstitial and banner show events, e.g. with suffix "#2",
            // "displayed#2". Video events never carry it.
            events.add("displayed" + suffix);
        }

        @Override
        public void onClicked() {
            events.add("clicked" + suffix);
        }

        @Override
        public void onClosed() {
            events.add("closed" + suffix);
        }
    }
}
