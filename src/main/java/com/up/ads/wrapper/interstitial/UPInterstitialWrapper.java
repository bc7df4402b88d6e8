/*
 * Manages one interstitial placement: it resolves the placement's config, gets a request object
 * from AdapterRegistry, asks it for an ad adapter, checks readiness and frequency limits, shows
 * the ad and reports each lifecycle event. A constructor looks up config and may preload. load()
 * polls readiness on the main looper. show() checks cache validity and posts showAfterCheck, which
 * re-checks readiness, sends show reports, may first open a privacy prompt, then calls playAd.
 * playAd attaches the single listener from getBaseAdListener and arms an open-fail timeout; the
 * listener's callbacks cancel that timeout, forward to the caller's listener, send events, and on
 * dismissal destroy the adapter and load again. mConfig, mRequest, mInterstitialAdapter and
 * mTempRequestId are rewritten by each readiness check or show, and the callbacks read whatever
 * they hold at call time.
 */
package com.up.ads.wrapper.interstitial;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.DateUtils;

import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.AdStateListener;
import com.up.ads.adapter.BaseAdAdapter;
import com.up.ads.adnetwork.AdType;
import com.up.ads.load.check.AdLimitChecker;
import com.up.ads.load.check.AdPlacement;
import com.up.ads.load.adapter.Adapter;
import com.up.ads.load.adapter.AdapterRegistry;
import com.up.ads.adunit.model.AdsConfigManager;
import com.up.ads.adunit.model.InterstitialAdItem;
import com.up.ads.click.ClickReporter;
import com.up.ads.task.TaskRunnable;
import com.up.ads.strings2.AdConstants;
import com.up.ads.strings.HttpConstants;
import com.up.ads.core.util.EventReporter;
import com.up.ads.core.util.PrefsHelper;
import com.up.ads.common.util.TaskRunner;
import com.up.ads.debug.DebugConfig;
import com.up.ads.debug.DebugLogger;
import com.up.ads.load.config.LoadConfig;
import com.up.ads.lifecycle.ActivityTracker;
import com.up.ads.tool.AccessPrivacyInfoManager;
import com.up.ads.tool.LogHelper;
import com.up.ads.unity.PolyProxy;
import com.up.ads.wrapper.activity.UPAccessPrivacyInfoNotifyActivity;
import com.up.ads.wrapper.activity.UPInterstitialDialogActivity;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Interstitial Ad wrapper
 */
public class UPInterstitialWrapper {

    /**
     * Preference key holding the time the remove-ad dialog was last shown. onAdDismissed tests it
     * with DateUtils.isToday, so the dialog opens at most once per calendar day.
     */
    private static final String KEY_SHOW_AD_REMOVE_MSG_MILLS = "show_ad_remove_msg";

    /**
     * Held weakly, so the wrapper does not keep the Activity alive. isReadyNotBoot treats a
     * cleared reference as not ready and reports "context is null".
     */
    private WeakReference<Context> mContext;

    /**
     * Built lazily by getBaseAdListener. The same instance is attached to the adapter on every
     * show.
     */
    private AdStateListener mBaseAdListener;

    /**
     * Caller's callbacks. They may be null; each forward checks the field when the posted task
     * runs, not when it is posted.
     */
    private UPInterstitialAdListener mUPInterstitialAdListener;
    /**
     * Interstitial Ad adapter
     */
    private BaseAdAdapter mInterstitialAdapter;
    /**
     * Interstitial config
     */
    private InterstitialAdItem mConfig;
    /**
     * Ad request
     */
    private Adapter<BaseAdAdapter> mRequest;
    /**
     * Placement id
     */
    private String mPlacement;
    /**
     * AD loaded callback
     */
    protected UPInterstitialLoadCallback mAdsCallback;

    /**
     * open failed runnable
     */
    private Runnable mOpenFailRunnable = new Runnable() {
        @Override
        public void run() {
            // playAd posts this with a 3 second delay, and the open, open-failed and dismissed
            // callbacks and destroy() remove it. When it does run, it calls the same listener's
            // onAdOpenFailed, so a timeout is reported exactly like a failure the network reports.
            AdStateListener adStateListener = getBaseAdListener();
            if (adStateListener != null) {
                adStateListener.onAdOpenFailed("No ad activity showed in past 2 seconds");
            }
        }
    };
    /**
     * check loaded handler
     */
    private Handler mHandler;

    /**
     * Request id copied from the adapter in showAfterCheck, before playAd calls generateRequestId.
     * The event reports and bindAd use this copy, while the debug logs read the adapter's current
     * id, which is the regenerated one. initConfig also passes it to its debug log.
     */
    private String mTempRequestId;

