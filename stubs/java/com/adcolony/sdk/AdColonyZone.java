// Stand-in for the AdColony SDK's AdColonyZone (the SDK is not served here): handed to onRequestNotFilled.
package com.adcolony.sdk;

public class AdColonyZone {
    private final String zoneId;

    AdColonyZone(String zoneId) {
        this.zoneId = zoneId;
    }
}
