package com.up.ads.analytics.storage.task;

public enum TaskType {
    /**
     * This type runs through plain execSQL like an insert, but never notifies a callback.
     */
    ALYDBOrderTypeResetSendState,
    ALYDBOrderTypeInsert,
    ALYDBOrderTypeQuery
}
