/*
 * Loads and shows an Audience Network interstitial, either as a plain load or through a bid. load
 * returns early for a COPPA-restricted child, for missing config and while a held bid waits.
 * Otherwise it initializes the network and picks loadBidding when the bidding class exists and
 * bidding or local fallback is on, or loadInterstitial if not. A successful bid is either held and
 * reported by price through onBid until settleBid decides it, or sent straight to a server auction
 * through callAuction; a win loads the bid payload through loadFromBid. A failed bid, a failed
 * auction request or an exception falls back to a plain load, and both load paths share adListener
 * for their results.
 */
package com.up.ads.interstitial2;

import android.content.Context;
import android.text.TextUtils;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.bidding.FBAdBidFormat;
import com.facebook.bidding.FBAdBidRequest;
import com.facebook.bidding.FBAdBidResponse;
import com.up.ads.UPAdsSdk;
import com.up.ads.util.AdSdkChecker;
import com.up.ads.strings2.AdConstants;
import com.up.ads.load.manager.LoadCallback;
import com.up.ads.adunit.model.AdsConfigManager;
import com.up.ads.adnetwork.AdNetwork;
import com.up.ads.config.AdsConfigClient;
import com.up.ads.config.callback.AuctionCallback;
import com.up.ads.tool.LogHelper;
import com.up.ads.strings.HttpConstants;
import com.up.ads.common.util.TaskRunner;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookInterstitialAdapter extends BaseInterstitialAdapter {
    private Context context;
    private InterstitialAd interstitialAd;
    private LoadCallback callback;
    /**
     * The configured ad unit id, also passed as the placement of the bid request.
     */
    private String placementId;
    /**
     * Prefix of placementId that is used as the platform id of the bid request.
     */
    private String platformId;
    /**
     * True once a bid succeeds; while it is set, generateRequestId keeps the id the bid was
     * reported with. Only a new bid request or settleBid clears it.
     */
    private boolean bidSuccess;
    /**
     * Held only on the local-fallback path, until settleBid uses it for a win or a loss.
     */
    private FBAdBidResponse bidResponse;
    /**
     * Set when a local-fallback bid is held; load returns early until settleBid clears it.
     */
    private boolean bidReady;

    public static FacebookInterstitialAdapter create(Context context) {
        // Returns null instead of an adapter when the user is a child and COPPA handling is on, so
        // callers must handle a missing adapter.
        if (UPAdsSdk.isChild() && AdsConfigManager.getInstance().openCoppa) {
            return null;
        }
        return new FacebookInterstitialAdapter(context);
    }

    private FacebookInterstitialAdapter(Context context) {
        this.context = context;
    }

    @Override
    public String getType() {
        return AdNetwork.FACEBOOK.getKey();
    }

    @Override
    public void generateRequestId() {
        // After a successful bid, the current request id is kept, so later calls reuse the id sent
        // with the bid; otherwise a new id is made as usual.
        if (!bidSuccess) {
            super.generateRequestId();
        }
    }

    @Override
    public void load(LoadCallback loadCallback) {
        // The same COPPA guard as create, rechecked at load time; it returns without any callback.
        if (UPAdsSdk.isChild() && AdsConfigManager.getInstance().openCoppa) {
            LogHelper.cpLogW("FacebookInterstitialAdapter coppa is child, skip load");
            return;
        }

        if (config == null) {
            return;
        }

        // A missing ad unit id only logs a warning and returns, with no load callback.
        if (TextUtils.isEmpty(config.adUnitId)) {
            LogHelper.w("FacebookInterstitialAdapter 配置有错，请检查配置参数");
            return;
        }

        // a bid is still waiting for its auction result
        if (bidReady) {
            return;
        }
        callback = loadCallback;
        placementId = config.adUnitId;
        // platformId is the text before the first underscore, e.g. "123_456" gives "123"; an id
        // without one is taken whole.
        if (!TextUtils.isEmpty(placementId)) {
            platformId = placementId.split("_", -1)[0];
        }

        // Any Throwable from initialization is ignored and loading continues.
        try {
            if (!AudienceNetworkAds.isInitialized(context)) {
                AudienceNetworkAds.initialize(context);
            }
        } catch (Throwable throwable) {
        }

        // Bidding is tried only when the bidding class is found by name and either
        // config.bidEnabled or local fallback is on; local fallback forces bidding even when
        // config disables it.
        if (TaskRunner.isClassAvailable("com.facebook.bidding.FBAdBidRequest") && (config.bidEnabled || AdsConfigManager.getInstance().useLocalFallback)) {
            loadBidding();
        } else {
            loadInterstitial();
        }
    }

    private void loadInterstitial() {
        // The ad is created and loaded on the main thread; any exception is reported as a load
        // error.
        TaskRunner.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Every plain load makes a new ad object that replaces the field.
                    interstitialAd = new InterstitialAd(UPAdsSdk.getContext(), config.adUnitId);
                    interstitialAd.setAdListener(adListener);
                    interstitialAd.loadAd();

                } catch (Throwable throwable) {
                    if (callback != null) {
                        callback.onError(config.buildPlacementKey(), "FacebookInterstitialAdapter failed with throwable: " + throwable.getMessage());
                    }
                }
            }
        });
    }

    private void loadBidding() {
        // The bid request runs on a worker thread; both load paths it may start then post to the
        // main thread.
        TaskRunner.runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                try {
                    FBAdBidRequest bidRequest = new FBAdBidRequest(UPAdsSdk.getContext(), platformId, placementId, FBAdBidFormat.INTERSTITIAL).withPlatformId(platformId);
                    // The previous bid state is cleared before the new request, so a failed bid
                    // leaves bidSuccess false and generateRequestId makes a fresh id again.
                    bidResponse = null;
                    bidSuccess = false;
                    bidRequest.getFBBid(new FBAdBidRequest.BidResponseCallback() {
                        @Override
                        public void handleBidResponse(FBAdBidResponse fbAdBidResponse) {
                            if (fbAdBidResponse != null && fbAdBidResponse.isSuccess()) {
                                // The id is generated before bidSuccess is set; in the other order
                                // generateRequestId would skip, and the bid would carry the old
                                // id.
                                generateRequestId();
                                bidSuccess = true;
                                // With local fallback the response is held and only its price is
                                // reported. Win or loss is settled later through settleBid.
                                // Without it, the server auction decides.
                                if (AdsConfigManager.getInstance().useLocalFallback) {
                                    bidResponse = fbAdBidResponse;
                                    bidReady = true;
                                    // Price and currency are stored as strings, for example a
                                    // price of 1.5 becomes "1.5". A failure while building the
                                    // JSON is ignored, and whatever was added by then is sent.
                                    JSONObject data = new JSONObject();
                                    try {
                                        data.put("price", fbAdBidResponse.getPrice() + "");
                                        data.put("currency", fbAdBidResponse.getCurrency() + "");

                                    } catch (Throwable throwable) {
                                    }
                                    if (callback != null) {
                                        callback.onBid(config.buildPlacementKey(), fbAdBidResponse.getPrice(), getRequestId(), data.toString());
                                    }
                                } else {
                                    callAuction(fbAdBidResponse);
                                }

                            } else {
                                // A null or unsuccessful bid response falls back to a plain load.
                                loadInterstitial();
                            }
                        }
                    });

                } catch (Throwable throwable) {
                    // Any exception while building or sending the bid request also falls back to a
                    // plain load.
                    loadInterstitial();
                }
            }
        });
    }

    /**
     * Sends this request's id and the bid price to the config server as a one-item array under
     * "d", with config.appKey URL-encoded, and acts on the reply. A failed request, or an
     * exception before the call, falls back to a plain load, and the bid gets no win or loss
     * notice.
     */
    public void callAuction(final FBAdBidResponse fbAdBidResponse) {
        try {
            double fi = fbAdBidResponse.getPrice();
            JSONArray jsonArray = new JSONArray();
            JSONObject item = new JSONObject();
            item.put(AdConstants.REQUEST_ID_KEY, getRequestId());
            item.put("fi", fi);
            jsonArray.put(item);

            JSONObject params = new JSONObject();
            params.put("d", jsonArray);
            AdsConfigClient.reportCallback(UPAdsSdk.getContext(), params.toString(), "f", URLEncoder.encode(config.appKey, HttpConstants.ENCODING), new AuctionCallback() {
                @Override
                public void onSuccess(Object result) {
                    handleResult((String) result);
                }

                public void handleResult(String result) {
                    LogHelper.i("FacebookInterstitialAdapter bidding callauction return " + result);
                    // Only the exact reply "win" loads the bid. Any other reply notifies a loss,
                    // loads nothing and reports the load failed. The load is queued before
                    // notifyWin is sent.
                    if (result.equals("win")) {
                        loadFromBid(fbAdBidResponse);
                        fbAdBidResponse.notifyWin();
                    } else {
                        fbAdBidResponse.notifyLoss();
                        if (callback != null) {
                            callback.onError(config.buildPlacementKey(), "FacebookInterstitialAdapter bidding callauction return " + result);
                        }
                    }
                }

                @Override
                public void onFailed(Exception e) {
                    LogHelper.i("FacebookInterstitialAdapter bidding callauction failed ");
                    loadInterstitial();
                }
            });

        } catch (Throwable throwable) {
            loadInterstitial();
        }
    }

    /**
     * Settles a held local-fallback bid: true loads it and notifies a win, false notifies a loss.
     * bidSuccess and bidReady are always cleared so the next request gets a new id and loads
     * again. Does nothing when no response is held.
     */
    @Override
    public void settleBid(boolean won) {
        bidSuccess = false;
        bidReady = false;
        if (bidResponse != null) {
            if (won) {
                loadFromBid(bidResponse);
                bidResponse.notifyWin();
            } else {
                bidResponse.notifyLoss();
            }
        }
    }

    /**
     * Loads the bid payload into a new ad on the main thread, using the placement id from the bid
     * response, not from config; any exception is reported as a load error.
     */
    public void loadFromBid(final FBAdBidResponse fbAdBidResponse) {
        TaskRunner.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    interstitialAd = new InterstitialAd(UPAdsSdk.getContext(), fbAdBidResponse.getPlacementId());
                    interstitialAd.setAdListener(adListener);
                    FacebookInterstitialAdapter.super.logRequest();
                    interstitialAd.loadAdFromBid(fbAdBidResponse.getPayload());
                } catch (Throwable throwable) {
                    if (callback != null) {
                        callback.onError(config.buildPlacementKey(), "FacebookInterstitialAdapter failed with throwable: " + throwable.getMessage());
                    }
                }
            }
        });
    }

    @Override
    public boolean isReady() {
        // Returns false for a COPPA-restricted child even when an ad was loaded earlier.
        if (UPAdsSdk.isChild() && AdsConfigManager.getInstance().openCoppa) {
            LogHelper.cpLogW("FacebookInterstitialAdapter coppa is child, isReady return false");
            return false;
        }
        // Also false once the network marks the loaded ad invalidated, or while the SDK check
        // fails.
        return interstitialAd != null && interstitialAd.isAdLoaded() && !interstitialAd.isAdInvalidated() && AdSdkChecker.isFacebookCoreReady();
    }

    @Override
    public void show() {
        // A false return from the network's show becomes an open-failed event; when the ad is not
        // ready, nothing is called and no event is sent.
        if (isReady() && !interstitialAd.show()) {
            if (listener != null) {
                listener.onAdOpenFailed("Facebook Interstitial show return false");
            }
        }
    }

    @Override
    public void destroy() {
        // destroy leaves the bid state alone, so a held bid still blocks load until settleBid
        // runs.
        if (interstitialAd != null) {
            interstitialAd.setAdListener(null);
            interstitialAd.destroy();
            interstitialAd = null;
        }
    }

    @Override
    public void recycleForPreload() {

    }

    @Override
    public void restoreForPreload() {

    }

    /**
     * Shared by both load paths: load results go to the load callback, and display, dismiss and
     * click events go to the listener. Impressions are ignored.
     */
    InterstitialAdListener adListener = new InterstitialAdListener() {
        @Override
        public void onInterstitialDisplayed(Ad ad) {
            LogHelper.d("Interstitial opened callback from " + getType());
            if (listener != null) {
                listener.onAdOpened();
            }

        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            LogHelper.d("Interstitial closed callback from " + getType());
            if (listener != null) {
                listener.onAdDismissed();
            }
        }

        @Override
        public void onError(Ad ad, AdError error) {
            LogHelper.d("Interstitial failed callback from " + getType());
            if (callback != null) {
                callback.onError(config.buildPlacementKey(), "FacebookInterstitialAdapter failed with code: " + error.getErrorCode() + " and message: " + error.getErrorMessage());
            }
        }

        @Override
        public void onAdLoaded(Ad ad) {
            LogHelper.d("Interstitial loaded callback from " + getType());

            if (callback != null) {
                callback.onLoaded(config.buildPlacementKey());
            }
        }

        @Override
        public void onAdClicked(Ad ad) {
            LogHelper.d("Interstitial clicked callback from " + getType());
            if (listener != null) {
                listener.onAdClicked();
            }
        }

        @Override
        public void onLoggingImpression(Ad ad) {

        }
    };
}
