// Stand-in for the nend SDK's NendAdRewardItem (the SDK is not served here): passed to onRewarded; the project reads
// nothing from it.
package net.nend.android;

/**
 * Lacks the real item's currency name and amount.
 */
public class NendAdRewardItem {
    NendAdRewardItem() {
    }
}
