/*
 * Static entry point of the ads SDK: it keeps the current Activity and the application context,
 * decides whether the device counts as foreign or domestic, and then runs one-time startup. init
 * with a zone either stores a chosen zone or, for Auto, reuses a cached result, probes
 * reachability at once, or waits for connectivity and then probes. Each path reaches initSdk once
 * a zone is known, and initSdk stamps sInitTimestamp so later calls skip the startup work. The
 * privacy status, COPPA age data and AB-test switch live in shared preferences, and several public
 * methods return early until init has set sContext.
 */
package com.up.ads;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.util.Log;

import com.up.ads.strings2.AdConstants;
import com.up.ads.adunit.model.AdsConfigManager;
import com.up.ads.strings.HttpConstants;
import com.up.ads.core.util.EventReporter;
import com.up.ads.core.util.PrefsHelper;
import com.up.ads.common.util.TaskRunner;
import com.up.ads.util.AdSdkChecker;
import com.up.ads.util.AdUtils;
import com.up.ads.config.AdsConfigClient;
import com.up.ads.config.AdsConfigFactory;
import com.up.ads.config.ConsentHelper;
import com.up.ads.config.callback.AuctionCallback;
import com.up.ads.task.TaskRunnable;
import com.up.ads.debug.DebugConfig;
import com.up.ads.debug.DebugLogger;
import com.up.ads.init.AdsInitializer;
import com.up.ads.tool.AccessPrivacyInfoManager;
import com.up.ads.tool.AccessPrivacyInfoManager.UPAccessPrivacyInfoStatusEnum;
import com.up.ads.tool.Helper;
import com.up.ads.tool.LogHelper;
import com.up.ads.unity.BaseProxy;
import com.up.ads.wrapper.activity.UPAccessPrivacyInfoNotifyActivity;
import com.up.channel.UpAnalysis;
import com.up.channel.Util;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * UPAdsSdk广告SDK管理类
 */
public class UPAdsSdk {
    public static String TAG = "AdsSdk_3009.1";
    private static String sManifestPackageName;
    /**
     * Held weakly so the SDK does not keep a finished Activity alive; getContext falls back to
     * sContext once it is cleared or collected.
     */
    private static WeakReference<Activity> mActivity;
    private static Context sContext;
    private static boolean sIsCpLogable = false;
    /**
     * Preference key caching the zone decision, so an Auto init after the first one skips the
     * network probe.
     */
    private static final String KEY_ADS_GLOBAL_ZONE_FOREIGN = "KEY_ADS_GLOBAL_ZONE_FOREIGN".toLowerCase();
    public static final String KEY_ADS_ABTEST_DISENALBE = "KEY_ADS_ABTEST_DISENALBE".toLowerCase();

    /**
     * Stays true until initSdk overwrites it with the zone that was passed in or detected.
     */
    public static boolean sIsIpForeign = true;

    /**
     * 返回是否开启debugger模式
     */
    public static boolean isDebuggable() {
        return sIsCpLogable;
    }

    /**
     * 优先返回当前Activity，否则返回ApplicationContext
     */
    public static Context getContext() {
        // Prefers the live Activity, then the application context; returns null if neither init
        // nor setActivity has run.
        if (mActivity != null && mActivity.get() != null)
            return mActivity.get();
        return sContext;
    }

    /**
     * 获取openId
     *
     * @param context 上下文
     * @return String    返回类型
     */
    public static String getOpenId(Context context) {
        return UpAnalysis.getOpenId(context);
    }

    /**
     * Zero until initSdk finishes its guard, so it serves both as the "already initialised" flag
     * and as the start time.
     */
    protected static long sInitTimestamp;

    public static boolean sInitWithActivity = false;

    protected static void setActivity(Activity activity) {
        if (activity != null) {
            // Drops the previous reference before replacing it, then rebuilds the config cache
            // against the new Activity.
            if (mActivity != null) {
                mActivity.clear();
            }
            mActivity = new WeakReference<Activity>(activity);
            AdsConfigManager.getInstance().initConfigCache(activity);
        }
    }


