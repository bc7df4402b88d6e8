// Stand-in for the AdColony SDK's AdColonyAppOptions (the SDK is not served here): only the members this project calls.
package com.adcolony.sdk;

public class AdColonyAppOptions {
    private AdColonyUserMetadata userMetadata;
    private String gdprConsentString;
    private boolean gdprRequired;

    public AdColonyAppOptions setUserMetadata(AdColonyUserMetadata metadata) {
        userMetadata = metadata;
        return this;
    }

    public AdColonyAppOptions setGDPRConsentString(String consent) {
        gdprConsentString = consent;
        return this;
    }

    public AdColonyAppOptions setGDPRRequired(boolean required) {
        gdprRequired = required;
        return this;
    }
}
