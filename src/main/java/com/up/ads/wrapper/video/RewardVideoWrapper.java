/*
 * Wraps one rewarded-video placement for the host app. load polls readiness until an ad is
 * available, show picks a ready network adapter in a TaskRunner task and plays it, and one shared
 * AdStateListener turns adapter callbacks into the app's UPRewardVideoAdListener calls and
 * analytics events. isReady drives the other paths: it re-reads the placement config through
 * initConfig, refetches mRequest, and stores the chosen adapter in mRewardVideoAdapter, which
 * show, playAd and the listener then use. mTempRequestId, mTempAffInfo, mPlacement and
 * mCpPlacement are set during show and read by every later event, so a new show replaces what the
 * listener reports from then on. The flags mWaitingShown and mLogShowOk and the open-fail timeout
 * keep repeated show calls and duplicate open reports apart.
 */
package com.up.ads.wrapper.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.AdStateListener;
import com.up.ads.adapter.BaseAdAdapter;
import com.up.ads.adnetwork.AdNetwork;
import com.up.ads.adnetwork.AdType;
import com.up.ads.adnetwork.AdUnit;
import com.up.ads.load.check.AdLimitChecker;
import com.up.ads.load.check.AdPlacement;
import com.up.ads.load.config.LoadConfig;
import com.up.ads.load.adapter.Adapter;
import com.up.ads.load.adapter.AdapterRegistry;
import com.up.ads.adunit.model.AdsConfigManager;
import com.up.ads.adunit.model.RewardVideoAdItem;
import com.up.ads.task.TaskRunnable;
import com.up.ads.core.util.EventReporter;
import com.up.ads.common.util.TaskRunner;
import com.up.ads.strings.HttpConstants;
import com.up.ads.strings2.AdConstants;
import com.up.ads.debug.DebugConfig;
import com.up.ads.debug.DebugLogger;
import com.up.ads.lifecycle.ActivityTracker;
import com.up.ads.tool.AccessPrivacyInfoManager;
import com.up.ads.tool.LogHelper;
import com.up.ads.click.ClickReporter;
import com.up.ads.wrapper.activity.UPAccessPrivacyInfoNotifyActivity;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Built with an Activity only to reach its Application for lifecycle tracking; the constructor is
 * protected, so instances come from subclasses or this package.
 */
public class RewardVideoWrapper {
    /**
     * Set by each load call; the polling handler reports to whichever callback the most recent
     * load stored.
     */
    protected UPRewardVideoLoadCallback mAdsCallback;
    private UPRewardVideoAdListener mAdListener;
    /**
     * Non-null only while a load poll is pending; load starts a poll only when it is null, and the
     * handler clears it when it reports success or gives up.
     */
    private Handler mHandler;
    /**
     * Replaced on every initConfig call, so it reflects the placement chosen by
     * AdsConfigManager.usingLocalConfig at the latest isReady or show.
     */
    private RewardVideoAdItem mConfig;
    /**
     * Adapter picked by the most recent isReady call; show, playAd, destroy, getAffinfoJson and
     * the listener all act on whatever is stored here.
     */
    private BaseAdAdapter mRewardVideoAdapter;
    /**
     * Loader obtained from AdapterRegistry for the current config; it preloads, creates adapters,
     * lists ready network names and is bound to the adapter that was played.
     */
    private Adapter<BaseAdAdapter> mRequest;
    private AdStateListener mBaseAdListener;
    /**
     * True from an accepted show call until playAd, the direct-reward path, an open or an open
     * failure clears it. A show that finds no ready ad leaves it set, so another show within 15
     * seconds of mLastShowClickTime is ignored.
     */
    private boolean mWaitingShown;
    private long mLastShowClickTime;

    /**
     * Config of the adapter being shown, captured in show; the listener reads its extraJson and
     * networkName for every event of that show.
     */
    protected AdUnit mTempAffInfo;
    /**
     * Request id captured in show before playAd makes the adapter generate a new one; events,
     * debug logs and bindAd keep using this captured value.
     */
    private String mTempRequestId;
    /**
     * Internal placement key chosen by initConfig, as opposed to mCpPlacement, which is the string
     * the app passes to show.
     */
    private String mPlacement;
    private String mCpPlacement;
    /**
     * Set right after the adapter's show in playAd and reset to 0 when the dismiss task reads it;
     * 0 means no start time is recorded.
     */
    private long videoStartTime = 0;

    private boolean mLogShowOk;

    /**
     * Acts as the open timeout. playAd schedules it after show(), and onAdOpened, onAdOpenFailed and
     * onAdDismissed cancel it. If it fires, it goes through the shared listener so the open-fail
     * event is reported and mWaitingShown is cleared.
     */
    private Runnable mOpenFailRunnable = new Runnable() {
        @Override
        public void run() {
            // Going through the shared listener instead of the app listener means the timeout gets
            // the same cancellation, mLogShowOk check and open-fail event as an adapter-reported
            // failure.
            AdStateListener adStateListener = getBaseAdListener();
            if (adStateListener != null) {
                adStateListener.onAdOpenFailed("No ad activity showed in past 2 seconds");
            }
        }
    };

