/*
 * Reports the outcome of a request: loaded, failed with a message, or bid with price and details.
 */
package com.up.ads.load.manager;

public interface LoadCallback<T> {
    void onLoaded(T request);

    void onError(T request, String error);

    void onBid(T request, double price, String requestId, String bidInfo);
}
