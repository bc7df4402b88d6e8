// Stand-in for the maio SDK's MaioAdsListener (the SDK is not served here): the callbacks this project implements.
// onFinishedAd(playtime, skipped, duration, zoneId).
package jp.maio.sdk.android;

public interface MaioAdsListener {
    void onInitialized();

    void onChangedCanShow(String zoneId, boolean canShow);

    void onOpenAd(String zoneId);

    void onStartedAd(String zoneId);

    void onFinishedAd(int playtime, boolean skipped, int duration, String zoneId);

    void onClosedAd(String zoneId);

    void onClickedAd(String zoneId);

    void onFailed(FailNotificationReason reason, String zoneId);
}
