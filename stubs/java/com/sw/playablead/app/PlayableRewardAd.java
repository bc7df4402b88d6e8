// Stand-in for the playable ad SDK's PlayableRewardAd (the SDK is not served here): only the members this project
// calls. getInstance keeps one ad per placement until it is destroyed; load/show behaviour is in PlayableStandInAd.
package com.sw.playablead.app;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class PlayableRewardAd extends PlayableStandInAd {
    private static final Map<String, PlayableRewardAd> instances = new HashMap<>();

    private final String placementId;
    private boolean debug;

    private PlayableRewardAd(String placementId) {
        this.placementId = placementId;
    }

    @Override
    String adId() {
        return placementId;
    }

    public static synchronized PlayableRewardAd getInstance(Context context, String placementId, boolean ipForeign) {
        PlayableRewardAd ad = instances.get(placementId);
        if (ad == null) {
            ad = new PlayableRewardAd(placementId);
            instances.put(placementId, ad);
        }
        return ad;
    }

    public void setAdListener(PlayableRewardListener listener) {
        listen(listener);
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void destroy() {
        release();
        synchronized (PlayableRewardAd.class) {
            if (instances.get(placementId) == this) instances.remove(placementId);
        }
    }
}
