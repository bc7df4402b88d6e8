// Stand-in for the MoPub SDK's MoPubReward (the SDK is not served here): only the members this project calls.
package com.mopub.common;

public class MoPubReward {
    private final boolean successful;
    private final int amount;

    public MoPubReward(boolean successful, int amount) {
        this.successful = successful;
        this.amount = amount;
    }

    public int getAmount() {
        return amount;
    }

    public boolean isSuccessful() {
        return successful;
    }
}
