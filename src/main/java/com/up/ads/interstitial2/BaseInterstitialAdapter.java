/*
 * Base for interstitial adapters: it reports INTERSTITIAL as the ad type and gives subclasses a
 * request log line that is written only when SDK logging is on.
 */
package com.up.ads.interstitial2;

import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.BaseAdAdapter;
import com.up.ads.adnetwork.AdType;
import com.up.ads.tool.LogHelper;

public abstract class BaseInterstitialAdapter extends BaseAdAdapter {

    @Override
    public AdType getAdType() {
        return AdType.INTERSTITIAL;
    }

    protected void logRequest() {
        if (UPAdsSdk.isLogOpened()) {
            LogHelper.d("Interstitial request to server: " + getType());
        }
    }
}
