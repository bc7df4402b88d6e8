// Stand-in for the AdColony SDK's AdColonyUserMetadata (the SDK is not served here): only the members this project calls.
package com.adcolony.sdk;

public class AdColonyUserMetadata {
    private int userAge;

    public AdColonyUserMetadata setUserAge(int age) {
        userAge = age;
        return this;
    }
}
