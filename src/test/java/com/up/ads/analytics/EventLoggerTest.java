package com.up.ads.analytics;

import static org.junit.Assert.assertEquals;

import com.up.ads.analytics.events.EventLogger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventLoggerTest {

    @Test
    public void sessionIdIsKeptApartFromTheAppKey() {
        String appKey = EventLogger.getAppKey();
        EventLogger.setSessionId("session-1");
        assertEquals("session-1", EventLogger.getSessionId());
        assertEquals(appKey, EventLogger.getAppKey());
    }
}
