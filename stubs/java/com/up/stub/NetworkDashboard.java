// Stands in for the ad networks' dashboards, where a game sets up its placements (not reachable here). The SDKs whose
// ads have no load call (Unity Ads, maio, ironSource rewarded) announce the placements set up for the game once they
// start; here those are the ids that the game's own ad config names, as AdsConfigManager parsed it.
package com.up.stub;

import com.up.ads.adnetwork.AdUnit;
import com.up.ads.adunit.model.AdsConfigManager;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

public final class NetworkDashboard {
    private NetworkDashboard() {
    }

    /** The distinct ids, in config order, that idOf gives for the config's interstitial and reward units setUp accepts. */
    public static Set<String> ids(Predicate<AdUnit> setUp, Function<AdUnit, String> idOf) {
        Set<String> ids = new LinkedHashSet<>();
        for (AdUnit unit : new ArrayList<>(AdsConfigManager.getInstance().getPendingAds())) {
            if (setUp.test(unit)) {
                ids.add(idOf.apply(unit));
            }
        }
        return ids;
    }
}
