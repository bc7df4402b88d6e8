/*
 * Declares a load strategy over adapters of type T that creates an ad per network name, binds an
 * ad to a request id, takes its AdItem config and can load or preload with a Context.
 */
package com.up.ads.load.adapter;

import android.content.Context;

import com.up.ads.adapter.BaseAdAdapter;
import com.up.ads.adunit.model.AdItem;

import java.util.HashSet;

public interface Adapter<T extends BaseAdAdapter> {
    T createAd(Context ctx, String networkName, boolean reload);

    void load(Context ctx);
    void bindAd(T ad, String requestId);
    void setRequest(AdItem config);
    HashSet getReadyNetworkNames();
    void preload(Context ctx);
}
