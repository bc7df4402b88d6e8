/*
 * Rectangle-sized variant: fixes the ad type to RECTANGLE, which picks the config key, the first
 * load delay and the adapter size.
 */
package com.up.ads.wrapper.banner;

import android.app.Activity;
import android.content.Context;

import com.up.ads.adnetwork.AdType;

public class RectangleBannerAd extends AbstractBannerAd{
    public RectangleBannerAd(Activity context, String placement) {
        super(context, placement);
    }

    @Deprecated
    public RectangleBannerAd(Context context, String placement) {
        super(context, placement);
    }

    @Override
    public AdType getAdType() {
        return AdType.RECTANGLE;
    }
}