    /**
     * 广告SDK初始化调用
     */
    public static void init(Context context, UPAdsGlobalZone globalZone) {
        LogHelper.setTAG(TAG);
        // Only an Activity context is kept as mActivity; any other context still initialises, but
        // only with a warning.
        if (context instanceof Activity) {
            mActivity = new WeakReference<Activity>((Activity) context);
            sInitWithActivity = true;
        } else {
            Log.w(TAG, "Please init with activity ", null);
        }
        sContext = context.getApplicationContext();
        AdsConfigManager.getInstance().initConfigCache(context);
        // Auto defers to the one-argument init; Foreign and Domestic persist the choice first, so
        // a later Auto init reuses it without a probe.
        if (globalZone == UPAdsGlobalZone.UPAdsGlobalZoneAuto)
            init(context);
        if (globalZone == UPAdsGlobalZone.UPAdsGlobalZoneForeign) {
            PrefsHelper.putBoolean(context, KEY_ADS_GLOBAL_ZONE_FOREIGN, true);
            initSdk(context, true);
        }
        if (globalZone == UPAdsGlobalZone.UPAdsGlobalZoneDomestic) {
            PrefsHelper.putBoolean(context, KEY_ADS_GLOBAL_ZONE_FOREIGN, false);
            initSdk(context, false);
        }
    }

