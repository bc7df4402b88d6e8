// Stand-in for the maio SDK's FailNotificationReason (the SDK is not served here): the reason passed to onFailed.
package jp.maio.sdk.android;

/**
 * Only UNKNOWN here; maio's enum has more reasons.
 */
public enum FailNotificationReason {
    UNKNOWN
}