    /**
     *
     * @param activity activity
     * @param placement Placement id
     */
    public UPInterstitialWrapper(Activity activity, String placement) {
        // Fails fast because the context is held for adapter creation and preloading.
        if (activity == null) {
            throw new IllegalArgumentException("activity is null");
        }
        // Only a weak reference is kept; the Activity itself is never stored strongly.
        mContext = new WeakReference<>(activity);
        mPlacement = placement;
        // Uses the non-reporting lookup so construction never sends a config-missing event. If no
        // config is found, mRequest stays null, nothing is preloaded and no tracker is registered;
        // isReady and show resolve the config again later.
        if (initConfigNoReport()) {
            mRequest = AdapterRegistry.getAdapter(mConfig);
            // Preloads only when the config manager has loadOnStartup or loadRequested set, and
            // never for a Unity game.
            if ((AdsConfigManager.getInstance().loadOnStartup || AdsConfigManager.getInstance().loadRequested) && !PolyProxy.isUnityGame()){
                if (mRequest != null) {
                    mRequest.preload(activity);
                }
            }
            // 注册Activity监听
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                // Registers the tracker on the Application, so it follows every Activity and not
                // just this one.
                ActivityTracker.register(activity.getApplication());
                ActivityTracker.addListener(new ActivityTracker.ActivityListener() {
                     @Override
                     public void onActivityName(String name) {
                     }
                });
            }
        }
    }

    /**
     * 构造方法
     *
     * @param context 上下文
     */
    @Deprecated
    public UPInterstitialWrapper(Context context, String placement) {
        // Deprecated path: a context that is not an Activity is replaced by the SDK's context
        // before it is stored.
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        if (!(context instanceof Activity)) {
            context = UPAdsSdk.getContext();
        }
        mContext = new WeakReference<>(context);
        mPlacement = placement;
        if (initConfigNoReport()) {
            mRequest = AdapterRegistry.getAdapter(mConfig);
            // There is no Unity check here, unlike the Activity constructor. Preloading needs the
            // stored context to be an Activity, so a non-Activity caller gets a preload only if
            // the SDK context is itself an Activity.
            if ((AdsConfigManager.getInstance().loadOnStartup || AdsConfigManager.getInstance().loadRequested) && context instanceof Activity){
                if (mRequest != null) {
                    mRequest.preload(context);
                }
            }
        }
    }

    /**
     * 加载插屏广告
     *
     * @param loadCallback ad loaded callback
     */
    public void load(UPInterstitialLoadCallback loadCallback) {
        // The callback is stored before the null test. Passing null therefore also clears a
        // callback that a running poll would otherwise use.
        mAdsCallback = loadCallback;
        if (mAdsCallback == null) {
            LogHelper.cpLogE("UPInterstitialLoadCallback, 不要传入null");
            return;
        }

        // The first check is silent, so it sends no server report and ignores frequency limits,
        // and it allows the adapter to be created. If it is ready, success is reported at once
        // with no polling.
        if (isReadyNotBoot(true, true)) {
            if (mAdsCallback != null) {
                mAdsCallback.onLoadSuccessed(mPlacement);
            }
        } else {
            // 去轮询
            if (mHandler == null) {
                // Only one poll runs at a time. While mHandler exists, a second load only swaps
                // the callback, and the running poll reports to the newest one.
                mHandler = new Handler(Looper.getMainLooper()) {
                    int count = 0;

                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        // Poll checks skip adapter creation. Trace: the first check runs 5 s after
                        // load, and each miss with count below 12 increments count and waits 5 s
                        // more. The check at count 12 (the 13th, about 65 s in) reports
                        // onLoadFailed.
                        if (isReadyNotBoot(true, false) && mAdsCallback != null) {
                            LogHelper.cpLogI("UPInterstitialLoadCallback, onLoadSuccessed");
                            mAdsCallback.onLoadSuccessed(mPlacement);
                            // Clearing the handler lets the next load start a fresh poll with
                            // count back at 0.
                            mHandler = null;
                        } else if (count < 12) {
                            count++;
                            // Reschedules only while the field is still set, so a poll that
                            // destroy() has cleared does not continue.
                            if (mHandler != null) {
                                mHandler.sendEmptyMessageDelayed(0, 5000);
                            }
                        } else {
                            LogHelper.cpLogW("UPInterstitialLoadCallback, onLoadFailed");
                            if (mAdsCallback != null) {
                                mAdsCallback.onLoadFailed(mPlacement);
                            }
                            mHandler = null;
                        }
                    }
                };
                // Starts the poll. The handler runs on the main looper, so every check and
                // callback runs on the main thread.
                mHandler.sendEmptyMessageDelayed(0, 5000);
            }
        }
    }

    /**
     * Ad ready
     *
     * @return true or false
     */
    public boolean isReady() {
        // With a cache timeout configured and the cache expired, this returns false before any
        // lookup or report.
        if(!AdsConfigManager.getInstance().isCacheValid()){
            return false;
        }

        // The public check is not silent, so it sends the ready report and applies AdLimitChecker
        // frequency limits.
        return isReady(false, true);
    }

    /**
     * Ad ready
     *
     * @param silentMode 是否是静默模式, 静默模式不检查频控
     * @return true or false
     */
    public boolean isReady(boolean silentMode, boolean checkAdapter) {
        try {
            // Resolves the config, which sends a missing-config event if none is found, and
            // refreshes mRequest. isReadyNotBoot then repeats both steps.
            if (initConfig()) {
                mRequest = AdapterRegistry.getAdapter(mConfig);
            } else {
                logIsReadyResult(silentMode, false, "config init failed");
                return false;
            }
        } catch (Throwable e) {
            LogHelper.cpLogI("插屏广告" + mPlacement + " isReady return false, exception happened");
            logIsReadyResult(silentMode, false, "exception happened");
            return false;
        }

        return isReadyNotBoot(silentMode, checkAdapter);
    }

    /**
     * 插屏广告ready上报
     *
     * @param silentMode 是否静默模式
     * @param result     ready结果
     */
    private void logIsReadyResult(boolean silentMode, boolean result, String reason) {
        // Silent calls never report. Non-silent ones report only while LoadConfig is enabled.
        if (!silentMode) {
            // 打印ready结果到服务器
            if (LoadConfig.getInstance().isEnabled()) {
                try {
                    HashMap<String, String> data = new HashMap<String, String>();
                    data.put(AdConstants.KEY_PLACEMENT, mPlacement);
                    data.put(AdConstants.KEY_RESULT, result ? "1" : "0");
                    // Source name and request id are added only for a true result with an adapter.
                    // The source name is URL-encoded because it travels as a request parameter.
                    if (result && mInterstitialAdapter != null) {
                        if (mInterstitialAdapter != null && mInterstitialAdapter.getConfig() != null && mInterstitialAdapter.getConfig().sourceName != null) {
                            data.put(AdConstants.KEY_SOURCE, URLEncoder.encode(mInterstitialAdapter.getConfig().sourceName, HttpConstants.ENCODING));
                        }
                        data.put(AdConstants.KEY_REQUEST_ID, mInterstitialAdapter.getRequestId());
                    }
                    data.put(HttpConstants.KEY_REASON, reason);
                    // Any failure while building or sending the event is swallowed, so reporting
                    // never changes the readiness result.
                    EventReporter.getInstance().event(AdConstants.EVENT_IS_READY)
                            .params(data)
                            .send();
                } catch (Throwable ea) {
                }
            }
        }
    }

    /**
     * Init config without report log
     *
     * @return true for config is fine, else for no config found
     */
    private boolean initConfigNoReport() {
        // Config keys have the form ad type + "_" + placement. In local-config mode the local
        // placement constant replaces the caller's placement.
        if (AdsConfigManager.usingLocalConfig) {
            mConfig = AdsConfigManager.getInstance().getInterstitialConfig(AdType.INTERSTITIAL + "_" + AdConstants.LOCAL_PLACEMENT);
        } else {
            mConfig = AdsConfigManager.getInstance().getInterstitialConfig(AdType.INTERSTITIAL + "_" + mPlacement);
        }

        // Falls back to the default placement's config when the specific key has none.
        if (mConfig == null) {
            LogHelper.i("UPInterstitialWrapper not found AD placement: " + mPlacement + ", will check default config.");
            mConfig = AdsConfigManager.getInstance().getInterstitialConfig(AdType.INTERSTITIAL + "_" + AdConstants.DEFAULT_PLACEMENT);
        }

        // True when either lookup found a config, in which case mConfig holds it. This matches
        // initConfig except that it sends no event.
        if (mConfig == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Init config
     * @return true for config is fine, else for no config found
     */
    private boolean initConfig() {
        if(AdsConfigManager.usingLocalConfig) {
            mConfig = AdsConfigManager.getInstance().getInterstitialConfig(AdType.INTERSTITIAL + "_" + AdConstants.LOCAL_PLACEMENT);
        } else {
            mConfig = AdsConfigManager.getInstance().getInterstitialConfig(AdType.INTERSTITIAL + "_" + mPlacement);
        }

        if (mConfig == null) {
            LogHelper.i("UPInterstitialWrapper not found AD placement: " + mPlacement + ", will check default config.");
            mConfig = AdsConfigManager.getInstance().getInterstitialConfig(AdType.INTERSTITIAL + "_" + AdConstants.DEFAULT_PLACEMENT);
        }

        // Both lookups failed. Each such call sends the config-missing event again, and show,
        // isReady and every poll check call this.
        if (mConfig == null) {
            HashMap<String, String> data = new HashMap<String, String>();
            data.put(AdConstants.KEY_AD_TYPE, AdConstants.VALUE_INTERSTITIAL);
            data.put(AdConstants.KEY_PLACEMENT, mPlacement);
            EventReporter.getInstance().event(AdConstants.EVENT_CONFIG_MISSING)
                    .params(data)
                    .send();
            LogHelper.cpLogE("UPInterstitialWrapper not found any AD placement:" + mPlacement + ", please check your ad-config. ");
            if (DebugConfig.isDebugEnabled()) {
                // The debug entry uses the placement as both key and message subject and carries
                // the request id kept from the last show.
                DebugLogger.logMessage(false, mPlacement, null, mPlacement + " is not exist, can't load any ad.", mTempRequestId);
            }
            return false;
        }

        return true;
    }

    /**
     * Check is ready
     *
     * @param checkAdapter 是否需要检查创建adapter
     * @return true为可以播放，否则false不能播放
     */
    private boolean isReadyNotBoot(boolean silentMode, boolean checkAdapter) {
        try {
            // Order of checks: config, then live context, then the interval since SDK init, then
            // adapter creation and readiness, and only for non-silent calls, frequency limits.
            // Every path returns false and reports its reason, except the true path, which reports
            // "load result".
            if (initConfig()) {
                if (mContext != null && mContext.get() != null) {
                    // 初始化频次配置
                    AdPlacement adPlacement = mConfig.getAdPlacement();
                    if (adPlacement != null) {
                        // The wait is measured from SDK init, not from the last show. Example: an
                        // interval of 30000 ms with the SDK started 10000 ms ago gives 10000 <
                        // 30000, so the result is false.
                        if ((System.currentTimeMillis() - UPAdsSdk.getInitTimestamp()) < adPlacement.getIntervalMillis()) {
                            // 还没到展示trigger的时候
                            LogHelper.cpLogI("插屏广告" + mPlacement + " isReady return false, not time to show");
                            logIsReadyResult(silentMode, false, "trigger not time to show");
                            return false;
                        }
                    }

                    String networkName = null;
                    if (adPlacement != null) {
                        // The placement's next-network choice is passed to createAd; it stays null
                        // when the config has no placement.
                        networkName = adPlacement.getNextShowNetwork();
                    }
                    mRequest = AdapterRegistry.getAdapter(mConfig);
                    // Overwrites the adapter on every check, including with null. showAfterCheck
                    // and the listener callbacks then act on the adapter from the most recent
                    // check.
                    mInterstitialAdapter = mRequest.createAd(mContext.get(), networkName, checkAdapter);
                    boolean result = (mInterstitialAdapter != null && mInterstitialAdapter.isValid() && mInterstitialAdapter.isReady());
                    // 静默模式不检查频控以及ready结果上报到服务器
                    if (!silentMode) {
                        // Example: an adapter that is valid and ready, while
                        // AdLimitChecker.canShow returns false, gives false for a non-silent call.
                        result = (result && AdLimitChecker.canShow(mConfig));
                    }
                    LogHelper.cpLogI("插屏广告" + mPlacement + " isReady return " + result);
                    logIsReadyResult(silentMode, result, "load result");
                    return result;
                } else {
                    logIsReadyResult(silentMode, false, "context is null");
                    return false;
                }
            } else {
                logIsReadyResult(silentMode, false, "config init failed");
                return false;
            }
        } catch (Throwable e) {
            // Any exception, such as a null request from the registry, makes the check return
            // false instead of propagating.
            LogHelper.cpLogI("插屏广告" + mPlacement + " isReady return false, exception happened");
            logIsReadyResult(silentMode, false, "exception happened");
            return false;
        }
    }

    /**
     * Report ad did shown
     *
     * @param label showed info
     */
    public void reportILDidShow(String label) {
        // Reads the source and id from the current adapter and passes nulls when there is none.
        // The click and close reports below follow the same pattern.
        String sourceName = null, requestId = null;
        if (mInterstitialAdapter != null && mInterstitialAdapter.getConfig() != null) {
            sourceName = mInterstitialAdapter.getConfig().sourceName;
            requestId = mInterstitialAdapter.getRequestId();
        }
        // 日志
        DebugLogger.logShow(mPlacement, sourceName, label, requestId);
    }

    /**
     * Report ad did clicked
     *
     * @param label clicked info
     */
    public void reportILDidClick(String label) {
        // Same lookup as the show report, sent to the debug click log.
        String sourceName = null, requestId = null;
        if (mInterstitialAdapter != null && mInterstitialAdapter.getConfig() != null) {
            sourceName = mInterstitialAdapter.getConfig().sourceName;
            requestId = mInterstitialAdapter.getRequestId();
        }
        // 日志
        DebugLogger.logClick(mPlacement, sourceName, label, requestId);
    }

    /**
     * Report ad did closed
     *
     * @param label closed info
     */
    public void reportILDidClose(String label) {
        // Same lookup as the show report, sent to the debug close log.
        String sourceName = null, requestId = null;
        if (mInterstitialAdapter != null && mInterstitialAdapter.getConfig() != null) {
            sourceName = mInterstitialAdapter.getConfig().sourceName;
            requestId = mInterstitialAdapter.getRequestId();
        }
        // 日志
        DebugLogger.logClose(mPlacement, sourceName, label, requestId);
    }

    /**
     * Can be set at any time. Callbacks that are already posted read the field when they run.
     */
    public void setUpInterstitialAdListener(UPInterstitialAdListener listener) {
        mUPInterstitialAdListener = listener;
    }

    /**
     * Ad show
     */
    public void show() {
        // Without config this returns with no callback, after initConfig has sent its
        // missing-config event.
        if (!initConfig()) {
            return;
        }

        // A cache timeout of 0 or less disables the cache check. With a positive timeout, an
        // expired cache makes show do nothing.
        if(AdsConfigManager.getInstance().getCacheTimeoutMs() <= 0){
            showAfterCheck();
        } else {
            if(!AdsConfigManager.getInstance().isCacheValid()){
                return;
            }

            showAfterCheck();
        }
    }

    private void showAfterCheck() {
        // Posted through TaskRunner, so the readiness check and the show run after show() has
        // returned.
        TaskRunner.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The check is silent and does not create an adapter, so show itself never
                    // consults AdLimitChecker.canShow. A show that passes the silent check
                    // proceeds.
                    if (isReadyNotBoot(true, false) && mInterstitialAdapter != null) {
                        // Captured before playAd regenerates the adapter's id. Events and bindAd
                        // use this value.
                        mTempRequestId = mInterstitialAdapter.getRequestId();
                        LogHelper.i("UPInterstitialWrapper 插屏广告" + mPlacement + "展示, 联盟：" + mInterstitialAdapter.getConfig().networkName);
                        // Stamps the caller's placement on the adapter config. onAdClicked later
                        // reads it back for the click report.
                        mInterstitialAdapter.getConfig().placement = mPlacement;

                        // Reports every network that currently has an ad ready, joined by
                        // getReadyAffNames, together with the source chosen for this show.
                        try {
                            HashMap<String, String> data = new HashMap<String, String>();
                            if (mInterstitialAdapter != null && mInterstitialAdapter.getConfig() != null && mInterstitialAdapter.getConfig().sourceName != null) {
                                data.put(AdConstants.KEY_SOURCE, URLEncoder.encode(mInterstitialAdapter.getConfig().sourceName, HttpConstants.ENCODING));
                            }
                            data.put(AdConstants.KEY_PLACEMENT, mPlacement);
                            data.put(AdConstants.KEY_REQUEST_ID, mTempRequestId);
                            data.put(AdConstants.KEY_NETWORKS, getReadyAffNames());
                            EventReporter.getInstance().event(AdConstants.EVENT_SHOW_NETWORKS)
                                    .params(data)
                                    .send();
                        } catch (Throwable e) {}

                        // Second report for the same show, carrying the chosen adapter's priority.
                        try {
                            HashMap<String, String> data = new HashMap<>();
                            if (mInterstitialAdapter != null && mInterstitialAdapter.getConfig() != null && mInterstitialAdapter.getConfig().sourceName != null) {
                                data.put(AdConstants.KEY_SOURCE, URLEncoder.encode(mInterstitialAdapter.getConfig().sourceName, HttpConstants.ENCODING));
                            }
                            data.put(AdConstants.KEY_PRIORITY, "" + mInterstitialAdapter.getPriority());
                            data.put(AdConstants.KEY_PLACEMENT, mPlacement);
                            data.put(AdConstants.KEY_REQUEST_ID, mTempRequestId);
                            EventReporter.getInstance().event(AdConstants.EVENT_SHOW_REQUEST)
                                    .params(data)
                                    .send();
                        }catch (Throwable e){
                        }

                        // The application-level SDK context is used, so the privacy activity needs
                        // FLAG_ACTIVITY_NEW_TASK.
                        final Context context = UPAdsSdk.getContext();
                        if (AccessPrivacyInfoManager.isPrivacyInfoNeedAsk(context)){
                            // The callback is registered before the activity starts. Both outcomes
                            // play the ad first and then store the status the user chose.
                            UPAccessPrivacyInfoNotifyActivity.setPrivacyInfoCallback(new UPAdsSdk.UPAccessPrivacyInfoStatusCallBack() {
                                @Override
                                public void onAccessPrivacyInfoAccepted() {
                                    playAd();
                                    UPAdsSdk.updateAccessPrivacyInfoStatus(context,
                                            AccessPrivacyInfoManager.UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusAccepted);
                                }

                                @Override
                                public void onAccessPrivacyInfoDefined() {
                                    playAd();
                                    UPAdsSdk.updateAccessPrivacyInfoStatus(context,
                                            AccessPrivacyInfoManager.UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusDefined);
                                }
                            });
                            Intent privacyInfoIntent = new Intent(context, UPAccessPrivacyInfoNotifyActivity.class);
                            privacyInfoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(privacyInfoIntent);
                        } else {
                            // No prompt is needed, so the ad plays at once inside this task.
                            playAd();
                        }
                    } else {
                        // Nothing is shown and no callback reaches the caller's listener.
                        LogHelper.cpLogW("插屏广告" + mPlacement + "没有达到显示条件");
                    }
                } catch (Throwable e) {
                }
            }
        });
    }

    /**
     * Order matters: a new request id, then the listener, so that callbacks fired during show are
     * received, then show, then the timeout that open callbacks cancel.
     */
    private void playAd() {
        if (mInterstitialAdapter != null) {
            // 每次有展示都会重新生成requestId
            mInterstitialAdapter.generateRequestId();
            // 监听器
            mInterstitialAdapter.setListener(getBaseAdListener());
            // The timeout is armed only after show() returns. If no open, open-failed or dismissed
            // callback arrives within 3 seconds, onAdOpenFailed is reported.
            mInterstitialAdapter.show();
            // show拉起失败runnable
            TaskRunner.postDelayed(mOpenFailRunnable, 3 * 1000);
            // 日志
            if (DebugConfig.isDebugEnabled()) {
                String sourceName = null, requestId = null;
                if (mInterstitialAdapter != null && mInterstitialAdapter.getConfig() != null) {
                    sourceName = mInterstitialAdapter.getConfig().sourceName;
                    requestId = mInterstitialAdapter.getRequestId();
                }
                DebugLogger.logPlay(mPlacement, sourceName, AdConstants.PLAY_LABEL, requestId);
            }
        }
        // 记录
        AdLimitChecker.recordShow(mConfig);

        if (mRequest != null) {
            // Binds the adapter to the request with the id captured before regeneration.
            mRequest.bindAd(mInterstitialAdapter, mTempRequestId);
        }
    }

    private String getReadyAffNames() {
        // Joins the network names with "|||". For example, {a, b} gives "a|||b" or "b|||a", since
        // HashSet order is not fixed.
        HashSet<String> keys = mRequest.getReadyNetworkNames();
        StringBuffer sb = new StringBuffer("");
        for (String key : keys) {
            sb.append("|||");
            sb.append(key);
        }
        // Each name adds at least three characters, so a length below 3 means no names. Example:
        // {a} builds "|||a", and substring(3) returns "a"; an empty set returns "".
        if (sb.length() < 3) {
            return "";
        } else {
            return sb.substring(3);
        }
    }

    /**
     * Do ad destroy
     */
    public void destroy() {
        // Stops a pending load poll and open-fail timeout, and releases the current adapter if one
        // exists.
        TaskRunner.remove(mOpenFailRunnable);
        if (mHandler != null) {
            // Passing null drops every pending poll message. Clearing the field lets a later load
            // start a new poll.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        if (mInterstitialAdapter != null) {
            // The adapter is dropped, so report methods and callbacks that run afterwards see null
            // and send no source.
            mInterstitialAdapter.destroy();
            mInterstitialAdapter = null;
        }
    }

    private AdStateListener getBaseAdListener() {
        // Created once and reused. Every callback reads the adapter, config and id fields when it
        // fires, not when the listener was built.
        if (mBaseAdListener == null) {
            mBaseAdListener = new AdStateListener() {
                @Override
                public void onAdOpenFailed(String error) {
                    LogHelper.i("UPInterstitialWrapper onAdOpenFail: " + mPlacement);
                    // Cancels the timeout, including when the timeout itself called this. The
                    // caller's listener gets no failure callback here.
                    TaskRunner.remove(mOpenFailRunnable);
                    if (DebugConfig.isDebugEnabled()) {
                        String sourceName = null, requestId = null;
                        if (mInterstitialAdapter != null && mInterstitialAdapter.getConfig() != null) {
                            sourceName = mInterstitialAdapter.getConfig().sourceName;
                            requestId = mInterstitialAdapter.getRequestId();
                        }
                        // The debug label ends with whether a caller listener is set, for example
                        // the open-fail label followed by "true".
                        DebugLogger.logOpen(mPlacement, sourceName, AdConstants.OPEN_FAIL_LABEL + (mUPInterstitialAdListener != null), requestId);
                    }

                    try {
                        HashMap<String, String> data = new HashMap<String, String>();
                        if (mInterstitialAdapter != null && mInterstitialAdapter.getConfig() != null && mInterstitialAdapter.getConfig().sourceName != null) {
                            data.put(AdConstants.KEY_SOURCE, URLEncoder.encode(mInterstitialAdapter.getConfig().sourceName, HttpConstants.ENCODING));
                        }
                        data.put(AdConstants.KEY_PLACEMENT, mPlacement);
                        data.put(AdConstants.KEY_REQUEST_ID, mTempRequestId);
                        data.put(AdConstants.KEY_ERROR, error);
                        EventReporter.getInstance().event(AdConstants.EVENT_OPEN_FAIL)
                                .params(data)
                                .send();
                    } catch (Throwable e) {
                        LogHelper.e(e.getMessage());
                    }
                }

                @Override
                public void onAdOpened() {
                    LogHelper.i("UPInterstitialWrapper onAdOpened: " + mPlacement);
                    // Cancelling the timeout first stops an open that was slower than expected
                    // from also being reported as a failure.
                    TaskRunner.remove(mOpenFailRunnable);
                    // onDisplayed is delivered through a TaskRunner post, not within this
                    // callback.
                    TaskRunner.post(new TaskRunnable(new Runnable() {
                        @Override
                        public void run() {
                            if (mUPInterstitialAdListener != null) {
                                mUPInterstitialAdListener.onDisplayed();
                            }
                        }
                    }));
                    // 日志
                    if (DebugConfig.isDebugEnabled()) {
                        String sourceName = null, requestId = null;
                        if (mInterstitialAdapter != null && mInterstitialAdapter.getConfig() != null) {
                            sourceName = mInterstitialAdapter.getConfig().sourceName;
                            requestId = mInterstitialAdapter.getRequestId();
                        }
                        DebugLogger.logOpen(mPlacement, sourceName, AdConstants.OPEN_LABEL + (mUPInterstitialAdListener != null), requestId);
                    }

                    try {
                        HashMap<String, String> data = new HashMap<String, String>();
                        if (mInterstitialAdapter != null && mInterstitialAdapter.getConfig() != null && mInterstitialAdapter.getConfig().sourceName != null) {
                            data.put(AdConstants.KEY_SOURCE, URLEncoder.encode(mInterstitialAdapter.getConfig().sourceName, HttpConstants.ENCODING));
                        }
                        data.put(AdConstants.KEY_PLACEMENT, mPlacement);
                        data.put(AdConstants.KEY_REQUEST_ID, mTempRequestId);
                        EventReporter.getInstance().event(AdConstants.EVENT_OPENED)
                                .params(data)
                                .send();
                    } catch (Throwable e) {
                        LogHelper.e(e.getMessage());
                    }
                }

                @Override
                public void onAdDismissed() {
                    LogHelper.i("UPInterstitialWrapper onAdClosed: " + mPlacement);
                    TaskRunner.remove(mOpenFailRunnable);

                    try {
                        // Application context, so the dialog and preferences do not depend on the
                        // Activity that may be closing.
                        final Context context = UPAdsSdk.getContext().getApplicationContext();

                        TaskRunner.post(new TaskRunnable(new Runnable() {
                            @Override
                            public void run() {
                                if (mUPInterstitialAdListener != null) {
                                    mUPInterstitialAdListener.onClosed();
                                }
                            }
                        }));

                        if (DebugConfig.isDebugEnabled()) {
                            String sourceName = null, requestId = null;
                            if (mInterstitialAdapter != null && mInterstitialAdapter.getConfig() != null) {
                                sourceName = mInterstitialAdapter.getConfig().sourceName;
                                requestId = mInterstitialAdapter.getRequestId();
                            }
                            DebugLogger.logCloseInfo(mPlacement, sourceName, "InterstitialAd onClosed() is called: " + (mUPInterstitialAdListener != null), requestId);
                        }

                        // 关闭时若今天尚未提示过，弹出去广告提示框
                        if (mContext != null && mConfig != null && mConfig.isShown()) {
                            // Example: a timestamp saved yesterday makes isToday false, so the
                            // dialog opens and today's time is saved. A second close on the same
                            // day finds isToday true and skips it.
                            boolean shouldShow = !DateUtils.isToday(PrefsHelper.getLong(context, KEY_SHOW_AD_REMOVE_MSG_MILLS));
                            if (shouldShow) {
                                // The time is saved before the activity starts, so a start that
                                // throws still counts for the day; the outer catch swallows the
                                // error.
                                PrefsHelper.putLong(context, KEY_SHOW_AD_REMOVE_MSG_MILLS, System.currentTimeMillis());
                                Intent intent = new Intent(context, UPInterstitialDialogActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            }
                        }

                        try {
                            HashMap<String, String> data = new HashMap<String, String>();
                            if (mInterstitialAdapter != null && mInterstitialAdapter.getConfig() != null && mInterstitialAdapter.getConfig().sourceName != null) {
                                data.put(AdConstants.KEY_SOURCE, URLEncoder.encode(mInterstitialAdapter.getConfig().sourceName, HttpConstants.ENCODING));
                            }
                            data.put(AdConstants.KEY_PLACEMENT, mPlacement);
                            data.put(AdConstants.KEY_REQUEST_ID, mTempRequestId);
                            EventReporter.getInstance().event(AdConstants.EVENT_CLOSED)
                                    .params(data)
                                    .send();
                        } catch (Throwable e) {
                        }

                        // Destroyed only after the closed event, because that report reads the
                        // source name from this adapter.
                        if (mInterstitialAdapter != null) {
                            try {
                                mInterstitialAdapter.destroy();
                                mInterstitialAdapter = null;
                            } catch (Throwable e) {
                            }
                        }

                        if (mRequest != null && mContext != null && mContext.get() != null) {
                            // Loads the request again after a close so another ad can be
                            // prepared. mContext.get() is read again when the task runs.
                            TaskRunner.schedule(new Runnable() {
                                @Override
                                public void run() {
                                    // The request is loaded again on every close, even when no
                                    // caller has asked for a new load.
                                    mRequest.load(mContext.get());
                                }
                            }, 0);
                        }
                    } catch (Throwable e) {
                    }
                }

                @Override
                public void onAdClicked() {
                    LogHelper.i("UPInterstitialWrapper onAdClicked: " + mPlacement);
                    // 回调
                    TaskRunner.post(new TaskRunnable(new Runnable() {
                        @Override
                        public void run() {
                            if (mUPInterstitialAdListener != null) {
                                mUPInterstitialAdListener.onClicked();
                            }
                        }
                    }));
                    // Network click reporting runs only while ads are enabled in the config
                    // manager. The caller callback and the event report run either way.
                    if (AdsConfigManager.getInstance().adEnabled) {
                        // 上报联盟点击
                        if (mInterstitialAdapter != null) {
                            // Uses the placement that showAfterCheck stamped on the adapter config
                            // and the id captured at show time.
                            ClickReporter.getInstance().report(mInterstitialAdapter.getConfig().placement, mTempRequestId, mInterstitialAdapter.getConfig().sourceName);
                        }
                    }
                    // 日志
                    if (DebugConfig.isDebugEnabled()) {
                        String sourceName = null, requestId = null;
                        if (mInterstitialAdapter != null && mInterstitialAdapter.getConfig() != null) {
                            sourceName = mInterstitialAdapter.getConfig().sourceName;
                            requestId = mInterstitialAdapter.getRequestId();
                        }
                        DebugLogger.logClickInfo(mPlacement, sourceName, AdConstants.CLICK_LABEL + (mUPInterstitialAdListener != null), requestId);
                    }

                    try {
                        HashMap<String, String> data = new HashMap<String, String>();
                        if (mInterstitialAdapter != null && mInterstitialAdapter.getConfig() != null && mInterstitialAdapter.getConfig().sourceName != null) {
                            data.put(AdConstants.KEY_SOURCE, URLEncoder.encode(mInterstitialAdapter.getConfig().sourceName, HttpConstants.ENCODING));
                        }
                        data.put(AdConstants.KEY_PLACEMENT, mPlacement);
                        data.put(AdConstants.KEY_REQUEST_ID, mTempRequestId);
                        // Click event with the same fields as the open and close events: source,
                        // placement and request id.
                        EventReporter.getInstance().event(AdConstants.EVENT_CLICK)
                                .params(data)
                                .send();
                    } catch (Throwable e) {
                    }
                }

                // Rewards are not forwarded for this ad type.
                @Override
                public void onAdRewarded() {
                }
            };
        }
        // Always the same instance after the first call.
        return mBaseAdListener;
    }
}
