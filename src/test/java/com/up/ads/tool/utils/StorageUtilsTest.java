package com.up.ads.tool.utils;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class StorageUtilsTest {

    @Test
    public void externalStorageOnTheDataPartitionIsCountedOnce() {
        ShadowStatFs.registerStats(Environment.getRootDirectory(), 1000, 500, 500);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 40000, 40000);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 40000, 40000);
        StorageUtils.checkAvailableSpaceOfDesk();
        StorageUtils.checkInnerSdCardAvailable();
        // Root's 1000 blocks plus data's 100000, at ShadowStatFs's 4096-byte block, give 101000 *
        // 4096 = 413,696,000 bytes. External storage, with the data partition's stats, adds
        // nothing.
        assertEquals((1000 + 100000) * 4096L, StorageUtils.getTotalStorageSize());
    }
}
