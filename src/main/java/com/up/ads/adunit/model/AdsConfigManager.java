/*
 * Loads, parses and refreshes the SDK's ad configuration, and holds the parsed banner,
 * interstitial and reward-video settings for each placement. loadConfig first parses an encoded
 * config stored in a local file. It then either fetches the full config from the server, when none
 * is stored or the last fetch is more than a day old, or it fetches only a key and refetches the
 * full config if that key differs from the stored strategy. Both request paths retry after 1, 4
 * and 16 seconds, park themselves in pending flags while offline, and are resumed by a
 * connectivity receiver that also notifies registered listeners. parseConfig writes global
 * settings into LoadConfig, rebuilds the placement maps, runs queued callbacks and notifies
 * AdLoadManager. loadAllAds then asks each interstitial and reward adapter to load.
 */
package com.up.ads.adunit.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.text.TextUtils;

import com.sm.up.decode.UpDecode;
import com.up.ads.UPAdsSdk;
import com.up.ads.UpBaseSdk;
import com.up.ads.adnetwork.AdType;
import com.up.ads.adnetwork.AdUnit;
import com.up.ads.adnetwork.InnerAdInfo;
import com.up.ads.strings.HttpConstants;
import com.up.ads.util.AdUtils;
import com.up.ads.core.util.EventReporter;
import com.up.ads.core.util.PrefsHelper;
import com.up.ads.common.util.TaskRunner;
import com.up.ads.config.AdsConfigClient;
import com.up.ads.config.ConsentHelper;
import com.up.ads.config.callback.AuctionCallback;
import com.up.ads.debug.DebugConfig;
import com.up.ads.debug.DebugLogger;
import com.up.ads.load.adapter.AdapterRegistry;
import com.up.ads.load.cache.ConfigCache;
import com.up.ads.load.check.AdPlacement;
import com.up.ads.load.config.LoadConfig;
import com.up.ads.load.manager.AdLoadManager;
import com.up.ads.remote.NetUrlHandler;
import com.up.ads.strings2.AdConstants;
import com.up.ads.tool.AccessPrivacyInfoManager;
import com.up.ads.tool.LogHelper;
import com.up.ads.tool.utils.StringUtils;
import com.up.ads.wrapper.icon.IconAd;
import com.up.channel.UpAnalysis;
import com.up.channel.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 管理器，用于管理广告配置
 */
public class AdsConfigManager {

	private static AdsConfigManager instance;
	/**
	 * True once config text has been taken for parsing, from the stored file or the server; while
	 * it is false, the first server failure falls back to the built-in config.
	 */
	private static boolean      configLoaded;
	/**
	 * Set just before the built-in config is parsed; the placement parsers then replace every
	 * placement name with LOCAL_PLACEMENT.
	 */
	public static  boolean      usingLocalConfig;
    /**
     * Set when a full server fetch was wanted while offline; the connectivity receiver runs the
     * fetch once the network is back.
     */
    private static boolean      serverRequestPending;
    /**
     * Set when a key check was wanted while offline; the receiver runs it on reconnection unless a
     * full fetch ran first.
     */
    private static boolean      fetchRequestPending;
	/**
	 * True during a key request and during a network retry's wait, so any other call to
	 * requestConfigOnNetwork returns without starting a second request.
	 */
	private static boolean      fetchInFlight;
	/**
	 * False while parseConfig runs and true after it finishes, even if parsing threw; the receiver
	 * loads ads only when it is true.
	 */
	public         boolean      configParsed;
	/**
	 * Lifetime of a server-sourced cache in milliseconds, taken from the config's seconds times
	 * 1000; it stays 0 until a config sets it.
	 */
	public         int          cacheTimeoutMs;
	public         boolean      adEnabled;
	private ConfigCache configCache;
	//配置更新检查重试策略
	private        int          networkRetryCount;
	/**
	 * Seconds to wait before the next key-check retry; it starts at 1 and is multiplied by 4 after
	 * each retry request, so the waits are 1, 4 and 16 seconds. networkRetryCount counts those
	 * retries.
	 */
	private        int          networkRetryDelay = 1;
	//服务端配置重试策略
	private        int          serverRetryCount;
	/**
	 * Seconds to wait before the next full-fetch retry; it grows 1, 4, 16 like the key-check delay
	 * and is reset to 1 on a successful parse of fetched config.
	 */
	private        int          serverRetryDelay = 1;
	/**
	 * True while a full server fetch is outstanding, so overlapping calls return early instead of
	 * sending a second request.
	 */
	private        boolean      requestingServer = false;
	private        boolean      debugEnabled = false;
	private        BroadcastReceiver connectivityReceiver = null;
	/**
	 * The single periodic key-check task; scheduleRefresh reuses it, so at most one refresh is
	 * posted at a time.
	 */
	Runnable refreshRunnable;
	/**
	 * The outer task posted by scheduleNetworkRetry; a new key request removes it if it has not
	 * run yet.
	 */
	private        Runnable networkRetryTask;
	/**
	 * The pending full-fetch retry; a new server request removes it so the retry does not run on
	 * top of it.
	 */
	private        Runnable serverRetryTask;
	/**
	 * elapsedRealtime of the last ad load or preload; it is 0 until first set and drives the
	 * five-minute throttle in refreshAdapterCaches.
	 */
	private long lastRefreshElapsed;
	/**
	 * Keyed by the ad type's string form, an underscore and the placement; parseConfig swaps in
	 * new maps whenever the config has an ads object.
	 */
	private Map<String, BannerAdItem>       bannerConfigs       = new ConcurrentHashMap<String, BannerAdItem>();
	private Map<String, InterstitialAdItem> interstitialConfigs = new ConcurrentHashMap<String, InterstitialAdItem>();
	private Map<String, RewardVideoAdItem>  rewardConfigs       = new ConcurrentHashMap<String, RewardVideoAdItem>();
	/**
	 * Units from the previous parse: parseConfig moves pendingAds into this list before parsing
	 * fills pendingAds again.
	 */
	private ArrayList<AdUnit> loadedAds = new ArrayList<AdUnit>();
	/**
	 * Interstitial and reward units of the latest parse; banner units are not added here.
	 */
	private ArrayList<AdUnit> pendingAds = new ArrayList<AdUnit>();
	public boolean reportingEnabled = false;
	public boolean startOnInit = false;
	/**
	 * Set from KEY_AUTO_REFRESH when present, true only for the value 1.
	 */
	public boolean openCoppa = true;
	/**
	 * Set from KEY_LOAD_ON_STARTUP, where 0 makes it true and 1 makes it false; together with
	 * loadRequested it decides whether a parse or a reconnection loads ads.
	 */
	public boolean loadOnStartup = true;
	public boolean abTestDisabled = false;
	/**
	 * Set by loadAllAds; once true, later parses and reconnections load ads again, and tryLoadAds
	 * returns early.
	 */
	public boolean loadRequested = false;
	/**
	 * Set by tryLoadAds when no placement config exists yet, so that loadIfPending loads ads after
	 * the next parse.
	 */
	public boolean pendingLoad = false;
	public boolean extraFlag = false;
	public boolean useLocalFallback = false;
	/**
	 * Guarded by its own monitor; the receiver copies it under that lock before notifying anyone.
	 */
	private        ArrayList<NetworkListener> networkListeners = new ArrayList<NetworkListener>();


