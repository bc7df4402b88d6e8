package com.up.ads.analytics.events;

/** 事件记录接口 */
public interface EventSink {
    // 记录事件
    void report(String key, String value);
    // 检查是否可用
    boolean isAvailable();
    // 刷新缓冲区
    void flush();
}
