package com.up.ads.load.adapter;

import android.content.Context;

import com.up.ads.adapter.BaseAdAdapter;
import com.up.ads.adunit.model.AdItem;

import java.util.HashSet;

/**
 * Strategy that creates and binds ads of type T and drives their loading.
 */
public interface Adapter<T extends BaseAdAdapter> {
    T createAd(Context ctx, String adUnitId, boolean isDebug);

    void init(Context ctx);
    void bindAd(T ad, String requestId);
    void setRequest(AdItem config);
    HashSet getRequiredKeys();
    void preload(Context ctx);
}
