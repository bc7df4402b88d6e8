/*
 * Loads a banner or rectangle ad for one placement and shows the best unit that succeeds inside
 * one shared RelativeLayout. Construction looks up the placement's config and, after a delay set
 * per ad type, posts the load task; if the config is missing, it waits for a config callback and
 * looks it up again. The load task requests every configured unit through an adapter, retries
 * failures after stepped delays, and hands each success to the main thread, where a lower list
 * index replaces the unit being shown. Without network, loading is put off until a network
 * listener reports connectivity.
 */
package com.up.ads.wrapper.banner;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.up.ads.UPAdsSdk;
import com.up.ads.load.config.LoadConfig;
import com.up.ads.adunit.model.AdCallback;
import com.up.ads.adunit.model.AdsConfigManager;
import com.up.ads.adunit.model.BannerAdItem;
import com.up.ads.adunit.model.NetworkListener;
import com.up.ads.strings2.AdConstants;
import com.up.ads.strings.HttpConstants;
import com.up.ads.util.AdUtils;
import com.up.ads.core.util.EventReporter;
import com.up.ads.common.util.TaskRunner;
import com.up.ads.debug.DebugConfig;
import com.up.ads.debug.DebugLogger;
import com.up.ads.adapter.banner.AdapterFactory;
import com.up.ads.adapter.banner.BannerClickListener;
import com.up.ads.adapter.banner.BannerListener;
import com.up.ads.adapter.banner.network.BannerAdapterBase;
import com.up.ads.adnetwork.AdType;
import com.up.ads.adnetwork.AdUnit;
import com.up.ads.task.TaskRunnable;
import com.up.ads.tool.Helper;
import com.up.ads.tool.LogHelper;
import com.up.channel.Util;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

abstract class AbstractBannerAd implements NetworkListener{
    /**
     * Placement config; stays null when the lookup finds nothing, and in that case no load is ever
     * scheduled.
     */
    private BannerAdItem mConfig;
    /**
     * Adapter whose view is currently inside mParentView; addAdView replaces and destroys it, and
     * destroy clears it.
     */
    private BannerAdapterBase mBannerAdapter;
    private UPBannerAdListener mUpBannerAdListener;
    /**
     * Held weakly so the banner does not keep the Activity alive, which means get() can return
     * null once it is collected.
     */
    private WeakReference<Context> mContext;
    /**
     * Container handed to the app; unit views are swapped inside it, so the reference the app
     * holds stays valid.
     */
    private RelativeLayout mParentView;
    /**
     * When true, setBannerVisible leaves the container's visibility alone but still reports the
     * display.
     */
    private boolean isHiden;
    /**
     * List index of the unit being shown; 99 means none is shown yet, so the first unit to load at
     * any index below 99 is shown.
     */
    private int mShownIndex = 99;
    private String mPlacement;
    /**
     * Retry count per unit index; it is reset to 0 when that unit loads.
     */
    private Map<Integer, Integer> mRetryMap = new HashMap<>();
    /**
     * One shared load task. Callers check isRunning before posting so that only one load is
     * scheduled at a time. Errors from the load are swallowed.
     */
    private TaskRunnable mRunnable = new TaskRunnable(new Runnable() {
        @Override
        public void run() {
            try {
                loadBannerList();
            } catch (Throwable throwable) {
            }
        }
    });
    /**
     * Set when a load finds no network; the next available-network callback then reloads.
     */
    private boolean isWaitNetworkAvailable;
    /**
     * Keeps this listener from being registered twice with AdsConfigManager.
     */
    private boolean isAddNetworkListener;
    /**
     * Set by destroy on the main thread; no unit loads afterwards, and one that still arrives is
     * destroyed, not shown.
     */
    private boolean isDestroyed;


    /**
     * The Activity is kept weakly, and config lookup and loading start at once.
     */
    protected AbstractBannerAd(Activity context, String placement) {
        if (context == null) {
            throw new IllegalArgumentException("activity is null");
        }
        mContext = new WeakReference<>(context);
        mPlacement = placement;
        initBannerAd();
    }