	/**
	 * Lazily creates the singleton with a check, a class lock and a second check, so threads
	 * racing on first use get the same instance.
	 */
	public static AdsConfigManager getInstance() {
		if (instance == null) {
			synchronized (AdsConfigManager.class) {
				if (instance == null) {
					instance = new AdsConfigManager();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Run once and cleared by parseBannerConfig, after the first banner-type object that reaches
	 * its end.
	 */
	private List<AdCallback> bannerCallbacks = new ArrayList<AdCallback>();
	/**
	 * Run once and cleared at the end of parseConfig, on the thread that parses.
	 */
	private List<AdTask> interstitialCallbacks = new ArrayList<AdTask>();

	/**
	 * Builds and registers the connectivity receiver only once; later calls do nothing while the
	 * field is set.
	 */
	private void registerConnectivityReceiver() {
		if(connectivityReceiver == null) {
			connectivityReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					// Other broadcast actions are ignored.
					if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
						if (Util.isNetworkAvailable(UPAdsSdk.getContext())) {
							// A full fetch also brings a new key, so the pending key check is
							// dropped once the full fetch has been started.
							if (serverRequestPending) {
								requestConfigFromServer();
								fetchRequestPending = false;
							}
							if (fetchRequestPending) {
								requestConfigOnNetwork();
							}
							// After reconnection, ads are loaded only if a config has already been
							// parsed and loading is switched on.
							if (configParsed && (loadOnStartup || loadRequested)) {
								loadAllAds();
							}
						}

						// Listeners are copied under the lock and notified outside it, so a
						// listener may add or remove listeners during its callback without
						// disturbing the loop.
						List<NetworkListener> listeners = null;

                        synchronized (networkListeners) {
                            if (networkListeners.size() > 0) {
                                listeners = new ArrayList<NetworkListener>(networkListeners);
                            }
                        }
						if(listeners != null && listeners.size() > 0) {
							// Availability is read again here, so listeners hear about a lost
							// network as well as a restored one.
							boolean networkIsAvailable = Util.isNetworkAvailable(UPAdsSdk.getContext());
							String currentCountry = AdUtils.getCountry(UPAdsSdk.getContext());
							// Passes whether the detected country equals COUNTRY_HK.
							boolean isHong = AdConstants.COUNTRY_HK.equals(currentCountry);
							for(NetworkListener listener : listeners) {
								listener.onNetworkChanged(networkIsAvailable, isHong);
							}
						}

					}
				}
			};
			IntentFilter filter = new IntentFilter();
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			// Registered on the application context, so the receiver is not tied to any activity's
			// lifetime.
			UPAdsSdk.getContext().getApplicationContext().registerReceiver(connectivityReceiver, filter);
		}
	}

	public void addBannerCallback(AdCallback callback) {
		bannerCallbacks.add(callback);
	}

	/**
	 * A queued task runs after the next parseConfig finishes, not right away, even if a config has
	 * already been parsed.
	 */
	public void addInterstitialCallback(AdTask task) {
		interstitialCallbacks.add(task);
	}

	/**
	 * Sends the ad-tasks-started event from a background thread; any error is swallowed.
	 */
	public void startAdTasks() {
		TaskRunner.runInBackground(new Runnable() {
			@Override
			public void run() {
				try {
					// 国外版本最多等待2秒，直到该公共参数可用
					if (UpBaseSdk.baseFlavorIsForeign()) {
						long begin = System.currentTimeMillis();
						// Polls every 100 ms; the event is sent even if the id is still empty
						// after 2000 ms.
						boolean waiting = TextUtils.isEmpty(EventReporter.commonParams.get(HttpConstants.KEY_FOREIGN_ID));
						while (waiting && (System.currentTimeMillis() - begin < 2000)) {
							waiting = TextUtils.isEmpty(EventReporter.commonParams.get(HttpConstants.KEY_FOREIGN_ID));
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {}
						}
					}
					EventReporter.getInstance().immediate().event(AdConstants.EVENT_AD_TASKS_STARTED).send();
				} catch (Throwable th) {

				}
			}
		});
	}
	
	/**
	 * 初始化配置缓存，若未加载则先加载
	 */
	public void initConfigCache(Context context) {
		// Creates the cache lazily and loads it only while isLoaded reports false, so repeated
		// calls do not reload it.
		if(configCache == null) {
			configCache = new ConfigCache();
		}
		if(!configCache.isLoaded()) {
			configCache.load(context);
		}
	}

	public int getCacheTimeoutMs() {
		return cacheTimeoutMs;
	}

	/**
	 * 检查缓存是否有效
	 */
	public boolean isCacheValid() {
		// 配置缓存未初始化，视为无效
		if(configCache == null) {
			return false;
		}

		// 来源不是服务器，缓存有效
		if(!configCache.isFromServer()) {
			return true;
		}

		// 来源为服务器，需要检查缓存是否过期
		return configCache.hasData() && configCache.isNotExpired(cacheTimeoutMs);
	}

	/**
	 * 获取配置，支持重试
	 */
	public void loadConfig() {
		// The receiver is registered first so that requests parked offline by the code below are
		// resumed on reconnection.
		registerConnectivityReceiver();
		TaskRunner.runInBackground(new Runnable() {
			@Override
			public void run() {
				try {
					// Applies consent settings before any config is read or requested.
					ConsentHelper.applyServerConfig(UPAdsSdk.getContext());
					// An empty result means no stored config, which leads to the direct server
					// request below.
					String local = StringUtils.getStringFromFile(UPAdsSdk.getContext(), AdConstants.LOCAL_CONFIG_FILE);
					if (!TextUtils.isEmpty(local)) {
						try{
							// Marked as loaded before decoding, so even if decoding or parsing
							// fails here, a later first server failure does not switch to the
							// built-in config.
							configLoaded = true;
							usingLocalConfig = false;
							// The stored file is decoded with a null key, unlike the built-in
							// config, which uses TaskRunner.getDecodeKey.
							String configall = UpDecode.decodeTextForString(local, null);
							JSONObject configObject = new JSONObject(configall);
							String configfin = configObject.optString(AdConstants.KEY_CONFIG);
							parseConfig(configfin);
							// Loads ads at once from the stored config if loading is on or was
							// requested.
							loadIfPending();
						}catch(Throwable e){
							LogHelper.e(e.getMessage());
						}
                        // parseConfig has just scheduled a refresh from the stored interval; it is
                        // cancelled because the branch below chooses the next request itself.
                        if (refreshRunnable != null) {
                            TaskRunner.removeCallbacks(refreshRunnable);
                            refreshRunnable = null;
                        }
						// 86400000 ms is 24 hours; for example, a last fetch 25 hours ago triggers
						// a full server request, while one 2 hours ago triggers only the key
						// check.
						long lastConfigTime = PrefsHelper.getLong(UPAdsSdk.getContext().getApplicationContext(), AdConstants.KEY_LAST_CONFIG_TIME);
                        //超过24小时去服务端重新获取一次
                        if(System.currentTimeMillis() - lastConfigTime > 86400000L){
                            requestConfigFromServer();
                        }else{
                            requestConfigOnNetwork();
                        }
					} else {
						// 本地无缓存配置，直接请求服务端
						configLoaded = false;
						requestConfigFromServer();
					}
				} catch(Throwable th) {

				}
			}
		});
	}

	/**
	 * Fetches a key from the server and compares it with the session key stored from the last
	 * parsed strategy; when offline it only sets fetchRequestPending.
	 */
	private void requestConfigOnNetwork() {
		if (Util.isNetworkAvailable(UPAdsSdk.getContext())) {
			fetchRequestPending = false;
			// A key request or a retry wait is already under way, so this call adds nothing.
			if(fetchInFlight) {
				return;
			}
			fetchInFlight = true;
			// Drops a retry post that has not run yet, since this request replaces it.
			if(networkRetryTask != null) {
				TaskRunner.removeCallbacks(networkRetryTask);
				networkRetryTask = null;
			}
			AdsConfigClient.fetchEncodedConfig(new AuctionCallback() {

				@Override
				public void onSuccess(Object data) {
					handleFetchedKey((String) data);
				}

				// Success resets the retry state. A different key means the config changed and
				// starts a full fetch; an equal key schedules the next check after the stored
				// refresh interval.
				public void handleFetchedKey(String key) {
					networkRetryCount = 0;
					networkRetryDelay = 1;
					fetchInFlight = false;
					if (!key.equals(LoadConfig.getInstance().getSessionKey())) {
						requestConfigFromServer();
					} else {
						scheduleRefresh(LoadConfig.getInstance().getRetryInterval());
					}
				}

				@Override
				public void onFailed(Exception exception) {
					// The flag is cleared before scheduling so the retry's own request is not
					// blocked by it.
					fetchInFlight = false;
					scheduleNetworkRetry();
				}
			});
		} else {
			fetchRequestPending = true;
		}
	}

	/**
	 * Posts refreshRunnable after delay ms to run the key check again; a zero or negative delay,
	 * as with a config that has no refresh interval, leaves no refresh scheduled.
	 */
	private void scheduleRefresh(long delay) {
		if(delay <= 0) {
			return;
		}
        if (refreshRunnable == null) {
            refreshRunnable = new Runnable() {
                @Override
                public void run() {
                    requestConfigOnNetwork();
                }
            };
        } else {
            // Removes the earlier post so a new schedule replaces it instead of adding a second
            // one.
            TaskRunner.removeCallbacks(refreshRunnable);
        }
        TaskRunner.postDelayed(refreshRunnable, delay);
	}

    /**
     * Fetches, parses and applies the full config, retrying on failure; when offline it sets
     * serverRequestPending for the receiver.
     */
    private void requestConfigFromServer() {
        if (Util.isNetworkAvailable(UPAdsSdk.getContext())) {
            serverRequestPending = false;
			if (requestingServer) {
				return;
			}
			Map<String, String> params = new HashMap<String, String>();
			// Reports the current retry number, which is 0 on the first attempt.
			params.put(AdConstants.PARAM_TRY_TIMES, "" + serverRetryCount);
			EventReporter.getInstance().immediate().event(AdConstants.EVENT_CONFIG_REQUEST).params(params).send();
			if (DebugConfig.isDebug()) {
				DebugLogger.debug("try times: " + serverRetryCount);
			}
			// Set before the request starts so calls from the receiver or a retry return early
			// until a callback clears it.
			requestingServer = true;
			if(serverRetryTask != null) {
				TaskRunner.removeCallbacks(serverRetryTask);
				serverRetryTask = null;
			}
            AdsConfigClient.fetchDecodedConfig(new AuctionCallback() {

                @Override
                public void onSuccess(Object data) {
                    handleFetchedConfig((String) data);
                }

                // Stores the fetch time for loadConfig's 24-hour check, parses, loads ads if
                // wanted, reports success with the retry count, then resets the retry state.
                public void handleFetchedConfig(String configAll) {
                    try {
                        requestingServer = false;
                        usingLocalConfig = false;
                        configLoaded = true;
                        // The fetch time is stored before parsing, so the fetch counts toward the
                        // 24-hour check however parsing turns out.
                        PrefsHelper.putLong(UPAdsSdk.getContext().getApplicationContext(), AdConstants.KEY_LAST_CONFIG_TIME, System.currentTimeMillis());
                        parseConfig(configAll);
                        if (DebugConfig.isDebug()) {
                            DebugLogger.info("config is from server");
                        }
                        loadIfPending();
                        Map<String, String> params = new HashMap<String, String>();
                        params.put(AdConstants.PARAM_TRY_TIMES, "" + serverRetryCount);
                        EventReporter.getInstance().immediate().event(AdConstants.EVENT_CONFIG_SUCCESS).params(params).send();
                        serverRetryCount = 0;
						serverRetryDelay = 1;
                    } catch (Throwable th) {
                        if (DebugConfig.isDebug()) {
                            DebugLogger.error("resolve config fail, maybe throwable: " + th);
                        }
						LogHelper.e(th.getMessage());
                    }
                }

                @Override
                public void onFailed(Exception exception) {
					try {
						requestingServer = false;
						// The failure event is sent only for the first attempt, not for each
						// retry.
						if (serverRetryCount == 0) {
							Map<String, String> params = new HashMap<String, String>();
							params.put(AdConstants.PARAM_TRY_TIMES, "" + serverRetryCount);
							EventReporter.getInstance().event(AdConstants.EVENT_CONFIG_FAILED).params(params).send();
						}
						if (DebugConfig.isDebug()) {
							DebugLogger.error("reqest config failed, maybe exception: " + exception);
						}
						// 首次拉取，失败后默认加载本地配置
						if (!configLoaded && serverRetryCount == 0) {
							EventReporter.getInstance().event(AdConstants.EVENT_LOCAL_CONFIG).send();
							// Set before parsing so the placement parsers use LOCAL_PLACEMENT
							// names for the built-in config.
							usingLocalConfig = true;
							// The built-in config uses the same wrapper as the stored file:
							// decoded text whose KEY_CONFIG field holds the config JSON.
							String configall = UpDecode.decodeTextForString(AdUtils.getBuiltInConfig(), TaskRunner.getDecodeKey(UPAdsSdk.getContext()));
							JSONObject configObject = new JSONObject(configall);
							String configfin = configObject.optString(AdConstants.KEY_CONFIG);
							parseConfig(configfin);
							loadIfPending();
						}
						// 无论成功失败，都需要重试
						scheduleServerRetry();
					}catch (Throwable t){
						LogHelper.e(t.getMessage());
					}
                }
            });
		} else {
			serverRequestPending = true;
		}
	}

	/**
	 * Network key retries stop once networkRetryCount reaches 3; later failures fall back to the
	 * periodic refresh. The count is reset only by a successful key fetch.
	 */
	private void scheduleNetworkRetry() {
		if(networkRetryCount >= 3) {
			scheduleRefresh(LoadConfig.getInstance().getRetryInterval());
			return;
		}
		// The outer task runs at once and sets fetchInFlight, so other key checks stay blocked
		// while the inner task waits networkRetryDelay seconds.
		networkRetryTask = new Runnable() {
			@Override
			public void run() {
				fetchInFlight = true;
				TaskRunner.postDelayed(new Runnable() {
					@Override
					public void run() {
						fetchInFlight = false;
						networkRetryTask = null;
						if(Util.isNetworkAvailable(UPAdsSdk.getContext())) {
							fetchRequestPending = false;
							// The count rises only when online, so an offline wait does not use up
							// an attempt; fetchRequestPending makes the receiver run the check
							// later.
							networkRetryCount++;
							if(networkRetryCount > 3) {
								// 达到重试上限，走定时刷新
								scheduleRefresh(LoadConfig.getInstance().getRetryInterval());
								return;
							}
							requestConfigOnNetwork();
							// The delay grows after the request starts. A first failure waits 1 s
							// and sets the delay to 4; the second waits 4 s, the third 16 s; after
							// the fourth failure the count is 3 and the periodic refresh takes
							// over.
							networkRetryDelay = networkRetryDelay * 4;
						} else {
							fetchRequestPending = true;
						}
					}
				}, networkRetryDelay * 1000);
			}
		};
		TaskRunner.post(networkRetryTask);
	}

	/**
	 * Retries a full fetch at most three times, after 1, 4 and 16 seconds. Once serverRetryCount
	 * reaches 3, no periodic retry follows; later full fetches come from a changed key, a parked
	 * offline request or a new loadConfig.
	 */
	private void scheduleServerRetry() {
		if(serverRetryCount >= 3) {
			return;
		}
		serverRetryTask = new Runnable() {
			@Override
			public void run() {
				// Cleared first, so a request started from here does not try to remove the task
				// that is running it.
				serverRetryTask = null;
				if(Util.isNetworkAvailable(UPAdsSdk.getContext())) {
					serverRetryCount++;
					if(serverRetryCount > 3) {
						return;
					}
					requestConfigFromServer();
					serverRetryDelay = serverRetryDelay * 4;
				} else {
					// While offline the attempt is not counted; the receiver runs the fetch on
					// reconnection.
					serverRequestPending = true;
				}
			}
		};
		TaskRunner.postDelayed(serverRetryTask, serverRetryDelay * 1000);
	}

	// 解析配置
	private List<String> parseConfig(String configAll) {
		// Cleared while parsing, so the receiver skips loading ads until the finally block sets it
		// again.
		configParsed = false;
		// The units collected by the previous parse become loadedAds, and pendingAds starts empty
		// for the interstitial and reward parsers to fill.
		loadedAds.clear();
		loadedAds.addAll(pendingAds);
		pendingAds.clear();
		try {
			LoadConfig config = LoadConfig.getInstance();
			JSONObject rootObject = new JSONObject(configAll);
			// The config gives seconds and the code uses ms, so 600 becomes 600000. The value is
			// stored for handleFetchedKey and also used at once to schedule the next key check.
			long refreshInt = rootObject.optLong(AdConstants.KEY_REFRESH_INTERVAL) * 1000L;
			config.setRetryInterval(refreshInt);
			scheduleRefresh(refreshInt);
			// The same value is stored as the expire time and switches debug logging on when it is
			// above 0.
			long mode = rootObject.optLong(AdConstants.KEY_DEBUG_MODE);
			config.setExpireTime(mode);
			applyDebugMode(mode);
			if (rootObject.has(AdConstants.KEY_OPEN_REPORTING)) {
				applyReporting(rootObject.optInt(AdConstants.KEY_OPEN_REPORTING) == 1);
			}
			String strategy = rootObject.optString(AdConstants.KEY_STRATEGY);
			config.setSessionKey(strategy);
			// The strategy is kept as the session key that handleFetchedKey compares against. It
			// is sent as a common parameter only once privacy info is accepted, and as an empty
			// string before that.
			EventReporter.putCommonParam(AdConstants.PARAM_STRATEGY, !AccessPrivacyInfoManager.isPrivacyInfoAccepted(UPAdsSdk.getContext()) ? "" : strategy);
			String channel = rootObject.optString(AdConstants.KEY_CHANNEL);
			config.setTrackingId(channel);
			EventReporter.putCommonParam(AdConstants.PARAM_CHANNEL, channel);
			if (rootObject.has(AdConstants.KEY_ANALYSIS)) {
				JSONObject jsonGa = rootObject.optJSONObject(AdConstants.KEY_ANALYSIS);
				if (jsonGa != null) {
					String id = jsonGa.optString(AdConstants.KEY_ANALYSIS_ID);
					String key = jsonGa.optString(AdConstants.KEY_ANALYSIS_KEY);
					// Analysis is started only when both id and key are non-empty.
					if(!TextUtils.isEmpty(id) && !TextUtils.isEmpty(key)) {
						// When privacy info has been defined, the analysis library's access to it
						// is turned off before init.
						if(AccessPrivacyInfoManager.isPrivacyInfoDefined(UPAdsSdk.getContext())) {
							UpAnalysis.disableAccessPrivacyInformation();
						}
						UpAnalysis.init(UPAdsSdk.getContext(), id, key, null);
					}
				}
			}
			if(rootObject.has(AdConstants.KEY_LOCAL_FALLBACK)) {
				useLocalFallback = rootObject.optInt(AdConstants.KEY_LOCAL_FALLBACK) == 1;
			}
			if (rootObject.has(AdConstants.KEY_REQUEST_TIMEOUT)) {
				// Seconds in the config, ms in LoadConfig; for example, 5 becomes 5000.
				config.setLoadTimeout(rootObject.optInt(AdConstants.KEY_REQUEST_TIMEOUT) * 1000);
			}
			if(rootObject.has(AdConstants.KEY_AUTO_REFRESH)) {
				openCoppa = rootObject.optInt(AdConstants.KEY_AUTO_REFRESH) == 1;
			}
			if(rootObject.has(AdConstants.KEY_CACHE_TIMEOUT)) {
				cacheTimeoutMs = rootObject.optInt(AdConstants.KEY_CACHE_TIMEOUT) * 1000;
			}
			if(rootObject.has(AdConstants.KEY_OPTION_ENABLED)) {
				config.setEnabled(rootObject.optInt(AdConstants.KEY_OPTION_ENABLED) == 1);
			}
			if(rootObject.has(AdConstants.KEY_LOAD_ON_STARTUP)) {
				// Only 0 and 1 count: 0 makes loadOnStartup true and 1 makes it false, and any
				// other value keeps the current setting.
				int value = rootObject.optInt(AdConstants.KEY_LOAD_ON_STARTUP);
				if(value == 0 || value == 1) {
					loadOnStartup = value != 1;
				}
			}
			if(rootObject.has(AdConstants.KEY_AD_ENABLED)) {
				int value = rootObject.optInt(AdConstants.KEY_AD_ENABLED);
				// Only 0 and 1 count: 1 enables ads, 0 disables them, and other values keep the
				// current setting.
				if(value == 0 || value == 1) {
					adEnabled = value != 0;
				}
			}
			if(rootObject.has(AdConstants.KEY_ABTEST_DISABLED)) {
				abTestDisabled = rootObject.optInt(AdConstants.KEY_ABTEST_DISABLED) == 1;
				// The A/B-test setting is also saved to preferences, so it can be read without a
				// parsed config.
				PrefsHelper.putBoolean(UPAdsSdk.getContext().getApplicationContext(), UPAdsSdk.KEY_ADS_ABTEST_DISENALBE,abTestDisabled);
			}
			if(rootObject.has(AdConstants.KEY_REPORTING_ENABLED)) {
				reportingEnabled = rootObject.optInt(AdConstants.KEY_REPORTING_ENABLED) == 1;
			}
			if(rootObject.has(AdConstants.KEY_DEBUG)) {
				// Numbers 0 and 1 set the flag directly; other values, such as 2, go to a text
				// comparison that is true only for "1".
				int debug = rootObject.optInt(AdConstants.KEY_DEBUG);
				if(debug == 1 || debug == 0) {
					DebugConfig.setDebug(debug == 1);
				} else {
					String debugText = rootObject.optString(AdConstants.KEY_DEBUG);
					DebugConfig.setDebug(debugText != null && debugText.equals("1"));
				}
			}
			if(rootObject.has(AdConstants.KEY_NET_URL)) {
				config.setAdSource(rootObject.optString(AdConstants.KEY_NET_URL));
			}
			if(rootObject.has(AdConstants.KEY_CHECK_INTERVAL)) {
				config.setStartDelay(rootObject.optLong(AdConstants.KEY_CHECK_INTERVAL));
			}
			if(rootObject.has(AdConstants.KEY_EXTRA_INFO)) {
				config.setAdUnitId(rootObject.optString(AdConstants.KEY_EXTRA_INFO));
			}
			if(rootObject.has(AdConstants.KEY_INNER_ADS)) {
				// The inner-ad list is replaced only when the array is non-empty, so an empty or
				// missing array keeps the previous list in LoadConfig.
				JSONArray nativeAdInfoArray = rootObject.optJSONArray(AdConstants.KEY_INNER_ADS);
				if(nativeAdInfoArray != null && nativeAdInfoArray.length() > 0) {
					ArrayList<InnerAdInfo> adInfoList = new ArrayList<InnerAdInfo>(nativeAdInfoArray.length());
					for(int i = 0, j = nativeAdInfoArray.length(); i < j; i++) {
						// Each element is cast to JSONObject; an element of any other kind throws,
						// and the outer catch ends parsing of all later keys.
						JSONObject adInfoJson = (JSONObject) nativeAdInfoArray.get(i);
						InnerAdInfo adInfo = new InnerAdInfo();

						adInfo.adId = adInfoJson.optString(AdConstants.KEY_AD_ID);
						adInfo.adName = adInfoJson.optString(AdConstants.KEY_AD_NAME);
						adInfo.adSize = adInfoJson.optLong(AdConstants.KEY_AD_SIZE);
						adInfo.adIconUrl = adInfoJson.optString(AdConstants.KEY_AD_ICON);
						adInfo.adPackage = adInfoJson.optString(AdConstants.KEY_AD_PACKAGE);
						adInfo.loadTime = adInfoJson.optLong(AdConstants.KEY_LOAD_TIME);
						adInfo.adImageUrl = adInfoJson.optString(AdConstants.KEY_AD_IMAGE);
						adInfo.adUrl = adInfoJson.optString(AdConstants.KEY_AD_URL);

						adInfo.startTime = adInfoJson.optLong(AdConstants.KEY_START_TIME);
						adInfo.adTitleText = adInfoJson.optString(AdConstants.KEY_AD_TITLE);
						adInfo.adCallToAction = adInfoJson.optString(AdConstants.KEY_AD_BUTTON);
						adInfo.adDescription = adInfoJson.optString(AdConstants.KEY_AD_DESCRIPTION);
						adInfo.adTypeName = adInfoJson.optString(AdConstants.KEY_AD_TYPE_NAME);
						adInfo.clickUrl = adInfoJson.optString(AdConstants.KEY_CLICK_URL);
						adInfo.trackUrl = adInfoJson.optString(AdConstants.KEY_TRACK_URL);
						adInfo.width = adInfoJson.optInt(AdConstants.KEY_WIDTH);
						adInfo.height = adInfoJson.optInt(AdConstants.KEY_HEIGHT);
						adInfo.adExtra = adInfoJson.optString(AdConstants.KEY_EXTRA_TEXT);
						adInfo.showCount = adInfoJson.optInt(AdConstants.KEY_SHOW_COUNT);
						adInfo.deepLink = adInfoJson.optString(AdConstants.KEY_DEEP_LINK);

						adInfoList.add(adInfo);

					}
					config.setAdapterList(adInfoList);
				}
			}
			if(rootObject.has(AdConstants.KEY_INTERVALS)){
				JSONObject intervalsObj = rootObject.optJSONObject(AdConstants.KEY_INTERVALS);
				if(intervalsObj != null) {
					// Builds count steps in ms, repeating the last list entry when the list is
					// shorter; count 4 with list [5, 10] gives [5000, 10000, 10000, 10000]. A
					// positive count needs a non-empty list, or getLong throws and the outer catch
					// ends parsing.
					int count = intervalsObj.optInt(AdConstants.KEY_INTERVAL_COUNT);
					config.setRetryCount(count);
					if(intervalsObj.has(AdConstants.KEY_INTERVAL_LIST)) {
						JSONArray intervalArray = intervalsObj.optJSONArray(AdConstants.KEY_INTERVAL_LIST);
						if(intervalArray != null) {
							long[] intervalSteps = new long[count];
							for(int i = 0; i < count; i++) {
								intervalSteps[i] = intervalArray.getLong(Math.min(i, intervalArray.length() - 1)) * 1000L;
							}
							config.setTimeoutSteps(intervalSteps);
						}
					}
				}
			}
			if(rootObject.has(AdConstants.KEY_TYPE_DELAYS)) {
				JSONObject typeDelays = rootObject.optJSONObject(AdConstants.KEY_TYPE_DELAYS);
				if(typeDelays != null) {
					// A missing entry becomes 0 through optLong.
					config.putExpiry(AdType.BANNER, typeDelays.optLong(AdConstants.KEY_BANNER));
					config.putExpiry(AdType.RECTANGLE, typeDelays.optLong(AdConstants.KEY_RECTANGLE));
					config.putExpiry(AdType.INTERSTITIAL, typeDelays.optLong(AdConstants.KEY_INTERSTITIAL));
					config.putExpiry(AdType.REWARDVIDEO, typeDelays.optLong(AdConstants.KEY_REWARD_VIDEO));
					config.putExpiry(AdType.ICON, typeDelays.optLong(AdConstants.KEY_ICON));
				}
			}
			// When the ads object exists, all three maps are replaced even if a type's key is
			// missing, so a config without interstitials drops the old interstitial placements.
			// Without the ads object the old maps are kept.
			if(rootObject.has(AdConstants.KEY_ADS)) {
				JSONObject containerObject = rootObject.optJSONObject(AdConstants.KEY_ADS);
				if(containerObject != null) {
					bannerConfigs = new ConcurrentHashMap<String, BannerAdItem>();
					if(containerObject.has(AdConstants.KEY_BANNER)) {
						JSONObject bannerObject = containerObject.optJSONObject(AdConstants.KEY_BANNER);
						if(bannerObject != null) {
							// Banner and rectangle placements share bannerConfigs and are kept
							// apart by the type prefix in the key.
							parseBannerConfig(AdType.BANNER, bannerObject, null);
						}
					}
					if(containerObject.has(AdConstants.KEY_RECTANGLE)) {
						JSONObject rectangleObject = containerObject.optJSONObject(AdConstants.KEY_RECTANGLE);
						if(rectangleObject != null) {
							parseBannerConfig(AdType.RECTANGLE, rectangleObject, null);
						}
					}
					interstitialConfigs = new ConcurrentHashMap<String, InterstitialAdItem>();
					if(containerObject.has(AdConstants.KEY_INTERSTITIAL)) {
						JSONObject interstitialObject = containerObject.optJSONObject(AdConstants.KEY_INTERSTITIAL);
						if(interstitialObject != null) {
							parseInterstitialConfig(interstitialObject, null);
						}
					}
					rewardConfigs = new ConcurrentHashMap<String, RewardVideoAdItem>();
					if(containerObject.has(AdConstants.KEY_REWARD_VIDEO)) {
						JSONObject rewardvideoObject = containerObject.optJSONObject(AdConstants.KEY_REWARD_VIDEO);
						if(rewardvideoObject != null) {
							parseRewardConfig(rewardvideoObject, null);
						}
					}
				}
			}
			// Icon ads are read like the inner ads above; an empty or missing array keeps the
			// previous icon list.
			if(rootObject.has(AdConstants.KEY_ICON_ADS)) {
				JSONArray nativeAdInfoArray = rootObject.optJSONArray(AdConstants.KEY_ICON_ADS);
				if(nativeAdInfoArray != null && nativeAdInfoArray.length() > 0) {
					ArrayList<IconAd> adInfoList = new ArrayList<IconAd>(nativeAdInfoArray.length());
					for(int i = 0, j = nativeAdInfoArray.length(); i < j; i++) {
						JSONObject adInfoJson = (JSONObject) nativeAdInfoArray.get(i);
						IconAd adInfo = new IconAd();

						adInfo.adId = adInfoJson.optString(AdConstants.KEY_AD_ID);
						adInfo.iconName = adInfoJson.optString(AdConstants.KEY_ICON_NAME);
						adInfo.iconSize = adInfoJson.optLong(AdConstants.KEY_ICON_SIZE);
						adInfo.iconImage = adInfoJson.optString(AdConstants.KEY_ICON_IMAGE);
						adInfo.adUrl = adInfoJson.optString(AdConstants.KEY_AD_URL);
						adInfo.iconPackage = adInfoJson.optString(AdConstants.KEY_ICON_PACKAGE);

						adInfo.startTime = adInfoJson.optLong(AdConstants.KEY_START_TIME);
						adInfo.adTitleText = adInfoJson.optString(AdConstants.KEY_AD_TITLE);
						adInfo.adDescription = adInfoJson.optString(AdConstants.KEY_AD_DESCRIPTION);
						adInfo.clickUrl = adInfoJson.optString(AdConstants.KEY_CLICK_URL);
						adInfo.trackUrl = adInfoJson.optString(AdConstants.KEY_TRACK_URL);
						adInfo.showCount = adInfoJson.optInt(AdConstants.KEY_SHOW_COUNT);
						adInfo.width = adInfoJson.optInt(AdConstants.KEY_WIDTH);

						adInfo.iconPriority = adInfoJson.optInt(AdConstants.KEY_ICON_PRIORITY);
						adInfo.iconText = adInfoJson.optString(AdConstants.KEY_ICON_TEXT);
						adInfo.deepLink = adInfoJson.optString(AdConstants.KEY_DEEP_LINK);
						adInfo.iconExtra = adInfoJson.optString(AdConstants.KEY_ICON_EXTRA);

						adInfoList.add(adInfo);

					}
					config.setIconList(adInfoList);
				}
			}

			if(rootObject.has(AdConstants.KEY_ADVERTS)) {
				JSONArray advertJson = rootObject.optJSONArray(AdConstants.KEY_ADVERTS);
				if(advertJson != null && advertJson.length() > 0) {
					// Only the first entry of the adverts array is used.
					JSONObject adSubJson = advertJson.getJSONObject(0);
					config.setPlacementName(adSubJson.optString(AdConstants.KEY_ADVERT_NAME));
					config.setSourceName(adSubJson.optString(AdConstants.KEY_ADVERT_VALUE));
				}
			}

			// NetUrlHandler is started last, after every other setting is applied, and only when
			// the URL is non-empty.
			if (rootObject.has(AdConstants.KEY_NET_URL)) {
				String netUrl = rootObject.optString(AdConstants.KEY_NET_URL);
				if (!TextUtils.isEmpty(netUrl)) {
					NetUrlHandler.getInstance().start();
				}
			}
		} catch(Throwable th) {
			LogHelper.e("配置解析时发现异常", th);
		}finally {
		    // Runs even when parsing threw, so AdLoadManager is always told and the receiver may
		    // load from whatever was parsed before the error.
		    configParsed = true;
		    AdLoadManager.getInstance().onConfigParsed();
        }
		// Tasks are copied and the list cleared before any task runs, so a task that queues itself
		// again waits for the next parse.
		if(interstitialCallbacks != null && !interstitialCallbacks.isEmpty()) {
			ArrayList<AdTask> callbackList = new ArrayList<AdTask>(interstitialCallbacks);
			interstitialCallbacks.clear();
			for(AdTask task : callbackList) {
				task.execute();
			}
		}
		// Always returns null.
		return null;
	}

	/**
	 * Builds one BannerAdItem for each key of the type's object, turns each of its units into an
	 * AdUnit of that type, and stores the item under the type, an underscore and the placement.
	 */
	private void parseBannerConfig(AdType adType, JSONObject bannerObject, List<String> adTypeList) {
		try {
			Iterator<String> placementIter = bannerObject.keys();
			while(placementIter != null && placementIter.hasNext()) {
				BannerAdItem bannerItem = new BannerAdItem();
				String placement = placementIter.next();
				bannerItem.setPlacement(placement);
				if(usingLocalConfig) {
					bannerItem.setPlacement(AdConstants.LOCAL_PLACEMENT);
				}
				JSONObject placementObject = bannerObject.optJSONObject(placement);
				// The loaded flag changes only when the key is present; otherwise BannerAdItem
				// keeps its default.
				if(placementObject.has(AdConstants.KEY_LOADED)) {
					bannerItem.setLoaded(placementObject.optInt(AdConstants.KEY_LOADED) == 1);
				}
				AdPlacement adPlacement = new AdPlacement(bannerItem.getPlacement());
				// Interval seconds become ms, and 0 when the key is absent.
				adPlacement.setIntervalMillis(placementObject.optInt(AdConstants.KEY_INTERVAL) * 1000);
				bannerItem.setAdPlacement(adPlacement);
				JSONArray unitArray = placementObject.optJSONArray(AdConstants.KEY_UNITS);
				if(unitArray != null && unitArray.length() > 0) {
					ArrayList<AdUnit> adUnits = new ArrayList<AdUnit>();
					ArrayList<String> adSources = new ArrayList<String>();
					for(int i = 0, j = unitArray.length(); i < j; i++) {
						JSONObject unitObject = (JSONObject) unitArray.get(i);
						String networkName = unitObject.optString(AdConstants.KEY_NETWORK_NAME);
						String adUnitId = unitObject.optString(AdConstants.KEY_AD_UNIT_ID);
						int createdAtSecond = unitObject.optInt(AdConstants.KEY_CREATED_AT);
						String admobId = unitObject.optString(AdConstants.KEY_ADMOB_ID);
						String adInstanceId = unitObject.optString(AdConstants.KEY_INSTANCE_ID);
						String adSourceName = unitObject.optString(AdConstants.KEY_AD_SOURCE_NAME);
						String adInstanceType = unitObject.optString(AdConstants.KEY_INSTANCE_TYPE);
						int slotIndex = unitObject.optInt(AdConstants.KEY_SLOT_INDEX);
						String vungleId = unitObject.optString(AdConstants.KEY_VUNGLE_ID);
						String appKey = unitObject.optString(AdConstants.KEY_ADX_BANNER_SIZE);
						String vivoId = unitObject.optString(AdConstants.KEY_VIVO_ID);
						String vivoToken = unitObject.optString(AdConstants.KEY_VIVO_TOKEN);
						String vivoShowDuration = unitObject.optString(AdConstants.KEY_VIVO_SHOW_DURATION);
						String spotId = unitObject.optString(AdConstants.KEY_SPOT_ID);
						String loadSize = unitObject.optString(AdConstants.KEY_LOAD_SIZE);
						if(adTypeList != null && !adTypeList.contains(networkName)) {
							adTypeList.add(networkName);
						}
						if(!adSources.contains(networkName)) {
							adSources.add(networkName);
						}
						AdUnit adUnit = new AdUnit(adType);
						adUnit.networkName = networkName;
						adUnit.adUnitId = adUnitId;
						// The seconds value is an int but is multiplied as a long; for example,
						// 1,700,000,000 s times 1000 would overflow an int.
						adUnit.createdAt = createdAtSecond * 1000L;
						// Keeps the unit's full JSON text alongside the fields copied out.
						adUnit.extraJson = unitObject.toString();
						adUnit.instanceId = adInstanceId;
						adUnit.admobId = admobId;
						adUnit.sourceName = adSourceName;
						adUnit.instanceType = adInstanceType;
						adUnit.slotIndex = slotIndex;
						adUnit.vungleId = vungleId;
						adUnit.appKey = appKey;
						adUnit.vivoId = vivoId;
						adUnit.vivoToken = vivoToken;
						adUnit.vivoShowDuration = vivoShowDuration;
						adUnit.spotId = spotId;
						adUnit.loadSize = loadSize;
						adUnits.add(adUnit);
					}
					bannerItem.setAdUnits(adUnits);
				}
				// With the built-in config every placement is named LOCAL_PLACEMENT, so each later
				// key overwrites the earlier one under the same map key.
				bannerConfigs.put(adType + "_" + bannerItem.getPlacement(), bannerItem);
			}
			// Queued banner callbacks run after the first banner-type object parsed without an
			// exception; they are not run again for the rectangle object.
			if(bannerCallbacks != null && !bannerCallbacks.isEmpty()) {
				ArrayList<AdCallback> callbackList = new ArrayList<AdCallback>(bannerCallbacks);
				bannerCallbacks.clear();
				for(AdCallback callback : callbackList) {
					callback.onLoad();
				}
			}
		} catch(Throwable th) {
			LogHelper.e("banner广告配置解析时发现异常", th);
		}
	}

	/**
	 * Builds one InterstitialAdItem for each placement key, copying placement-level settings such
	 * as strategy and the placement name into every AdUnit, and appends the units to pendingAds.
	 */
	private void parseInterstitialConfig(JSONObject interstitialObject, List<String> adTypeList) {
		try {
			Iterator<String> placementIter = interstitialObject.keys();
			while(placementIter != null && placementIter.hasNext()) {
				InterstitialAdItem interItem = new InterstitialAdItem();
				String placement = placementIter.next();
				interItem.setPlacement(placement);
				if(usingLocalConfig) {
					interItem.setPlacement(AdConstants.LOCAL_PLACEMENT);
				}
				JSONObject placementObject = interstitialObject.optJSONObject(placement);
				if(placementObject.has(AdConstants.KEY_LOADED)) {
					interItem.setLoaded(placementObject.optInt(AdConstants.KEY_LOADED) == 1);
				}
				interItem.setTag(placementObject.optString(AdConstants.KEY_LOAD_MODE));
				// Priority is -1 when the key is absent.
				interItem.setPriority(placementObject.optInt(AdConstants.KEY_PRIORITY, -1));
				if(placementObject.has(AdConstants.KEY_SHOW_INTERVAL)) {
					// The show-interval seconds are stored in ms as the item's last-show time; for
					// example, 30 becomes 30000.
					interItem.setLastShowTime(placementObject.optInt(AdConstants.KEY_SHOW_INTERVAL) * 1000);
				}
				if(placementObject.has(AdConstants.KEY_PLACEMENT_LOAD_TIME)) {
					interItem.setLoadTime(placementObject.optInt(AdConstants.KEY_PLACEMENT_LOAD_TIME) * 1000);
				}
				// The placement's strategy is copied into each of its units below.
				String strategy = placementObject.optString(AdConstants.KEY_PLACEMENT_STRATEGY);
				if(placementObject.has(AdConstants.KEY_PRELOAD)) {
					interItem.setShown(placementObject.optInt(AdConstants.KEY_PRELOAD) == 1);
				}
				AdPlacement adPlacement = new AdPlacement(interItem.getPlacement());
				if(placementObject.has(AdConstants.KEY_INTERVAL)) {
					adPlacement.setIntervalMillis(placementObject.optInt(AdConstants.KEY_INTERVAL) * 1000);
				}
				// Maps each comma-separated subscene to its network; for example, {"n1": "a,b"}
				// records a with n1 and b with n1.
				if(placementObject.has(AdConstants.KEY_SUBSCENES)) {
					JSONObject subsceneObject = placementObject.optJSONObject(AdConstants.KEY_SUBSCENES);
					if(subsceneObject != null && subsceneObject.length() > 0) {
						Iterator<String> subsceneIter = subsceneObject.keys();
						while(subsceneIter != null && subsceneIter.hasNext()) {
							String subsceneNetwork = subsceneIter.next();
							String subsceneData = subsceneObject.optString(subsceneNetwork);
							String[] subsceneAry = subsceneData.split(",");
							for (String subscene : subsceneAry) {
								adPlacement.putShowNetwork(subscene, subsceneNetwork);
							}
						}
					}
				}
				// Becomes 0 when the key is absent.
				adPlacement.setMaxSessionShows(placementObject.optInt(AdConstants.KEY_MAX_SESSION_SHOWS));
				interItem.setAdPlacement(adPlacement);
				JSONArray unitArray = placementObject.optJSONArray(AdConstants.KEY_UNITS);
				if (unitArray != null && unitArray.length() > 0) {
					ArrayList<AdUnit> adUnits = new ArrayList<AdUnit>();
					ArrayList<String> adSources = new ArrayList<String>();
					for (int i = 0; i < unitArray.length(); i++) {
						JSONObject unitObject = (JSONObject) unitArray.get(i);
						String networkName = unitObject.optString(AdConstants.KEY_NETWORK_NAME);
						String adUnitId = unitObject.optString(AdConstants.KEY_AD_UNIT_ID);
						String admobId = unitObject.optString(AdConstants.KEY_ADMOB_ID);
						String adInstanceId = unitObject.optString(AdConstants.KEY_INSTANCE_ID);
						int createdAtSecond = unitObject.optInt(AdConstants.KEY_CREATED_AT);
						unitObject.optInt(AdConstants.KEY_REQUEST_COUNT);
						String vungleId = unitObject.optString(AdConstants.KEY_VUNGLE_ID);
						String adSourceName = unitObject.optString(AdConstants.KEY_AD_SOURCE_NAME);
						String adTypeStr = unitObject.optString(AdConstants.KEY_AD_TYPE);
						String facebookId = unitObject.optString(AdConstants.KEY_FACEBOOK_ID);
						String placementId = unitObject.optString(AdConstants.KEY_PLACEMENT_ID);
						String adInstanceType = unitObject.optString(AdConstants.KEY_INSTANCE_TYPE);
						int slotIndex = unitObject.optInt(AdConstants.KEY_SLOT_INDEX);
						String zoneId = unitObject.optString(AdConstants.KEY_ZONE_ID);
						String appId = unitObject.optString(AdConstants.KEY_APP_ID);
						String slotId = unitObject.optString(AdConstants.KEY_SLOT_ID);
						String spotId = unitObject.optString(AdConstants.KEY_SPOT_ID);
						String appodealSlot = unitObject.optString(AdConstants.KEY_APPODEAL_SLOT);
						String appKey = unitObject.optString(AdConstants.KEY_ADX_BANNER_SIZE);
						String vivoId = unitObject.optString(AdConstants.KEY_VIVO_ID);
						String vivoToken = unitObject.optString(AdConstants.KEY_VIVO_TOKEN);
						String vivoLoadDuration = unitObject.optString(AdConstants.KEY_STRATEGY);
						String vivoShowDuration = unitObject.optString(AdConstants.KEY_VIVO_SHOW_DURATION);
						boolean isShowSplashAd = unitObject.optInt(AdConstants.KEY_SHOW_SPLASH) == 1;
						int slotId2 = unitObject.optInt(AdConstants.KEY_SECOND_SLOT_ID);
						int startDelayTime = unitObject.optInt(AdConstants.KEY_START_DELAY);
						if (adTypeList != null && !adTypeList.contains(networkName)) {
							adTypeList.add(networkName);
						}
						if (!adSources.contains(networkName)) {
							adSources.add(networkName);
						}

						AdUnit adUnit = new AdUnit(AdType.INTERSTITIAL);
						adUnit.networkName = networkName;
						adUnit.adUnitId = adUnitId;
						adUnit.vungleId = vungleId;
						adUnit.createdAt = createdAtSecond * 1000L;
						adUnit.strategy = strategy;
						adUnit.extraJson = unitObject.toString();
						adUnit.sourceName = adSourceName;
						adUnit.instanceId = adInstanceId;
						adUnit.admobId = admobId;
						adUnit.adTypeName = adTypeStr;
						adUnit.facebookId = facebookId;
						adUnit.placementId = placementId;
						adUnit.extraTag = unitObject.optString(AdConstants.KEY_LOCATION);
						adUnit.instanceType = adInstanceType;
						adUnit.slotIndex = slotIndex;
						adUnit.zoneId = zoneId;
						adUnit.appId = appId;
						adUnit.slotId = slotId;
						adUnit.spotId = spotId;
						adUnit.appodealSlot = appodealSlot;
						adUnit.appKey = appKey;
						// Copied after any LOCAL_PLACEMENT substitution, so the unit matches the
						// key the item is stored under.
						adUnit.placement = interItem.getPlacement();
						adUnit.vivoId = vivoId;
						adUnit.vivoToken = vivoToken;
						adUnit.vivoLoadDuration = vivoLoadDuration;
						adUnit.vivoShowDuration = vivoShowDuration;
						adUnit.showSplashAd = isShowSplashAd;
						// secondSlotId is set only when the key is present, otherwise AdUnit's
						// default is kept; delay and bidEnabled below become 0 and false when
						// absent.
						if (unitObject.has(AdConstants.KEY_SECOND_SLOT_ID)) {
							adUnit.secondSlotId = slotId2;
						}
						adUnit.delay = startDelayTime;
						adUnit.bidEnabled = unitObject.optInt(AdConstants.KEY_BID_ENABLED) == 1;

						adUnits.add(adUnit);
					}
					interItem.setAdUnits(adUnits);
					// These units become loadedAds at the start of the next parse.
					pendingAds.addAll(adUnits);
				}
				interstitialConfigs.put(AdType.INTERSTITIAL + "_" + interItem.getPlacement(), interItem);
			}
		} catch (Throwable th) {
			LogHelper.e("插屏广告配置解析时发现异常", th);
		}
	}

	/**
	 * Treats the whole reward object as one placement named KEY_REWARD_VIDEO, or LOCAL_PLACEMENT
	 * for the built-in config, so each parse yields at most one reward item.
	 */
	private void parseRewardConfig(JSONObject rewardvideoObject, List<String> adTypeList) {
		try {
			RewardVideoAdItem rewardItem = new RewardVideoAdItem();
			rewardItem.setPlacement(AdConstants.KEY_REWARD_VIDEO);
			if(usingLocalConfig) {
				rewardItem.setPlacement(AdConstants.LOCAL_PLACEMENT);
			}
			if(rewardvideoObject.has(AdConstants.KEY_LOADED)) {
				rewardItem.setLoaded(rewardvideoObject.optInt(AdConstants.KEY_LOADED) == 1);
			}
			AdPlacement adPlacement = new AdPlacement(rewardItem.getPlacement());
			if(rewardvideoObject.has(AdConstants.KEY_INTERVAL)) {
				adPlacement.setIntervalMillis(rewardvideoObject.optInt(AdConstants.KEY_INTERVAL) * 1000);
			}
			// Total-show limit; 0 when the key is absent.
			adPlacement.setMaxTotalShows(rewardvideoObject.optInt(AdConstants.KEY_MAX_SHOWS));
			if(rewardvideoObject.has(AdConstants.KEY_SUBSCENES)) {
				JSONObject subsceneObject = rewardvideoObject.optJSONObject(AdConstants.KEY_SUBSCENES);
				if(subsceneObject != null && subsceneObject.length() > 0) {
					Iterator<String> subsceneIter = subsceneObject.keys();
					while(subsceneIter != null && subsceneIter.hasNext()) {
						String subsceneNetwork = subsceneIter.next();
						String subsceneData = subsceneObject.optString(subsceneNetwork);
						String[] subsceneAry = subsceneData.split(",");
						for (String subscene : subsceneAry) {
							adPlacement.putShowNetwork(subscene, subsceneNetwork);
						}
					}
				}
			}
			rewardItem.setAdPlacement(adPlacement);
			// Stored from KEY_REWARD_COUNT, and 0 when the key is absent.
			rewardItem.setRewardTime(rewardvideoObject.optInt(AdConstants.KEY_REWARD_COUNT));
			rewardItem.setPriority(rewardvideoObject.optInt(AdConstants.KEY_PRIORITY, -1));
			// The video is required (isRewarded) by default when the key is absent.
			if(rewardvideoObject.has(AdConstants.KEY_AUTO_LOAD)) {
				rewardItem.setRewarded(rewardvideoObject.optInt(AdConstants.KEY_AUTO_LOAD) == 1);
			} else {
			    rewardItem.setRewarded(true);
            }
			JSONArray unitArray = rewardvideoObject.optJSONArray(AdConstants.KEY_UNITS);
			if(unitArray != null && unitArray.length() > 0) {
				ArrayList<AdUnit> adUnits = new ArrayList<AdUnit>();
				ArrayList<String> adSources = new ArrayList<String>();
				for(int i = 0, j = unitArray.length(); i < j; i++) {
					JSONObject unitObject = (JSONObject) unitArray.get(i);
					String networkName = unitObject.optString(AdConstants.KEY_NETWORK_NAME);
					String adUnitId = unitObject.optString(AdConstants.KEY_AD_UNIT_ID);
					String admobId = unitObject.optString(AdConstants.KEY_ADMOB_ID);
					String facebookId = unitObject.optString(AdConstants.KEY_FACEBOOK_ID);
					String vungleId = unitObject.optString(AdConstants.KEY_VUNGLE_ID);
					String zoneId = unitObject.optString(AdConstants.KEY_ZONE_ID);
					String placementId = unitObject.optString(AdConstants.KEY_PLACEMENT_ID);
					String adInstanceId = unitObject.optString(AdConstants.KEY_INSTANCE_ID);
					String adTypeStr = unitObject.optString(AdConstants.KEY_AD_TYPE);
					String appId = unitObject.optString(AdConstants.KEY_APP_ID);
					int createdAtSecond = unitObject.optInt(AdConstants.KEY_CREATED_AT);
					String adInstanceType = unitObject.optString(AdConstants.KEY_INSTANCE_TYPE);
					int slotIndex = unitObject.optInt(AdConstants.KEY_SLOT_INDEX);
					String slotId = unitObject.optString(AdConstants.KEY_SLOT_ID);
					String spotId = unitObject.optString(AdConstants.KEY_SPOT_ID);
					String appodealSlot = unitObject.optString(AdConstants.KEY_APPODEAL_SLOT);
					String appKey = unitObject.optString(AdConstants.KEY_ADX_BANNER_SIZE);
					String vivoId = unitObject.optString(AdConstants.KEY_VIVO_ID);
					String vivoToken = unitObject.optString(AdConstants.KEY_VIVO_TOKEN);
					String vivoLoadDuration = unitObject.optString(AdConstants.KEY_STRATEGY);
					String vivoShowDuration = unitObject.optString(AdConstants.KEY_VIVO_SHOW_DURATION);
					String loadSize = unitObject.optString(AdConstants.KEY_LOAD_SIZE);
					boolean isShowSplashAd = unitObject.optInt(AdConstants.KEY_SHOW_SPLASH) == 1;
					int slotId2 = unitObject.optInt(AdConstants.KEY_SECOND_SLOT_ID);
					int startDelayTime = unitObject.optInt(AdConstants.KEY_START_DELAY);
					if(adTypeList != null && !adTypeList.contains(networkName)) {
						adTypeList.add(networkName);
					}
					if(!adSources.contains(networkName)) {
						adSources.add(networkName);
					}
					AdUnit adUnit = new AdUnit(AdType.REWARDVIDEO);
					adUnit.networkName = networkName;
					adUnit.adUnitId = adUnitId;
					adUnit.admobId = admobId;
					adUnit.facebookId = facebookId;
					adUnit.vungleId = vungleId;
					adUnit.zoneId = zoneId;
					adUnit.placementId = placementId;
					adUnit.extraTag = unitObject.optString(AdConstants.KEY_LOCATION);
					adUnit.instanceId = adInstanceId;
					adUnit.adTypeName = adTypeStr;
					adUnit.appId = appId;
					adUnit.createdAt = createdAtSecond * 1000L;
					adUnit.extraJson = unitObject.toString();
					adUnit.slotId = slotId;
					adUnit.instanceType = adInstanceType;
					adUnit.slotIndex = slotIndex;
					adUnit.spotId = spotId;
					adUnit.appodealSlot = appodealSlot;
					adUnit.appKey = appKey;
					adUnit.vivoId = vivoId;
					adUnit.vivoToken = vivoToken;
					adUnit.vivoLoadDuration = vivoLoadDuration;
					adUnit.vivoShowDuration = vivoShowDuration;
					adUnit.showSplashAd = isShowSplashAd;
					adUnit.loadSize = loadSize;
					if (unitObject.has(AdConstants.KEY_SECOND_SLOT_ID)) {
						adUnit.secondSlotId = slotId2;
					}
					adUnit.delay = startDelayTime;
					adUnit.bidEnabled = unitObject.optInt(AdConstants.KEY_BID_ENABLED) == 1;

					adUnits.add(adUnit);
				}
				rewardItem.setAdUnits(adUnits);
				// Reward units join the interstitial units in pendingAds.
				pendingAds.addAll(adUnits);
			}
			rewardConfigs.put(AdType.REWARDVIDEO + "_" + rewardItem.getPlacement(), rewardItem);
		} catch(Throwable th) {
			LogHelper.e("视频广告配置解析时发现异常", th);
		}
	}

	/**
	 * The key must include the type prefix, underscore and placement used when the maps were
	 * filled; a bare placement name finds nothing.
	 */
	public BannerAdItem getBannerConfig(String pl) {
		return bannerConfigs.get(pl);
	}

	public InterstitialAdItem getInterstitialConfig(String pl) {
		return interstitialConfigs.get(pl);
	}

	public RewardVideoAdItem getRewardConfig(String pl) {
		return rewardConfigs.get(pl);
	}

	/**
	 * Returns the live list, which the next parse clears and refills.
	 */
	public ArrayList<AdUnit> getLoadedAds() {
		return loadedAds;
	}

	/**
	 * Returns the live list, which the next parse empties and refills.
	 */
	public ArrayList<AdUnit> getPendingAds() {
		return pendingAds;
	}

	/**
	 * Any mode above 0 turns on debug logging in both the logger and the analysis library; 0 or a
	 * negative value turns it off.
	 */
	private void applyDebugMode(long mode) {
		debugEnabled = mode > 0;
		LogHelper.enableDebugMode(debugEnabled);
		UpAnalysis.enableDebugMode(debugEnabled);
	}

	public boolean isDebugEnabled() {
		return debugEnabled;
	}

	private void applyReporting(boolean enabled){
		UpBaseSdk.setIsOpenReporting(enabled);
	}

	/**
	 * True if any placement of any type was parsed.
	 */
	private boolean hasAnyConfig() {
		return bannerConfigs.size() > 0 || interstitialConfigs.size() > 0 || rewardConfigs.size() > 0;
	}

	/**
	 * Does nothing when loading is already switched on or was requested, since parsing and
	 * reconnection load in those cases. Otherwise it loads now if any config exists, or sets
	 * pendingLoad so the next parse loads.
	 */
	public void tryLoadAds() {
		if(loadOnStartup || loadRequested) {
			return;
		}
		if(hasAnyConfig()) {
			loadAllAds();
		} else {
			pendingLoad = true;
		}
	}

	/**
	 * Preloads interstitial and reward adapters at most once every five minutes, and only when
	 * loading is on or was requested.
	 */
	private void refreshAdapterCaches() {
		if(interstitialConfigs.size() == 0 && rewardConfigs.size() == 0) {
			return;
		}
		if(!loadOnStartup && !loadRequested) {
			return;
		}
		// The first call only sets the timestamp, so it never preloads by itself.
		if(lastRefreshElapsed == 0) {
			lastRefreshElapsed = SystemClock.elapsedRealtime();
		}
		// 距上次刷新不足5分钟则跳过
		if (SystemClock.elapsedRealtime() - lastRefreshElapsed <= 300000L) {
			return;
		}
		lastRefreshElapsed = SystemClock.elapsedRealtime();
		// Preloading runs on a background thread; errors are logged and stop the remaining
		// adapters.
		TaskRunner.runInBackground(new Runnable() {
			@Override
			public void run() {
				try {
					//遍历插屏广告配置获取对应的广告适配器
					if (interstitialConfigs != null && interstitialConfigs.size() > 0) {
						for (InterstitialAdItem interstitial : interstitialConfigs.values()) {
							AdapterRegistry.getAdapter(interstitial).preload(UPAdsSdk.getContext());
						}
					}
					//遍历激励视频配置获取对应的广告适配器
					if (rewardConfigs != null && rewardConfigs.size() > 0) {
						for (RewardVideoAdItem rewardItem : rewardConfigs.values()) {
							AdapterRegistry.getAdapter(rewardItem).preload(UPAdsSdk.getContext());
						}
					}

				} catch (Throwable th) {
					LogHelper.e(th.getMessage());
				}
			}
		});
	}

	/**
	 * Called after each successful parse; loads when loading is on, was requested before, or was
	 * deferred by tryLoadAds.
	 */
	private void loadIfPending() {
		if(loadOnStartup || loadRequested || pendingLoad) {
			loadAllAds();
		}
	}

	/**
	 * Asks the adapter of every interstitial and reward placement to load, on a background thread;
	 * banner placements are not loaded here.
	 */
	public void loadAllAds() {
		TaskRunner.runInBackground(new Runnable() {
			@Override
			public void run() {
				try{
					// Set before loading, so later parses and reconnections load again, and
					// pendingLoad is consumed.
					loadRequested = true;
					pendingLoad = false;
					//实际加载广告的时间赋值刷新时间
					lastRefreshElapsed = SystemClock.elapsedRealtime();
					//遍历插屏广告配置获取对应的广告适配器
					if (interstitialConfigs != null && interstitialConfigs.size() > 0) {
						for (InterstitialAdItem interstitial : interstitialConfigs.values()) {
							AdapterRegistry.getAdapter(interstitial).load(UPAdsSdk.getContext());
						}
					}
					//遍历激励视频配置获取对应的广告适配器
					if (rewardConfigs != null && rewardConfigs.size() > 0) {
						for (RewardVideoAdItem rewardItem : rewardConfigs.values()) {
							AdapterRegistry.getAdapter(rewardItem).load(UPAdsSdk.getContext());
						}
					}
				}catch (Throwable e){
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * Returns the live map, which a later parse may replace with a new one.
	 */
	public Map<String, InterstitialAdItem> getInterstitialConfigs(){return this.interstitialConfigs;}

    /**
     * Adding the same listener twice has no effect.
     */
    public void addNetworkListener(NetworkListener listener) {
		synchronized (networkListeners) {
		    if(!networkListeners.contains(listener)) {
                networkListeners.add(listener);
            }
        }
	}

    public void removeNetworkListener(NetworkListener listener) {
        synchronized (networkListeners) {
            if(networkListeners.contains(listener)) {
                networkListeners.remove(listener);
            }
        }
    }

	/**
	 * Delegates to the throttled preload, so calls less than five minutes after the last load or
	 * preload do nothing.
	 */
	public void reportAdLoads() {
		refreshAdapterCaches();
	}

}
