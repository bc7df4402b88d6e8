/*
 * Loads a myTarget banner, creating a fresh MyTargetView for each load and attaching one listener
 * object that lives as long as the adapter. That listener reports to the BannerListener stored by
 * the latest loadAd and to the inherited clickListener. User consent is passed to the SDK before
 * every load.
 */
package com.up.ads.adapter.banner.network;

import android.text.TextUtils;
import android.view.View;

import com.my.target.ads.MyTargetView;
import com.my.target.common.MyTargetPrivacy;
import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.banner.BannerListener;
import com.up.ads.adnetwork.AdType;
import com.up.ads.tool.AccessPrivacyInfoManager;
import com.up.ads.tool.LogHelper;

public class VkBannerAdapter extends BannerAdapterBase {
    private MyTargetView myTargetView;
    private BannerListener bannerListener;
    /**
     * On load, the banner is started before lastLoadTime and loading are updated and the listener
     * is told.
     */
    MyTargetView.MyTargetViewListener viewListener = new MyTargetView.MyTargetViewListener() {
        @Override
        public void onLoad(MyTargetView banner) {
            banner.start();
            lastLoadTime = System.currentTimeMillis();
            loading = false;
            if (bannerListener != null) {
                bannerListener.onLoaded();
            }
        }

        @Override
        public void onNoAd(String reason, MyTargetView banner) {
            loading = false;
            if (bannerListener != null) {
                bannerListener.onFailed("VkBannerAdapter failed with message: " + reason);
            }
        }

        @Override
        public void onClick(MyTargetView banner) {
            if (clickListener != null) {
                clickListener.onClicked();
            }
        }
    };

    @Override
    public void loadAd(BannerListener listener) {
        if (config == null) {
            return;
        }
        // The id must be usable as a slot number. An empty id or "0" is rejected before the
        // listener is stored, so no callback follows.
        if (TextUtils.isEmpty(config.adUnitId) || config.adUnitId.equals("0")) {
            LogHelper.w("VkBannerAdapter 配置有错，请检查配置参数");
            return;
        }
        this.bannerListener = listener;

        // A non-numeric id leaves slotId at 0 and the load still goes ahead. Example: "12a" fails
        // to parse, so slot 0 is used.
        int slotId = 0;

        try {
            slotId = Integer.parseInt(config.adUnitId);
        } catch (Throwable e) {

        }
        MyTargetPrivacy.setUserConsent(AccessPrivacyInfoManager.isPrivacyInfoAccepted(UPAdsSdk.getContext()));

        // A new view is created on each load, after the previous one is destroyed; the second init
        // argument is 1 for RECTANGLE and 0 for any other size.
        destroy();
        if (adSize == AdType.RECTANGLE) {
            myTargetView = new MyTargetView(UPAdsSdk.getContext());
            myTargetView.init(slotId, 1);
        } else {
            myTargetView = new MyTargetView(UPAdsSdk.getContext());
            myTargetView.init(slotId, 0);
        }
        myTargetView.setListener(viewListener);
        // Marked after the new view exists, because destroy above cleared loading.
        this.markLoadStarted();
        myTargetView.load();
    }

    @Override
    public View getView() {
        return myTargetView;
    }

    @Override
    public void destroy() {
        loading = false;
        if (myTargetView != null) {
            myTargetView.destroy();
            myTargetView = null;
        }
    }
}
