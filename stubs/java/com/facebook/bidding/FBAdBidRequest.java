// Stand-in for Facebook Audience Network bidding's FBAdBidRequest (the SDK is not served here):
// only the members this project calls. No network: a bid for a non-empty placement id succeeds
// at a fixed price (BID_PRICE USD), an empty one fails. The response is posted to the main looper.
package com.facebook.bidding;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class FBAdBidRequest {
    /** Price of every successful stand-in bid. */
    public static final double BID_PRICE = 1.0;

    private final String placementId;
    private final FBAdBidFormat format;

    public interface BidResponseCallback {
        void handleBidResponse(FBAdBidResponse response);
    }

    public FBAdBidRequest(Context context, String appId, String placementId, FBAdBidFormat format) {
        this.placementId = placementId;
        this.format = format;
    }

    /**
     * The platform id is ignored here; the real request sends it with the bid.
     */
    public FBAdBidRequest withPlatformId(String platformId) {
        return this;
    }

    public void getFBBid(final BidResponseCallback callback) {
        final FBAdBidResponse response;
        if (TextUtils.isEmpty(placementId)) {
            response = new FBAdBidResponse(false, 0.0, "USD", placementId, null);
        } else {
            response = new FBAdBidResponse(true, BID_PRICE, "USD", placementId, "bid:" + format + ":" + placementId);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.handleBidResponse(response);
            }
        });
    }
}