    /**
     * 广告SDK初始化调用
     */
    public static void init(Context context) {
        LogHelper.setTAG(TAG);
        sContext = context.getApplicationContext();
        // A stored zone wins over a new probe; the key is written by explicit zone inits and by
        // both probe callbacks.
        if (PrefsHelper.contains(context, KEY_ADS_GLOBAL_ZONE_FOREIGN)) {// 缓存中已有服务器检测结果
            initSdk(context, PrefsHelper.getBoolean(context, KEY_ADS_GLOBAL_ZONE_FOREIGN));
        } else {
            if (Util.isNetworkAvailable(context)) {// 网络可用，继续检测ip
                checkIpLocation(context);
            } else {// 注册监听网络状态的广播，待网络状态变化后，开始ip检测，初始化
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                // Each connectivity broadcast with a usable network starts a probe; extra probes
                // are harmless because checkIpLocation rereads the cached zone and initSdk returns
                // early once stamped.
                mReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        String action = intent.getAction();
                        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                            if (Util.isNetworkAvailable(getContext())) {// 网络已连接，开始ip检测
                                checkIpLocation(context);
                            }
                        }
                    }
                };
                // The receiver is registered on the application context so it outlives any
                // Activity, and unregisterNetworkReceiver uses the same context.
                getContext().getApplicationContext().registerReceiver(mReceiver, intentFilter);
            }
        }
    }

    private static BroadcastReceiver mReceiver = null;

    private static void unregisterNetworkReceiver() {
        if (mReceiver != null) {
            try {
                // Failures are swallowed because the receiver may already be unregistered, and
                // mReceiver is cleared either way so a second call does nothing.
                getContext().getApplicationContext().unregisterReceiver(mReceiver);
            } catch (Throwable t) {
            }
            mReceiver = null;
        }
    }

    private static void checkIpLocation(Context context) {
        // Rechecked here because a broadcast can arrive after an earlier probe has already stored
        // the zone.
        if (PrefsHelper.contains(context, KEY_ADS_GLOBAL_ZONE_FOREIGN))
            initSdk(context, PrefsHelper.getBoolean(context, KEY_ADS_GLOBAL_ZONE_FOREIGN));
        else
            AdsConfigClient.checkUrlsReachable(new AuctionCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean aBoolean) {
                    PrefsHelper.putBoolean(context, KEY_ADS_GLOBAL_ZONE_FOREIGN, aBoolean);
                    unregisterNetworkReceiver();// 已收到服务器返回的检测结果，取消注册监听网络状态的广播
                    initSdk(context, aBoolean);
                }

                @Override
                public void onFailed(Exception e) {//ip检测失败时默认为海外用户
                    PrefsHelper.putBoolean(context, KEY_ADS_GLOBAL_ZONE_FOREIGN, true);
                    unregisterNetworkReceiver();// 已收到服务器返回的检测结果，取消注册监听网络状态的广播
                    initSdk(context, true);
                }
            });
    }

    private static void initSdk(Context context, boolean isIpForeign) {
        // Set before the guard, so a repeated call still updates the zone flag even though the
        // rest of startup is skipped.
        sIsIpForeign = isIpForeign;

        if (sInitTimestamp > 0) {
            LogHelper.cpLogI("UPAdsSdk已经进行过初始化");
            return;
        }

        LogHelper.cpLogI("UPAdsSdk init is called");

        if (!AdSdkChecker.isAdMobNewReady()) {
            Log.w(TAG, "请使用 17.2.0 以上版本的 Admob 组件");
            Log.w(TAG, "Use Admob in versions 17.2.0 or above");
            Log.w(TAG, "请使用 17.2.0 以上版本的 Admob 组件");
            Log.w(TAG, "Use Admob in versions 17.2.0 or above");
        }

        // The base SDK is set up before the reporter parameters below are set.
        UpBaseSdk.init(context, isIpForeign);

        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                if (!AdConstants.isStringTableValid()) {
                    LogHelper.i("AdsStrTable exist empty string.....");
                }
            }
        });
        EventReporter.setParam(HttpConstants.KEY_SDK_VERSION, HttpConstants.SDK_VERSION_VALUE);
        EventReporter.setParam("__sub_ver", BuildConfig.VERSION_NAME);
        EventReporter.setEnvParam("__env", "1");
        // Initialize.
        sInitTimestamp = System.currentTimeMillis();
        AdsConfigManager.getInstance().startAdTasks();

        AdsConfigManager.getInstance().loadConfig();

        AdsInitializer.start();

        // Without startOnInit or pendingLoad, init loads nothing: the ads load once a config is
        // parsed, or with load_on_startup 1 once loadUpAdsByManual is called.
        if (AdsConfigManager.getInstance().startOnInit || AdsConfigManager.getInstance().pendingLoad) {
            AdsConfigManager.getInstance().loadAllAds();
        }
        // Calls the private overload directly, which skips the public empty-account check and
        // fetches with an empty account and default values; it does nothing when the AB-test
        // disable flag is stored.
        initAbtConfigJson(sContext, "", false, 0, "", "", -1, null);
    }


    public interface UPEuropeanUnionUserCheckCallBack {
        void isEuropeanUnionUser(boolean isEuropeanUnionUser);
    }

    /**
     * 判断用户是否是欧盟用户
     */
    public static void isEuropeanUnionUser(Context context, UPEuropeanUnionUserCheckCallBack callBack) {
        ConsentHelper.checkEuropeanUnionUser(context, callBack);
    }

    /**
     * 初始化广告SDK接入条款状态
     */
    public static void initAccessPrivacyInfoStatus(Context context) {
        ConsentHelper.applyServerConfig(context);
    }

    public interface UPAccessPrivacyInfoStatusCallBack {
        void onAccessPrivacyInfoAccepted();

        void onAccessPrivacyInfoDefined();
    }

    /**
     * 通知当前广告SDK接入条款条款状态
     */
    public static void notifyAccessPrivacyInfoStatus(Context context, UPAccessPrivacyInfoStatusCallBack callback) {
        // The status is stored as an enum ordinal; a value matching none of the three branches
        // leads to no callback and no screen.
        int status = PrefsHelper.getInt(context, HttpConstants.KEY_PRIVACY_STATUS);
        if (status == UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusAccepted.ordinal()) {
            if (callback != null)
                callback.onAccessPrivacyInfoAccepted();
        } else if (status == UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusDefined.ordinal()) {
            if (callback != null)
                callback.onAccessPrivacyInfoDefined();
        } else if (status == UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusUnkown.ordinal()) {
            // The wrapper persists the user's choice through updateAccessPrivacyInfoStatus before
            // forwarding it, so the stored status is current when the caller hears about it.
            UPAccessPrivacyInfoNotifyActivity.setPrivacyInfoCallback(new UPAccessPrivacyInfoStatusCallBack() {
                @Override
                public void onAccessPrivacyInfoAccepted() {
                    updateAccessPrivacyInfoStatus(context, UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusAccepted);
                    if (callback != null)
                        callback.onAccessPrivacyInfoAccepted();
                }

                @Override
                public void onAccessPrivacyInfoDefined() {
                    updateAccessPrivacyInfoStatus(context, UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusDefined);
                    if (callback != null)
                        callback.onAccessPrivacyInfoDefined();
                }
            });

            Intent intent = new Intent(context, UPAccessPrivacyInfoNotifyActivity.class);
            // Needed because the context may not be an Activity, and starting an Activity from
            // another context requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * 更新用户GDPR选择状态
     */
    public static void updateAccessPrivacyInfoStatus(Context context, UPAccessPrivacyInfoStatusEnum gdprStatus) {
        int oldStatus = PrefsHelper.getInt(context, HttpConstants.KEY_PRIVACY_STATUS);
        PrefsHelper.putInt(context, HttpConstants.KEY_PRIVACY_STATUS, gdprStatus.ordinal());

        // Runs on every call with Defined, even if that status was already stored, clearing queued
        // events and turning off analytics.
        if (gdprStatus == UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusDefined) {
            EventReporter.clear();
            UpAnalysis.disableAccessPrivacyInformation();
        }

        // Only a real change is reported, and the report is posted to TaskRunner instead of
        // running on the caller's thread.
        if (oldStatus != gdprStatus.ordinal()) {
            // A change is reported before and after init; before init the base SDK is set up
            // first so that the report has its session parameters.
            if (sInitTimestamp <= 0) {
                AccessPrivacyInfoManager.init(context);
            }
            TaskRunner.post(new Runnable() {
                @Override
                public void run() {
                    ConsentHelper.reportStatusIfChanged(context, gdprStatus.ordinal());
                }
            });
        }

    }

    /**
     * 获取当前GDPR选择状态
     */
    public static UPAccessPrivacyInfoStatusEnum getAccessPrivacyInfoStatus(Context context) {
        // Maps the stored ordinal back to the enum through the enum's own valueOf(int).
        return UPAccessPrivacyInfoStatusEnum.valueOf(PrefsHelper.getInt(context, HttpConstants.KEY_PRIVACY_STATUS));
    }


    /**
     * Public path for the AB-test fetch; it needs a finished init and a non-empty account id, then
     * delegates to the private overload.
     */
    public static void initAbtConfigJson(String gameAccountId, boolean isMultiDexAppFlag, int multiVersion, String isScoreAdUsedKey, String isScoreAdUsedValue, int weight, String[] levelTagsJson) {
        if (sContext == null) {
            Log.w(TAG, "adsdk 还未初始化, 请先进行初始化");
            if (DebugConfig.isEnabled()) {
                DebugLogger.log("AD SDK is not inited.");
            }
            return;
        }
        // 游戏账号Id不能为空
        if (TextUtils.isEmpty(gameAccountId)) {
            LogHelper.cpLogE("gameAccountId 请传入用户Id，不能为空");
            if (DebugConfig.isEnabled()) {
                DebugLogger.log("gameAccountId is null or empty.");
            }
            return;
        }
        initAbtConfigJson(sContext, gameAccountId, isMultiDexAppFlag, multiVersion, isScoreAdUsedKey, isScoreAdUsedValue, weight, levelTagsJson);
    }

    private static void initAbtConfigJson(Context context, String gameAccountId, boolean isMultiDexAppFlag, int multiVersion, String isScoreAdUsedKey, String isScoreAdUsedValue, int weight, String[] levelTagsJson) {
        // A stored disable flag stops every fetch, including the empty-account one made at
        // startup.
        if (PrefsHelper.getBoolean(context, KEY_ADS_ABTEST_DISENALBE)) {
            if (DebugConfig.isEnabled()) {
                DebugLogger.log("ABTest is disable now.");
            }
            return;
        }
        AdsConfigFactory.forKey(gameAccountId).fetch(context, gameAccountId, isMultiDexAppFlag, multiVersion, isScoreAdUsedKey, isScoreAdUsedValue, weight, levelTagsJson);
    }


    public static JSONObject getAbtConfig(String placementId) {
        if (sContext == null) {
            Log.w(TAG, "adsdk 还未初始化, 请先进行初始化");
            if (DebugConfig.isEnabled()) {
                DebugLogger.logPlacement("AD SDK is not inited.", placementId);
            }
            return null;
        }
        if (TextUtils.isEmpty(placementId)) {
            if (DebugConfig.isEnabled()) {
                DebugLogger.logPlacement("placementId is null or empty.", placementId);
            }
            LogHelper.cpLogE("getAbtConfig 请传入正确的广告位，不能为空");
            return null;
        }

        // Checks run in order: not initialised, empty placement, AB test disabled; each returns
        // null, so callers cannot tell these cases apart from a missing config.
        if (PrefsHelper.getBoolean(getContext().getApplicationContext(), KEY_ADS_ABTEST_DISENALBE)) {
            if (DebugConfig.isEnabled()) {
                DebugLogger.logPlacement("ABTest is disable now.", placementId);
            }
            return null;
        }

        // Reads through the fixed key "forcp" whatever account was used to fetch.
        JSONObject object = AdsConfigFactory.forKey("forcp").getConfig(sContext, placementId);// 获取abtest
        if (object != null) {
            LogHelper.cpLogI("placementId: " + placementId + " and config: " + object.toString());
        }
        if (DebugConfig.isEnabled()) {
            DebugLogger.logConfig("placementId:" + placementId + ", config:" + (object == null ? "" : object.toString()), placementId);
        }
        return object;
    }

    /**
     * 获取abtConfig, 若未初始化, 返回null
     *
     * @return json abtconfig or null
     */
    public static String getAbtConfigString(String placementId) {
        JSONObject jsonObject = getAbtConfig(placementId);
        return (jsonObject == null) ? null : jsonObject.toString();
    }

    public static boolean isInited() {
        return sInitTimestamp > 0;
    }

    public static boolean isLogOpened() {
        return AdsConfigManager.getInstance().isDebugEnabled();
    }

    public static void setDebuggable(boolean debuggable) {
        sIsCpLogable = debuggable;
        UpBaseSdk.setDebuggable(debuggable);
    }


    public enum UPAdsGlobalZone {
        UPAdsGlobalZoneForeign,
        UPAdsGlobalZoneDomestic,
        UPAdsGlobalZoneAuto//自动判别
    }


    /**
     * 设置玩家的生日，用于判断玩家年龄，使用COPPA进行广告
     *
     * @param yyyy 年份，如1970
     * @param mm   月份，1-12，如果输入12，也就相当于1970.12
     */
    public static void setBirthday(int yyyy, int mm) {
        if (sContext == null) {
            Log.w(TAG, "adsdk 还未初始化, 请先进行初始化");
            return;
        }

        if (yyyy <= 1900) {
            Log.w(TAG, "年份不正确，请输入大于1900的数值");
            return;
        }

        if (mm < 1 || mm > 12) {
            Log.w(TAG, "月份不正确，请输入[1-12]的数值");
            return;
        }

        // The deprecated Date constructor takes years since 1900 and a zero-based month, so
        // setBirthday(2010, 3) gives new Date(110, 2, 1), which is 1 March 2010.
        Date birthday = new Date((yyyy - 1900), mm - 1, 1);

        Date currentDate = new Date();
        if (birthday.after(currentDate)) {
            Log.w(TAG, "输入日期大于现在，请重新输入");
            return;
        }

        try {
            PrefsHelper.putInt(sContext, AdConstants.BIRTH_YEAR, yyyy);
            PrefsHelper.putInt(sContext, AdConstants.BIRTH_MONTH, mm);

            // A result of 0 leaves the stored age unchanged but still reaches setIsChild below,
            // where 0 months counts as a child.
            int months = AdUtils.monthsBetween(birthday);
            if (months != 0) {
                int oldMonths = PrefsHelper.getInt(sContext, AdConstants.AGE_MONTHS);
                if (months != oldMonths) {
                    PrefsHelper.putInt(sContext, AdConstants.AGE_MONTHS, months);
                }
            }

            // Under 157 months counts as a child: a birthday 156 months back, exactly 13 years,
            // gives true, and 157 months gives false.
            setIsChild(months < (13 * 12 + 1));
        } catch (Throwable ignored) {
        }
    }

    /**
     * 手动设置玩家是否成年，使用COPPA进行广告
     */
    public static void setIsChild(boolean isChild) {
        if (sContext == null) {
            Log.w(TAG, "adsdk 还未初始化, 请先进行初始化");
            return;
        }

        LogHelper.i("COPPA setIsChild input is " + isChild);

        if (isChild && AdsConfigManager.getInstance().openCoppa) {
            Log.i(TAG, "User is child, we will comply with the COPPA");
        }

        try {
            boolean isChildInPrefs = PrefsHelper.getBoolean(sContext, AdConstants.IS_CHILD);
            boolean isChildFlagSet = PrefsHelper.getBoolean(sContext, AdConstants.CHILD_FLAG_SET);

            // Returns only when the same value is stored and an earlier report has set
            // CHILD_FLAG_SET; until then each call stores the value and schedules another report.
            if (isChildFlagSet && isChildInPrefs == isChild) {
                return;
            }

            PrefsHelper.putBoolean(sContext, AdConstants.IS_CHILD, isChild);

            // Reports after a 2000 ms delay on a work thread, reading birth year and month from
            // preferences at that time, so a later setBirthday can change what is sent.
            Helper.runOnWorkThread(new TaskRunnable(new Runnable() {
                @Override
                public void run() {
                    HashMap<String, String> param = new HashMap<>();
                    param.put(AdConstants.KEY_BIRTH_YEAR, PrefsHelper.getInt(sContext, AdConstants.BIRTH_YEAR) + "");
                    param.put(AdConstants.KEY_BIRTH_MONTH, PrefsHelper.getInt(sContext, AdConstants.BIRTH_MONTH) + "");
                    param.put(AdConstants.KEY_IS_CHILD, isChild ? "1" : "0");

                    EventReporter.getInstance()
                            .event(AdConstants.EVENT_COPPA)
                            .withParams(param)
                            .report();

                    // Set only after the report call, so a call that comes before the delayed task
                    // runs schedules another report.
                    PrefsHelper.putBoolean(sContext, AdConstants.CHILD_FLAG_SET, true);
                }
            }), 2 * 1000);
        } catch (Throwable ignored) {
        }
    }

    /**
     * 获取玩家的年龄
     */
    public static int getAge() {
        // Whole years from the stored month count, for example 150 months gives 12; a child with
        // no stored age is reported as 12.
        int ages = PrefsHelper.getInt(sContext, AdConstants.AGE_MONTHS);
        ages /= 12;
        if (isChild() && ages == 0) {
            ages = 12;
        }
        LogHelper.d("COPPA getAge return " + ages);
        return ages;
    }

    /**
     * 根据ConfigCache值，以及玩家年龄值，判断是否需要使用COPPA进行广告
     */
    public static boolean isChild() {
        // Before init this answers true, so callers treat an unknown user as a child.
        if (sContext == null) {
            Log.w(TAG, "adsdk 还未初始化, 请先进行初始化");
            return true;
        }

        // With COPPA off in config the stored flag is ignored and the answer is always false.
        if (!AdsConfigManager.getInstance().openCoppa) {
            LogHelper.d("COPPA openCoppa is false, isChild return false");
            return false;
        }

        boolean isChild = PrefsHelper.getBoolean(sContext, AdConstants.IS_CHILD);

        LogHelper.d("COPPA isChild return " + isChild);

        return isChild;
    }


    public static String getManifestPackageName() {
        return sManifestPackageName;
    }

    public static void setManifestPackageName(String manifestPackageName) {
        sManifestPackageName = manifestPackageName;
    }

    public static long getInitTimestamp() {
        return sInitTimestamp;
    }

    public static void setCustomerId(String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }

        UpAnalysis.setCustomerId(id);
    }

    public static void onApplicationResume() {
        // Focus changes are forwarded only after initSdk has stamped sInitTimestamp; earlier calls
        // are dropped.
        if (isInited()) {
            BaseProxy.onApplicationFocus(true);
        }
    }

    public static void onApplicationPause() {
        if (isInited()) {
            BaseProxy.onApplicationFocus(false);
        }
    }

    public static void loadUpAdsByManual() {
        // Lets the app start ad loading itself when config does not load ads on startup.
        AdsConfigManager.getInstance().tryLoadAds();
    }
}
