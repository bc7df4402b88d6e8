// Stand-in for the ironSource SDK's IronSourceSegment (the SDK is not served here): only the members this project calls.
package com.ironsource.mediationsdk;

public class IronSourceSegment {
    private int age;

    public void setAge(int age) {
        this.age = age;
    }
}
