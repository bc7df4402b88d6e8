/*
 * Banner-sized variant: fixes the ad type to BANNER, which picks the config key, the first load
 * delay and the adapter size.
 */
package com.up.ads.wrapper.banner;

import android.app.Activity;
import android.content.Context;

import com.up.ads.adnetwork.AdType;

public class BannerAd extends AbstractBannerAd{

    /**
     * 请尽可能使用该方法
     */
    public BannerAd(Activity context, String placement) {
        super(context, placement);
    }

    @Deprecated
    public BannerAd( Context context, String placement) {
        super(context, placement);
    }

    @Override
    public AdType getAdType() {
        return AdType.BANNER;
    }
}
