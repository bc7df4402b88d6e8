/*
 * Callback that receives one String message through its single method.
 */
package com.up.ads.analytics.events;

/** 字符串回调接口 */
public interface StringCallback {
    void onMessage(String msg);
}