    protected AbstractBannerAd(Context context, String placement) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        // A context that is not an Activity is replaced by the SDK's context, so the container and
        // the adapters are built from that.
        if (!(context instanceof Activity)) {
            context = UPAdsSdk.getContext();
        }
        mContext = new WeakReference<>(context);
        mPlacement = placement;
        initBannerAd();
    }

    public abstract AdType getAdType();

    public void setHiden(boolean isHiden) {
        this.isHiden = isHiden;
    }

    private void createBannerConfigListener() {
        // Registered only when the config is missing; when banner config loads later, lookup and
        // loading start again.
        AdsConfigManager.getInstance().addBannerCallback(new AdCallback() {
            @Override
            public void onLoad() {
                initBannerAd();
            }
        });
    }

    private void initBannerAd() {
        try {
            // The lookup key is the ad type, an underscore and the placement. With local config,
            // every instance uses the default placement and mPlacement is overwritten, so later
            // logs and reports carry the default name.
            if (AdsConfigManager.usingLocalConfig) {
                mConfig = AdsConfigManager.getInstance().getBannerConfig(getAdType() + "_" + AdConstants.DEFAULT_PLACEMENT);
                mPlacement = AdConstants.DEFAULT_PLACEMENT;
            } else {
                mConfig = AdsConfigManager.getInstance().getBannerConfig(getAdType() + "_" + mPlacement);
            }
            if (mConfig == null) {
                HashMap<String, String> params = new HashMap<>();
                params.put(AdConstants.KEY_AD_TYPE, getAdType() == AdType.BANNER ? AdConstants.AD_TYPE_BANNER_VALUE : AdConstants.AD_TYPE_RECTANGLE_VALUE);
                params.put(AdConstants.KEY_PLACEMENT, mPlacement);
                EventReporter.getInstance().setEventName(AdConstants.EVENT_CONFIG_MISSING).setParams(params).report();
                LogHelper.cpLogE("横幅广告位" + mPlacement + "没有查询到有效配置，请稍后重试");
                createBannerConfigListener();
                if (DebugConfig.isEnabled()) {
                    DebugLogger.logFailed(mPlacement, null, AdConstants.ERROR_NO_CONFIG, null);
                }
                return;
            }
            // The container may already exist if getBannerView ran first or this is a second,
            // successful lookup.
            if (mParentView == null) {
                mParentView = new RelativeLayout(mContext.get());
            }
            // The first load waits the expiry delay for this ad type; the isRunning check stops a
            // repeated lookup from posting a second load.
            long delay = LoadConfig.getInstance().getExpiry(getAdType());
            if (!mRunnable.isRunning()) {
                TaskRunner.postDelayed(mRunnable, delay);
            }
        } catch (Throwable throwable) {
            // A failure is only logged, so nothing is scheduled until initBannerAd runs again.
            if (DebugConfig.isEnabled()) {
                DebugLogger.logFailed(mPlacement, null, AdConstants.ERROR_INIT_PREFIX + throwable, null);
            }
            LogHelper.cpLogE("横幅广告位" + mPlacement + "初始化发生错误，请稍后重试");
        }
    }

    public void setUpBannerAdListener(UPBannerAdListener listener) {
        mUpBannerAdListener = listener;
    }

    /**
     * Returns the same container on every call; the app adds it to its layout once, and ads appear
     * inside it as they load.
     */
    public View getBannerView() {
        if (mParentView == null) {
            mParentView = new RelativeLayout(mContext.get());
        }

        boolean isUI = Helper.isUIThread();
        // Off the UI thread the container is returned without its visibility being touched.
        if (!isUI) {
            Log.w(UPAdsSdk.TAG, "请在UI线程调用关于banner广告的方法");
            return mParentView;
        }

        try {
            // Without config no unit will ever fill the container, so it is hidden.
            if (mConfig == null) {
                mParentView.setVisibility(View.GONE);
                return mParentView;
            }
        } catch (Throwable throwable) {
        }


        return mParentView;
    }

    @Override
    public void onNetworkChanged(boolean networkAvailable, boolean wifiAvailable) {
        // Acts only when network is available. It reloads if a load was waiting, or on Wi-Fi even
        // if none was, and then unregisters until a later load needs the listener again.
        if (networkAvailable) {
            if (isWaitNetworkAvailable) {
                isWaitNetworkAvailable = false;
                if (!mRunnable.isRunning()) {
                    // Cancelling first drops any pending post, so only one load is queued.
                    TaskRunner.cancel(mRunnable);
                    TaskRunner.postDelayed(mRunnable, 300);
                }

            } else if (wifiAvailable) {
                if (!mRunnable.isRunning()) {
                    TaskRunner.cancel(mRunnable);
                    TaskRunner.postDelayed(mRunnable, 300);
                }
            }
            isAddNetworkListener = false;
            AdsConfigManager.getInstance().removeNetworkListener(this);
        }
    }

    /**
     * Runs on the task runner and requests every unit without waiting for the others; the priority
     * rule in addAdView decides which one is shown.
     */
    private void loadBannerList() {
        if (!Util.isNetworkAvailable(UPAdsSdk.getContext())) {
            isWaitNetworkAvailable = true;
            if (!isAddNetworkListener) {
                isAddNetworkListener = true;
                AdsConfigManager.getInstance().addNetworkListener(this);
            }
            return;
        }

        final String netType = AdUtils.getNetworkType(UPAdsSdk.getContext());
        // Once the config reports loaded and a network exists, nothing is requested; the listener
        // is registered so that a network change can trigger a reload.
        if (mConfig.isLoaded() && !netType.equals(AdConstants.NETWORK_NONE)) {
            if (!isAddNetworkListener) {
                isAddNetworkListener = true;
                AdsConfigManager.getInstance().addNetworkListener(this);
            }
            return;
        }
        ArrayList<AdUnit> adUnits = mConfig.getAdUnits();

        // The loop index is the priority, so index 0 beats every other unit.
        for (int i = 0; i < adUnits.size(); i++) {
            final AdUnit adUnit = adUnits.get(i);
            final int index = i;
            final BannerAdapterBase adapter = AdapterFactory.createAdapter(mContext.get(), adUnit.networkName);
            // A network name the factory does not know skips that unit, and its index stays
            // unused.
            if (adapter == null) {
                LogHelper.e("BannerFactory return null with: " + adUnit.networkName, null);
                continue;
            }
            adapter.setConfig(adUnit);
            adapter.setAdSize(getAdType());
            // A click is forwarded to the app listener on the main thread and reported as a click
            // event.
            adapter.setClickListener(new BannerClickListener() {
                @Override
                public void onClicked() {
                    try {
                        LogHelper.i("BannerAd: " + mPlacement + " onClicked " + adapter.getConfig().networkName);
                        Helper.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mUpBannerAdListener != null) {
                                    mUpBannerAdListener.onClicked();
                                }
                            }
                        });

                        if (DebugConfig.isEnabled()) {
                            AdUnit config = adapter.getConfig();
                            DebugLogger.logClicked(mPlacement, config.adUnitId, AdConstants.CLICK_LISTENER_STATE + (mUpBannerAdListener != null), null);
                        }

                        final HashMap<String, String> map = new HashMap<>();
                        if (adapter != null && adapter.getConfig() != null && adapter.getConfig().adUnitId != null) {
                            // URL-encoded with the HTTP charset; an encoding failure falls into
                            // the catch, and the report is dropped.
                            map.put(AdConstants.KEY_UNIT_ID, URLEncoder.encode(adapter.getConfig().adUnitId, HttpConstants.CHARSET));
                        }
                        map.put(AdConstants.KEY_PLACEMENT, mPlacement);
                        EventReporter.getInstance().setEventName(AdConstants.EVENT_CLICK).setParams(map).report();
                    } catch (Throwable throwable) {
                    }
                }
            });
            loadBanner(index, adapter);
        }
    }

    private void loadBanner(final int index, final BannerAdapterBase adapter) {
        // Destroyed or already-loading adapters, or those of a destroyed banner, are not requested
        // again. This also stops a retry from overlapping a load still in flight.
        if (isDestroyed || adapter.isDestroyed() || adapter.isLoading()) {
            return;
        }
        TaskRunner.post(new Runnable() {
            @Override
            public void run() {
                final BannerListener listener = new BannerListener() {
                    @Override
                    public void onLoaded() {
                        try {
                            if (DebugConfig.isEnabled()) {
                                AdUnit config = adapter.getConfig();
                                DebugLogger.logLoaded(mPlacement, config.adUnitId, AdConstants.EVENT_LOADED, null);
                            }
                            LogHelper.i("BannerAd: " + mPlacement + ": onLoaded " + adapter.getConfig().networkName);
                            // Resets the retry budget, so a later failure of this unit gets the
                            // full count again.
                            mRetryMap.put(index, 0);

                            // View changes are made only on the main thread.
                            Helper.runOnMainThread(new TaskRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    addAdView(index, adapter);
                                }
                            }));
                        } catch (Throwable throwable) {
                        }
                    }

                    @Override
                    public void onFailed(String errorMsg) {
                        try {
                            if (DebugConfig.isEnabled()) {
                                AdUnit config = adapter.getConfig();
                                DebugLogger.logFailed(mPlacement, config.adUnitId, AdConstants.ERROR_LOAD_PREFIX + errorMsg, null);
                            }
                            retryLoad(index, adapter);
                        } catch (Throwable throwable) {

                        }
                    }
                };
                try {
                    adapter.loadAd(listener);
                    if (DebugConfig.isEnabled()) {
                        AdUnit config = adapter.getConfig();
                        DebugLogger.logRequested(mPlacement, config.adUnitId, AdConstants.EVENT_REQUEST, null);
                    }
                } catch (Throwable throwable) {
                    // A synchronous throw counts as a load failure; loading state is cleared first
                    // so that the retried loadBanner passes its isLoading check.
                    adapter.stopLoading();
                    listener.onFailed(throwable.getMessage());
                    if (DebugConfig.isEnabled()) {
                        AdUnit config = adapter.getConfig();
                        DebugLogger.logFailed(mPlacement, config.adUnitId, AdConstants.ERROR_REQUEST_PREFIX + throwable, null);
                    }
                }
            }
        });
    }


    /**
     * Swaps in a newly loaded unit only if it outranks the shown one. The replaced adapter is
     * destroyed, and so is a newly loaded unit that is not shown.
     */
    private void addAdView(int index, BannerAdapterBase adapter) {
        try {
            // A lower index means a higher priority; only replace the shown ad with a higher-priority one
            if (mParentView != null && index < mShownIndex && !isDestroyed) {
                mParentView.removeAllViews();
                if (mBannerAdapter != null) {
                    mBannerAdapter.destroy();
                }
                mShownIndex = index;
                mBannerAdapter = adapter;
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                mParentView.addView(adapter.getView(), layoutParams);
                long time = System.currentTimeMillis();
                // The display delay is counted from SDK init. Example: with a 5000 ms delay and
                // init 2000 ms ago, the container stays GONE and is shown after the remaining
                // 3000 ms, if this unit is still the one shown then.
                if (time - UPAdsSdk.getInitTimestamp() >= mConfig.getAdPlacement().getIntervalMillis()) {
                    setBannerVisible(adapter);
                } else {
                    Log.i(LogHelper.TAG, "BannerAd: " + mPlacement + ": 没达到显示条件，延迟设置视图可见");
                    mParentView.setVisibility(View.GONE);
                    Helper.runOnMainThread(new TaskRunnable(new Runnable() {
                        @Override
                        public void run() {
                            // A newer unit may have replaced this one during the wait; if so, that
                            // unit handles its own visibility.
                            if (adapter == mBannerAdapter) {
                                setBannerVisible(adapter);
                            }
                        }
                    }), mConfig.getAdPlacement().getIntervalMillis() - (time - UPAdsSdk.getInitTimestamp()));
                }
            } else if (adapter != mBannerAdapter) {
                adapter.destroy();
            }
        } catch (Throwable throwable) {
        }
    }

    /**
     * Makes the container visible unless it is hidden, then notifies the app listener and reports
     * a display event with the encoded unit ID.
     */
    private void setBannerVisible(BannerAdapterBase adapter) {
        LogHelper.i("BannerAd: " + mPlacement + ": 可以显示，设置视图可见");
        if (!isHiden) {
            mParentView.setVisibility(View.VISIBLE);
        }
        if (mUpBannerAdListener != null) {
            mUpBannerAdListener.onDisplayed();
        }

        if (DebugConfig.isEnabled()) {
            AdUnit config = adapter.getConfig();
            DebugLogger.logDisplayed(mPlacement, config.adUnitId, AdConstants.EVENT_DISPLAYED, null);
        }
        try {
            final HashMap<String, String> map = new HashMap<>();
            if (adapter != null && adapter.getConfig() != null && adapter.getConfig().adUnitId != null) {
                map.put(AdConstants.KEY_UNIT_ID, URLEncoder.encode(adapter.getConfig().adUnitId, HttpConstants.CHARSET));
            }
            map.put(AdConstants.KEY_PLACEMENT, mPlacement);
            EventReporter.getInstance().setEventName(AdConstants.REPORT_DISPLAY).setParams(map).report();
        } catch (Throwable throwable) {
        }
    }

    private void retryLoad(final int index, final BannerAdapterBase adapter) {
        int maxRetry = LoadConfig.getInstance().getRetryCount();
        int retryCount = mRetryMap.get(index) != null ? mRetryMap.get(index) : 0;
        // Example: with a retry count of 3, failures one to three wait getTimeoutStep(0), (1) and
        // (2) before reloading; a fourth failure stops retries until a success resets the count.
        if (retryCount >= maxRetry) {
            return;
        }
        long delay = LoadConfig.getInstance().getTimeoutStep(retryCount);
        mRetryMap.put(index, ++retryCount);
        // The delay runs on a work thread, and loadBanner then posts the request to the task
        // runner again.
        Helper.runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                loadBanner(index, adapter);
            }
        }, delay);
    }

    /**
     * Releases the adapter currently shown, on the main thread where units are shown. Units that
     * load later are destroyed as they arrive. The container and the listener are kept.
     */
    public void destroy() {
        Helper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                isDestroyed = true;
                if (mBannerAdapter != null) {
                    mBannerAdapter.destroy();
                    mBannerAdapter = null;
                }
            }
        });
    }
}
