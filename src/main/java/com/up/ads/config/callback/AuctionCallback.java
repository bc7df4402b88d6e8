package com.up.ads.config.callback;

/**
 * The answer of an asynchronous request: a value, or the failure.
 */
public interface AuctionCallback<T> {

    void onSuccess(T result);

    /**
     * AdsConfigFactory ignores this, so its stored config stays unchanged.
     */
    void onFailed(Exception e);
}
