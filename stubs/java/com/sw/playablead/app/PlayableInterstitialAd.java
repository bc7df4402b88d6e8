// Stand-in for the playable ad SDK's PlayableInterstitialAd (the SDK is not served here): only the members this
// project calls; load/show behaviour is in PlayableStandInAd.
package com.sw.playablead.app;

import android.content.Context;

public class PlayableInterstitialAd extends PlayableStandInAd {
    private final String appId;
    private boolean debug;
    private String cpApId;

    public PlayableInterstitialAd(Context context, String appId, boolean ipForeign) {
        this.appId = appId;
    }

    @Override
    String adId() {
        return appId;
    }

    public void setAdListener(PlayableAdListener listener) {
        listen(listener);
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setCpApId(String cpApId) {
        this.cpApId = cpApId;
    }

    public void destroy() {
        release();
    }
}
