package com.up.ads.adnetwork;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;

public class AdUnitTest {
    @Test
    public void equalUnitsAreOneSetMember() {
        // Two units with the same type, network and zone id must be equal and hash alike, or the
        // set would hold two.
        assertEquals(1, new HashSet<>(Arrays.asList(maio("zone-1"), maio("zone-1"))).size());
    }

    private static AdUnit maio(String zoneId) {
        AdUnit unit = new AdUnit(AdType.REWARDVIDEO);
        unit.networkName = "maio";
        unit.zoneId = zoneId;
        return unit;
    }
}
