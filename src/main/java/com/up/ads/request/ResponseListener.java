package com.up.ads.request;

/**
 * 请求返回监听
 */
public interface ResponseListener {

    /**
     * errorCode is the HTTP status, 0 when none was received, or -400 for an empty URL.
     */
    void onError(String result,int errorCode);

    void onSuccess(String result,int code);
}
