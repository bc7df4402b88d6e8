/*
 * Gates and records shows through the config's AdPlacement. A config with no placement is always
 * allowed to show, and recording a show for it does nothing.
 */
package com.up.ads.load.check;

import com.up.ads.adunit.model.AdItem;

public class AdLimitChecker {
    public static boolean canShow(AdItem config) {
        AdPlacement placement = config.getAdPlacement();
        if (placement == null) {
            return true;
        }
        return placement.checkLimits();
    }

    public static void recordShow(AdItem config) {
        AdPlacement placement = config.getAdPlacement();
        if (placement != null) {
            placement.recordShow();
        }
    }
}