    /**
     * Reads the default-placement config once so preloadAd has a loader before any isReady call;
     * any failure in the try block is swallowed, leaving mConfig and mRequest null.
     */
    protected RewardVideoWrapper(Activity activity) {
        // This check sits outside the try block, so it is the only exception the constructor lets
        // out.
        if (activity == null) {
            throw new IllegalArgumentException("activity is null");
        }

        try {
            mConfig = AdsConfigManager.getInstance().getRewardConfig(AdType.REWARDVIDEO + "_" + AdConstants.PLACEMENT_DEFAULT);
            if (mConfig != null) {
                mRequest = AdapterRegistry.getAdapter(mConfig);
            }
            // ActivityTracker registration is gated to API 14 and above; on older devices no
            // tracking is set up.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                ActivityTracker.register(activity.getApplication());
                // The listener added here has an empty body, so activity names are received but
                // nothing in this class uses them.
                ActivityTracker.addListener(new ActivityTracker.ActivityListener() {
                    @Override
                    public void onActivityName(String activityName) {

                    }
                });
            }
        } catch (Throwable ignore) {
        }
    }

    /**
     * Each report method passes the caller's tag with the app placement, the current adapter's
     * extra JSON and the captured request id; before the first show, placement and request id are
     * still null.
     */
    public void reportPluginShow(String from) {
        DebugLogger.logPluginShow(mCpPlacement, getAffinfoJson(), from, mTempRequestId);
    }

    public void reportPluginShowDid(String from) {
        DebugLogger.logPluginShowDid(mCpPlacement, getAffinfoJson(), from, mTempRequestId);
    }

    public void reportRDRewardGiven(String from) {
        DebugLogger.logRewardGiven(mCpPlacement, getAffinfoJson(), from, mTempRequestId);
    }

    public void reportRDRewardCancel(String from) {
        DebugLogger.logRewardCancel(mCpPlacement, getAffinfoJson(), from, mTempRequestId);
    }

    public void reportRDRewardClick(String from) {
        DebugLogger.logRewardClick(mCpPlacement, getAffinfoJson(), from, mTempRequestId);
    }

    public void reportRDRewardClose(String from) {
        DebugLogger.logRewardClose(mCpPlacement, getAffinfoJson(), from, mTempRequestId);
    }

    /**
     * Returns the current adapter's extra JSON, or an empty string when there is no adapter or no
     * config; a null extraJson is returned as stored.
     */
    private String getAffinfoJson(){
        if(mRewardVideoAdapter != null && mRewardVideoAdapter.getConfig() != null){
            return mRewardVideoAdapter.getConfig().extraJson;
        }
        return "";
    }

    /**
     * Starts a load only when the global config asks for loading on startup or a load was
     * requested, a context exists and a loader was obtained; otherwise nothing happens.
     */
    protected void preloadAd() {
        if (AdsConfigManager.getInstance().loadOnStartup || AdsConfigManager.getInstance().loadRequested) {
            Context ctx = UPAdsSdk.getContext();
            if (ctx != null) {
                if (mRequest != null) {
                    mRequest.load(ctx);
                }
            }
        }
    }

    /**
     * @param callback 异步接口
     */
    public void load(UPRewardVideoLoadCallback callback) {
        // The callback is stored before the null check, so passing null also clears a callback a
        // running poll would have reported to, because the handler checks mAdsCallback before
        // calling it.
        mAdsCallback = callback;
        if (mAdsCallback == null) {
            LogHelper.cpLogE("UPRewardVideoLoadCallback, 不要传入null");
            return;
        }

        // Passes fromLoadCall true so the show-limit check and the is-ready event are skipped, and
        // the cache flag true to createAd; an ad already available answers at once without
        // starting a poll.
        if (isReady(true, true)) {
            if (mAdsCallback != null) {
                mAdsCallback.onLoadSuccessed();
            }
            return;
        }

        // Only one poll runs at a time; a load during a pending poll just replaces mAdsCallback,
        // and that poll reports to the new callback.
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper()) {
                // Counts retries for this handler instance only; the next poll gets a new handler
                // starting at 0.
                int retryCount = 0;
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // Poll checks pass false as the cache flag, unlike the first check in load.
                    if (isReady(true, false) && mAdsCallback != null) {
                        LogHelper.cpLogI("UPRewardVideoLoadCallback, onLoadSuccessed");
                        mAdsCallback.onLoadSuccessed();
                        mHandler = null;
                    } else {
                        // The first check runs 5,000 ms after load and up to 12 retries follow,
                        // 5,000 ms apart. Failure is therefore reported on the 13th check, about
                        // 65 seconds after load, if no ad became ready.
                        if (retryCount < 12) {
                            retryCount++;
                            if(mHandler != null){
                                mHandler.sendEmptyMessageDelayed(0, 5000);
                            }
                        } else {
                            if (mAdsCallback != null) {
                                LogHelper.cpLogW("UPRewardVideoLoadCallback, onLoadFailed");
                                mAdsCallback.onLoadFailed();
                            }
                            // Clearing mHandler lets the next load call start a fresh poll.
                            mHandler = null;
                        }
                    }
                }
            };
            mHandler.sendEmptyMessageDelayed(0, 5000);
        }
    }

    /**
     * Chooses the alternate placement when AdsConfigManager.usingLocalConfig is set and the
     * default placement otherwise, storing both the config and its key. A missing config sends a
     * config-missing event, logs it and returns false, so isReady and show stop there.
     */
    private boolean initConfig() {
        if (AdsConfigManager.usingLocalConfig) {
            mConfig = AdsConfigManager.getInstance().getRewardConfig(AdType.REWARDVIDEO + "_" + AdConstants.PLACEMENT_ALT);
            mPlacement = AdConstants.PLACEMENT_ALT;
        }else{
            mConfig = AdsConfigManager.getInstance().getRewardConfig(AdType.REWARDVIDEO + "_" + AdConstants.PLACEMENT_DEFAULT);
            mPlacement = AdConstants.PLACEMENT_DEFAULT;
        }
        if (mConfig == null) {
            Map<String, String> params = new HashMap<String, String>();
            params.put(AdConstants.KEY_REASON, AdConstants.VALUE_NO_CONFIG);
            params.put(AdConstants.KEY_PLACEMENT, mPlacement);
            EventReporter.getInstance().setEvent(AdConstants.EVENT_CONFIG_MISSING).setParams(params).send();
            LogHelper.cpLogE("视频广告位" + mPlacement + "没有查询到有效配置，请稍后重试");
            // The debug entry carries mTempRequestId, which is still null if no show has captured
            // one.
            if (DebugConfig.isEnabled()) {
                DebugLogger.logConfigMissing(true, mPlacement, null, mPlacement + " is not exist, can't load any ad.", mTempRequestId);
            }
            return false;
        }
        return true;
    }

    /**
     * App-facing readiness check: it applies the show-limit check and sends the is-ready event,
     * which the load and show paths suppress.
     */
    public boolean isReady() {
        return isReady(false, true);
    }

    /**
     * fromLoadCall true skips AdLimitChecker and the is-ready event; fromLoadCallCanCache is only
     * passed through to createAd. Any exception is caught and reported as not ready.
     */
    public boolean isReady(boolean fromLoadCall, boolean fromLoadCallCanCache) {
        try {
            Context ctx = UPAdsSdk.getContext();

            if (!initConfig()) {
                logIsReadyResult(fromLoadCall, false, "config init failed");
                return false;
            }

            // A placement configured not to play video counts as ready, because show then grants
            // the reward directly without an adapter.
            if (!mConfig.isRewarded()) {
                LogHelper.cpLogI("视频广告 isReady return true");
                logIsReadyResult(fromLoadCall, true, "config show_ad is false");
                return true;
            }

            // The loader is fetched again from the current config because initConfig may have
            // switched placements since the constructor.
            mRequest = AdapterRegistry.getAdapter(mConfig);

            // While the time since SDK init is below LoadConfig's expiry for this ad type, each
            // check also triggers a preload. For example, with a 30,000 ms window, a check 10 s
            // after init preloads and one at 40 s does not.
            if (System.currentTimeMillis() - UPAdsSdk.getInitTimestamp() < LoadConfig.getInstance().getExpiry(AdType.REWARDVIDEO)) {
                mRequest.preload(ctx);
            }
            AdPlacement placement = mConfig.getAdPlacement();
            if (placement != null) {
                // Until the placement's interval since SDK init has passed, the result is false
                // even if an ad is loaded. For example, an interval of 60,000 ms makes every check
                // in the first minute return false.
                if (System.currentTimeMillis() - UPAdsSdk.getInitTimestamp() < placement.getIntervalMillis()) {
                    LogHelper.cpLogI("视频广告 isReady return false, not time to show");
                    logIsReadyResult(fromLoadCall, false, "trigger not time to show");
                    return false;
                }
            }
            // The placement may name the network to show next; with no placement, null is passed
            // to createAd.
            String networkName = placement != null ? placement.getNextShowNetwork() : null;
            // The adapter is replaced on every check, so the ad that playAd shows is the one
            // picked by the isReady call inside show.
            mRewardVideoAdapter = mRequest.createAd(ctx, networkName, fromLoadCallCanCache);
            boolean isReady = this.mRewardVideoAdapter != null && this.mRewardVideoAdapter.isValid() && this.mRewardVideoAdapter.isReady();
            // Only app-facing checks apply the frequency limit; show calls isReady with
            // fromLoadCall true, so it does not re-check the limit before playing.
            if (!fromLoadCall) {
                isReady = isReady && AdLimitChecker.canShow(mConfig);
            }
            LogHelper.cpLogI("视频广告 isReady return " + isReady);
            logIsReadyResult(fromLoadCall, isReady, "load result");
            return isReady;
        } catch (Throwable ignore) {
            LogHelper.cpLogI("视频广告 isReady return false, exception happened");
            logIsReadyResult(fromLoadCall, false, "exception happened");
            return false;
        }
    }

    /**
     * Sends an is-ready event only for app-facing checks and only when LoadConfig is enabled. The
     * network info and request id are attached only for a true result, and any encoding or send
     * error is dropped.
     */
    private void logIsReadyResult(boolean fromLoadCall, boolean isReady, String reason) {
        if (!fromLoadCall) {
            if (LoadConfig.getInstance().isEnabled()) {
                try {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put(AdConstants.KEY_IS_READY, isReady ? "1" : "0");
                    if (isReady && mRewardVideoAdapter != null) {
                        if (mRewardVideoAdapter != null && mRewardVideoAdapter.getConfig() != null && mRewardVideoAdapter.getConfig().extraJson != null) {
                            params.put(AdConstants.KEY_AFF_INFO, URLEncoder.encode(mRewardVideoAdapter.getConfig().extraJson, HttpConstants.ENCODING));
                        }
                        params.put(AdConstants.KEY_REQUEST_ID, mRewardVideoAdapter.getRequestId());
                    }
                    params.put(HttpConstants.KEY_MESSAGE, reason);
                    EventReporter.getInstance().setEvent(AdConstants.EVENT_IS_READY).setParams(params).send();
                } catch (Throwable ignored) {
                }
            }
        }
    }

    /**
     * The listener can be set or replaced at any time; each callback reads mAdListener when its
     * task runs, so later calls go to the newest listener.
     */
    public void setUpVideoAdListener(UPRewardVideoAdListener listener) {
        mAdListener = listener;
    }

    /**
     * Checks config, placement and the repeat-click guard on the caller's thread, then hands
     * adapter selection, events, the privacy prompt and playback to a TaskRunner task.
     */
    public void show(final String placement) {
        // initConfig runs first, so a missing config returns before the repeat-click guard is
        // touched.
        if (!initConfig()) {
            return;
        }
        // An empty placement is rejected without changing mWaitingShown or mLastShowClickTime.
        if (TextUtils.isEmpty(placement)) {
            LogHelper.cpLogW("请传入有效的广告位信息，用来以后统计用户行为");
            return;
        }
        // A show within 15,000 ms of the previous accepted one is ignored while that one is still
        // waiting. For example, calls at 0 s and 10 s drop the second; a call at 16 s proceeds.
        if (mWaitingShown) {
            if (System.currentTimeMillis() - mLastShowClickTime < 15000) {
                LogHelper.cpLogW("UPRewardVideoWrapper 连续点击播放，忽略此次点击");
                return;
            }
        }

        // Both values are set before the task is queued, so the guard already holds while the task
        // is pending.
        mWaitingShown = true;
        mLastShowClickTime = System.currentTimeMillis();

        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Set inside the task, so every event of this show carries the placement
                    // string the app passed.
                    mCpPlacement = placement;
                    // Direct-reward path: the app listener gets reward and then close back to
                    // back, with no display callback, and mWaitingShown is cleared here because
                    // playAd never runs.
                    if (!mConfig.isRewarded()) {
                        LogHelper.cpLogI("根据配置，不播放视频直接向用户发奖励");
                        // no adapter is created when the config skips the video
                        String requestId = mRewardVideoAdapter != null ? mRewardVideoAdapter.getRequestId() : null;
                        Map<String, String> params = new HashMap<String, String>();
                        params.put(AdConstants.KEY_AFF_INFO, "");
                        params.put(AdConstants.KEY_PLACEMENT, mPlacement);
                        params.put(AdConstants.KEY_CP_PLACEMENT, mCpPlacement);
                        params.put(AdConstants.KEY_REQUEST_ID, requestId);
                        EventReporter.getInstance().setEvent(AdConstants.EVENT_REWARD_DIRECT).setParams(params).send();
                        if (mAdListener != null) {
                            mAdListener.onVideoAdReward();
                            mAdListener.onVideoAdClosed();
                        }
                        if (DebugConfig.isEnabled()) {
                            DebugLogger.logReward(placement, getAffinfoJson(), AdConstants.DEBUG_DIRECT_REWARD, requestId);
                        }

                        mWaitingShown = false;
                        return;
                    }

                    // isReady(true, false) skips the frequency limit and the is-ready event, and
                    // replaces mRewardVideoAdapter with the adapter that will be played.
                    if (isReady(true, false) && mRewardVideoAdapter != null) {
                        // Captured before playAd regenerates the adapter's request id, so every
                        // event of this show uses the id from selection time.
                        mTempRequestId = mRewardVideoAdapter.getRequestId();
                        mTempAffInfo = mRewardVideoAdapter.getConfig();
                        if (mTempAffInfo != null) {
                            // The caller's placement is written into the adapter's config object.
                            mTempAffInfo.placement = mCpPlacement;
                        }
                        // The show event lists the networks the loader reports as ready alongside
                        // the chosen one; send errors are swallowed so playback still proceeds.
                        try {
                            //主动记录广告展现情况
                            if (mTempAffInfo != null) {
                                LogHelper.cpLogI("视频广告展示,联盟：" + mTempAffInfo.networkName);
                                Map<String, String> params = new HashMap<String, String>();
                                if (mTempAffInfo != null && mTempAffInfo.extraJson != null) {
                                    params.put(AdConstants.KEY_AFF_INFO, URLEncoder.encode(mTempAffInfo.extraJson, HttpConstants.ENCODING));
                                }
                                params.put(AdConstants.KEY_PLACEMENT, mPlacement);
                                params.put(AdConstants.KEY_CP_PLACEMENT, mCpPlacement);
                                params.put(AdConstants.KEY_REQUEST_ID, mTempRequestId);
                                params.put(AdConstants.KEY_READY_AFF_NAMES, getReadyAffNames());
                                EventReporter.getInstance().setEvent(AdConstants.EVENT_SHOW_AFF).setParams(params).send();
                            }
                        } catch (Throwable ignore) {
                        }
                        // A separate event reports the adapter's load time with the same request
                        // id.
                        try {
                            if (mTempAffInfo != null) {
                                Map<String, String> params = new HashMap<String, String>();
                                if (mTempAffInfo != null && mTempAffInfo.extraJson != null) {
                                    params.put(AdConstants.KEY_AFF_INFO, URLEncoder.encode(mTempAffInfo.extraJson, HttpConstants.ENCODING));
                                }
                                params.put(AdConstants.KEY_LOAD_TIME, mRewardVideoAdapter.getLoadTime() + "");
                                params.put(AdConstants.KEY_REQUEST_ID, mTempRequestId);
                                EventReporter.getInstance().setEvent(AdConstants.EVENT_LOAD_TIME).setParams(params).send();
                            }
                        } catch (Throwable ignore) {
                        }
                        // When privacy consent must be asked, a consent activity is started and
                        // playAd waits for its callback; otherwise the ad plays at once.
                        // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the activity.
                        final Context context = UPAdsSdk.getContext();
                        if (AccessPrivacyInfoManager.isPrivacyInfoNeedAsk(context)) {
                            // Both consent outcomes play the ad; they differ only in the status
                            // saved afterwards, and playAd runs before that status is updated.
                            UPAdsSdk.UPAccessPrivacyInfoStatusCallBack callBack = new UPAdsSdk.UPAccessPrivacyInfoStatusCallBack() {
                                @Override
                                public void onAccessPrivacyInfoAccepted() {
                                    playAd();
                                    UPAdsSdk.updateAccessPrivacyInfoStatus(context, AccessPrivacyInfoManager.UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusAccepted);
                                }

                                @Override
                                public void onAccessPrivacyInfoDefined() {
                                    playAd();
                                    UPAdsSdk.updateAccessPrivacyInfoStatus(context, AccessPrivacyInfoManager.UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusDefined);
                                }
                            };
                            // The callback is handed over statically before the activity starts,
                            // so the activity can reach it when the user chooses.
                            UPAccessPrivacyInfoNotifyActivity.setPrivacyInfoCallback(callBack);
                            Intent intent = new Intent(context, UPAccessPrivacyInfoNotifyActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        } else {
                            playAd();
                        }

                    } else {
                        // No ready ad: the app listener gets no callback, and mWaitingShown stays
                        // set until the 15-second guard lapses.
                        LogHelper.cpLogW("视频广告没有达到显示条件");
                        return;
                    }

                } catch (Throwable ignore) {
                }
            }
        });
    }

    /**
     * Plays the selected adapter with the shared listener, starts watch timing and the open
     * timeout, records the show for the frequency limit and binds the adapter to the loader.
     * recordShow, the flag reset and bindAd run even when no adapter is set.
     */
    private void playAd() {
        if (mRewardVideoAdapter != null) {
            // The adapter gets a new request id, while mTempRequestId keeps the one captured in
            // show, which bindAd and the events use.
            mRewardVideoAdapter.generateRequestId();

            // Arms a one-shot flag. Whichever of onAdOpened or onAdOpenFailed arrives first sends its
            // event and clears it, so a show is reported as opened or failed only once.
            mLogShowOk = true;

            // The listener is attached before show so any callback the adapter fires during show
            // reaches it.
            mRewardVideoAdapter.setListener(getBaseAdListener());
            mRewardVideoAdapter.show();

            // Timing starts after show returns; the dismiss task measures watch time from this
            // value.
            videoStartTime = System.currentTimeMillis();
            // 4,000 ms after show, the timeout runnable fires unless an open, open failure or
            // dismiss cancelled it first.
            TaskRunner.executeDelayed(mOpenFailRunnable, 4000);
            if (DebugConfig.isEnabled()) {
                DebugLogger.logPlay(mPlacement, getAffinfoJson(), AdConstants.DEBUG_PLAY, mTempRequestId);
            }
        }
        AdLimitChecker.recordShow(mConfig);

        // Cleared as soon as play is requested, so the 15-second guard in show only covers the
        // time until this point.
        mWaitingShown = false;

        if (mRequest != null) {
            mRequest.bindAd(mRewardVideoAdapter, mTempRequestId);
        }
    }

    private String getReadyAffNames() {
        // Joins the network names with "|||" and drops the leading separator. For example, keys a
        // and b give "|||a|||b", which becomes "a|||b". Order follows HashSet iteration, and no
        // keys gives "".
        HashSet<String> keys = mRequest.getReadyNetworkNames();
        StringBuffer ready = new StringBuffer();
        for (String next : keys) {
            ready.append("|||");
            ready.append(next);
        }
        // A length under 3 happens only for an empty set, since each key adds at least the
        // 3-character separator.
        if (ready.length() < 3) {
            return "";
        }
        return ready.substring(3);
    }

    /**
     * Releases only the current adapter; mRequest, a pending load poll and any queued open timeout
     * are left as they are.
     */
    public void destroy() {
        if (mRewardVideoAdapter != null) {
            mRewardVideoAdapter.destroy();
        }
    }

    /**
     * Lazily creates one listener that is shared by every adapter this wrapper shows, so its
     * rewarded flag lives across shows and is reset on each open or open failure.
     */
    private AdStateListener getBaseAdListener() {
        if (mBaseAdListener == null) {
            mBaseAdListener = new AdStateListener() {
                // Reward flag for the current show: cleared on open and on open failure, set by
                // onAdRewarded and read when the ad is dismissed.
                private boolean rewarded = false;

                @Override
                public void onAdOpened() {
                    LogHelper.i("UPRewardVideoWrapper onAdOpened");
                    // Cancelling the timeout first stops it from reporting a failure after a real
                    // open.
                    TaskRunner.cancel(mOpenFailRunnable);
                    rewarded = false;
                    // The app callback is delivered as a TaskRunnable task instead of being called
                    // directly here.
                    TaskRunner.execute(new TaskRunnable(new Runnable() {
                        @Override
                        public void run() {
                            if (mAdListener != null) {
                                mAdListener.onVideoAdDisplayed();
                            }
                        }
                    }));
                    if (DebugConfig.isEnabled()) {
                        DebugLogger.logOpen(mPlacement, getAffinfoJson(), AdConstants.DEBUG_DISPLAYED, mTempRequestId);
                    }
                    try {
                        if (mTempAffInfo != null && mLogShowOk) {
                            mLogShowOk = false;

                            Map<String, String> params = new HashMap<String, String>();
                            if (mTempAffInfo != null && mTempAffInfo.extraJson != null) {
                                params.put(AdConstants.KEY_AFF_INFO, URLEncoder.encode(mTempAffInfo.extraJson, HttpConstants.ENCODING));
                            }
                            params.put(AdConstants.KEY_PLACEMENT, mPlacement);
                            params.put(AdConstants.KEY_CP_PLACEMENT, mCpPlacement);
                            params.put(AdConstants.KEY_REQUEST_ID, mTempRequestId);
                            EventReporter.getInstance().setEvent(AdConstants.EVENT_OPEN_OK).setParams(params).send();
                        }
                    } catch (Throwable ignore) {
                    } finally {
                        // The finally block clears mWaitingShown even if building or sending the
                        // event throws.
                        mWaitingShown = false;
                    }

                }

                @Override
                public void onAdRewarded() {
                    LogHelper.i("UPRewardVideoWrapper onAdRewarded");
                    // This is the only place that sets rewarded. The network-specific branch in
                    // onAdDismissed reads it.
                    rewarded = true;
                }

                @Override
                public void onAdOpenFailed(String message) {
                    LogHelper.i("UPRewardVideoWrapper onAdOpenFail");
                    TaskRunner.cancel(mOpenFailRunnable);
                    rewarded = false;
                    if (DebugConfig.isEnabled()) {
                        DebugLogger.logOpen(mPlacement, getAffinfoJson(), AdConstants.DEBUG_OPEN_FAIL, mTempRequestId);
                    }
                    try {
                        if (mTempAffInfo != null && mLogShowOk) {
                            mLogShowOk = false;

                            Map<String, String> params = new HashMap<String, String>();
                            if (mTempAffInfo != null && mTempAffInfo.extraJson != null) {
                                params.put(AdConstants.KEY_AFF_INFO, URLEncoder.encode(mTempAffInfo.extraJson, HttpConstants.ENCODING));
                            }
                            params.put(AdConstants.KEY_PLACEMENT, mPlacement);
                            params.put(AdConstants.KEY_CP_PLACEMENT, mCpPlacement);
                            params.put(AdConstants.KEY_REQUEST_ID, mTempRequestId);
                            // The failure message from the adapter, or the timeout text, goes into
                            // the event as the reason.
                            params.put(AdConstants.KEY_FAIL_REASON, message);
                            EventReporter.getInstance().setEvent(AdConstants.EVENT_OPEN_FAIL).setParams(params).send();
                        }
                    } catch (Throwable ignore) {
                    } finally {
                        mWaitingShown = false;
                    }
                }

                @Override
                public void onAdDismissed() {
                    LogHelper.i("UPRewardVideoWrapper onAdClosed");
                    TaskRunner.cancel(mOpenFailRunnable);
                    if (mRewardVideoAdapter != null) {
                        try {
                            // Destroy errors are swallowed so the preload and the reward logic
                            // still run.
                            mRewardVideoAdapter.destroy();
                        } catch (Throwable ignore) {
                        }
                    }
                    if (mRequest != null) {
                        final Context ctx = UPAdsSdk.getContext();
                        if (ctx != null) {
                            // The delayed preload refills the loader after this ad has been
                            // consumed; it runs only when a loader and a context exist.
                            TaskRunner.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mRequest.preload(ctx);
                                }
                            }, 2000);
                        }
                    }
                    TaskRunner.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                //判断是否存在奖励
                                long videoTime = 0;
                                if (videoStartTime > 0) {
                                    // Elapsed time is truncated to whole seconds before comparing
                                    // with getRewardTime, so 29,999 ms counts as 29. Resetting
                                    // videoStartTime to 0 makes a later close without a new playAd
                                    // measure 0 seconds instead of reusing the old start.
                                    videoTime = (long) ((System.currentTimeMillis() - videoStartTime) * 0.001);
                                    videoStartTime = 0;
                                }

                                boolean reward;
                                // For these networks the reward is not inferred from watch time.
                                // It depends only on whether onAdRewarded set the rewarded flag for
                                // this show.
                                if (mTempAffInfo.networkName.equals(AdNetwork.ADMOB_NEW.getKey()) || mTempAffInfo.networkName.equals(AdNetwork.CHARTBOOST_N.getKey())) {
                                    reward = rewarded;
                                } else if (mTempAffInfo.networkName.equals(AdNetwork.ADMOB.getKey())
                                        || mTempAffInfo.networkName.equals(AdNetwork.MAIO.getKey())
                                        || mTempAffInfo.networkName.equals(AdNetwork.NEND.getKey())
                                        || mTempAffInfo.networkName.equals(AdNetwork.PLAYABLEADS.getKey())
                                        || mTempAffInfo.networkName.equals(AdNetwork.PLAYABLEADS_INNER.getKey())) {
                                    // A second group of networks also decides the reward from the
                                    // rewarded flag alone.
                                    reward = rewarded;
                                } else {
                                    LogHelper.i("UPRewardVideoWrapper 观看时间：" + videoTime + ", 发奖励的最小观看时间：" + mConfig.getRewardTime());
                                    // Other networks get the reward when the whole seconds watched
                                    // reach the configured minimum. For example, with
                                    // getRewardTime 15, 14,900 ms watched gives 14 and no reward,
                                    // while 15,000 ms gives 15 and a reward.
                                    reward = videoTime >= mConfig.getRewardTime();
                                }

                                // Copied to a final local so the no-reward callback task can
                                // report the measured seconds.
                                final long finalVideoTime = videoTime;
                                // Reward path: queue the app's reward callback, write the debug
                                // entry noting whether a listener is set, then send the reward
                                // event.
                                if (reward) {
                                    LogHelper.i("UPRewardVideoWrapper 发奖励, 联盟：" + mTempAffInfo.networkName);
                                    TaskRunner.execute(new TaskRunnable(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mAdListener != null) {
                                                mAdListener.onVideoAdReward();
                                            }
                                        }
                                    }));
                                    if (DebugConfig.isEnabled()) {
                                        DebugLogger.logReward(mPlacement, getAffinfoJson(), AdConstants.DEBUG_REWARD_PREFIX
                                                + (mAdListener != null ? "YES" : "NO"), mTempRequestId);
                                    }
                                    try {
                                        if (mTempAffInfo != null) {
                                            Map<String, String> params = new HashMap<String, String>();
                                            if (mTempAffInfo != null && mTempAffInfo.extraJson != null) {
                                                params.put(AdConstants.KEY_AFF_INFO, URLEncoder.encode(mTempAffInfo.extraJson, HttpConstants.ENCODING));
                                            }
                                            params.put(AdConstants.KEY_PLACEMENT, mPlacement);
                                            params.put(AdConstants.KEY_CP_PLACEMENT, mCpPlacement);
                                            params.put(AdConstants.KEY_REQUEST_ID, mTempRequestId);
                                            EventReporter.getInstance().setEvent(AdConstants.EVENT_REWARD).setParams(params).send();
                                        }
                                    } catch (Throwable ignore) {
                                    }
                                } else {
                                    // No-reward path: the app gets onVideoAdDontReward with the
                                    // measured seconds, even for networks where the flag, not the
                                    // watch time, decided it.
                                    LogHelper.i("UPRewardVideoWrapper 不发奖励, 联盟：" + mTempAffInfo.networkName);
                                    TaskRunner.execute(new TaskRunnable(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mAdListener != null) {
                                                mAdListener.onVideoAdDontReward("Video watched time too short, videoTime is " + finalVideoTime);
                                            }
                                        }
                                    }));
                                    if (DebugConfig.isEnabled()) {
                                        DebugLogger.logTooShort(mPlacement, getAffinfoJson(), AdConstants.DEBUG_WATCH_TIME + videoTime + ", limited time: "
                                                + mConfig.getRewardTime(), mTempRequestId);
                                    }
                                    try {
                                        if (mTempAffInfo != null) {
                                            Map<String, String> params = new HashMap<String, String>();
                                            if (mTempAffInfo != null && mTempAffInfo.extraJson != null) {
                                                params.put(AdConstants.KEY_AFF_INFO, URLEncoder.encode(mTempAffInfo.extraJson, HttpConstants.ENCODING));
                                            }
                                            params.put(AdConstants.KEY_PLACEMENT, mPlacement);
                                            params.put(AdConstants.KEY_CP_PLACEMENT, mCpPlacement);
                                            params.put(AdConstants.KEY_REQUEST_ID, mTempRequestId);
                                            EventReporter.getInstance().setEvent(AdConstants.EVENT_NO_REWARD).setParams(params).send();
                                        }
                                    } catch (Throwable ignore) {
                                    }
                                }
                                // onVideoAdClosed is queued after the reward or no-reward callback
                                // on both paths, and the close event follows.
                                TaskRunner.execute(new TaskRunnable(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mAdListener != null) {
                                            mAdListener.onVideoAdClosed();
                                        }
                                    }
                                }));
                                if (DebugConfig.isEnabled()) {
                                    DebugLogger.logClosed(mPlacement, getAffinfoJson(), AdConstants.DEBUG_CLOSED + (mAdListener != null ? "YES" : "NO"),
                                            mTempRequestId);
                                }
                                try {
                                    if (mTempAffInfo != null) {
                                        Map<String, String> params = new HashMap<String, String>();
                                        if (mTempAffInfo != null && mTempAffInfo.extraJson != null) {
                                            params.put(AdConstants.KEY_AFF_INFO, URLEncoder.encode(mTempAffInfo.extraJson, HttpConstants.ENCODING));
                                        }
                                        params.put(AdConstants.KEY_PLACEMENT, mPlacement);
                                        params.put(AdConstants.KEY_CP_PLACEMENT, mCpPlacement);
                                        params.put(AdConstants.KEY_REQUEST_ID, mTempRequestId);
                                        EventReporter.getInstance().setEvent(AdConstants.EVENT_CLOSED).setParams(params).send();
                                    }
                                } catch (Throwable ignore) {
                                }
                            } catch (Throwable ignore) {
                            }
                        }
                    });
                }

                @Override
                public void onAdClicked() {
                    LogHelper.i("UPRewardVideoWrapper onAdClicked");
                    TaskRunner.execute(new TaskRunnable(new Runnable() {
                        @Override
                        public void run() {
                            if (mAdListener != null) {
                                mAdListener.onVideoAdClicked();
                            }
                        }
                    }));
                    if (AdsConfigManager.getInstance().adEnabled) {
                        if (mTempAffInfo != null) {
                            // The click report uses the placement key built from the captured
                            // config and the request id captured in show.
                            ClickReporter.getInstance().reportClick(mTempAffInfo.buildPlacementKey(), mTempRequestId, mTempAffInfo.extraJson);
                        }
                    }
                    if (DebugConfig.isEnabled()) {
                        DebugLogger.logClicked(mPlacement, getAffinfoJson(), AdConstants.DEBUG_CLICKED + (mAdListener != null ? "YES" : "NO"),
                                mTempRequestId);
                    }
                    try {
                        if (mTempAffInfo != null) {
                            Map<String, String> params = new HashMap<String, String>();
                            if (mTempAffInfo != null && mTempAffInfo.extraJson != null) {
                                params.put(AdConstants.KEY_AFF_INFO, URLEncoder.encode(mTempAffInfo.extraJson, HttpConstants.ENCODING));
                            }
                            params.put(AdConstants.KEY_PLACEMENT, mPlacement);
                            params.put(AdConstants.KEY_CP_PLACEMENT, mCpPlacement);
                            params.put(AdConstants.KEY_REQUEST_ID, mTempRequestId);
                            EventReporter.getInstance().setEvent(AdConstants.EVENT_CLICKED).setParams(params).send();
                        }
                    } catch (Throwable ignore) {
                    }
                }
            };
        }
        // Returns the same instance on every call; playAd attaches it to each adapter it shows,
        // and the open timeout calls it too.
        return mBaseAdListener;
    }
}
