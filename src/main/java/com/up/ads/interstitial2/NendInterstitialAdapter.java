/*
 * Adapts nend full-board ads as an interstitial. Each load() builds a new loader from the app key
 * and slot index; on success it keeps the returned board and attaches fullBoardListener to it. The
 * adapter counts as ready when a board is held and the nend SDK check passes. show() displays the
 * board on the Activity captured at creation, and the board's click, show and dismiss events are
 * forwarded to the inherited listener.
 */
package com.up.ads.interstitial2;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.up.ads.UPAdsSdk;
import com.up.ads.adnetwork.AdNetwork;
import com.up.ads.load.manager.LoadCallback;
import com.up.ads.tool.LogHelper;
import com.up.ads.util.AdSdkChecker;

import net.nend.android.NendAdFullBoard;
import net.nend.android.NendAdFullBoardLoader;

public class NendInterstitialAdapter extends BaseInterstitialAdapter {

    private NendAdFullBoardLoader loader;
    private NendAdFullBoard fullBoard;

    private Activity activity;

    /**
     * Returns null for a non-Activity context, since display needs an Activity; callers must
     * handle a null adapter.
     */
    public static NendInterstitialAdapter create(Context context) {
        if (!(context instanceof Activity)) return null;
        return new NendInterstitialAdapter(context);
    }

    private NendInterstitialAdapter(Context context) {
        this.activity = (Activity) context;
    }

    @Override
    public String getType() {
        return AdNetwork.NEND.getKey();
    }

    @Override
    public void load(final LoadCallback loadCallback) {
        if (config == null) return;
        // A slotIndex of 0 counts as unset, so both a non-empty appKey and a non-zero slot are
        // required; otherwise load returns without calling the callback.
        if (TextUtils.isEmpty(config.appKey) || config.slotIndex == 0) {
            LogHelper.w("NendInterstitialAdapter 配置有错，请检查配置参数");
            return;
        }

        loader = new NendAdFullBoardLoader(UPAdsSdk.getContext(), config.slotIndex, config.appKey);

        super.logRequest();
        loader.loadAd(new NendAdFullBoardLoader.Callback() {
            @Override
            public void onSuccess(NendAdFullBoard nendAdFullBoard) {
                LogHelper.d("Interstitial loaded callback from " + getType());
                // The board is kept only on success; a failed load leaves any earlier board in
                // place, so isReady() can still be true after onFailure.
                fullBoard = nendAdFullBoard;
                fullBoard.setAdListener(fullBoardListener);

                if (null != loadCallback) {
                    loadCallback.onLoaded(config.buildPlacementKey());
                }
            }

            @Override
            public void onFailure(NendAdFullBoardLoader.FullBoardAdError fullBoardAdError) {
                LogHelper.d("Interstitial failed callback from " + getType());
                if (null != loadCallback) {
                    loadCallback.onError(config.buildPlacementKey(), "NendInterstitialAdapter failed with code: " + fullBoardAdError.toString());
                }
            }
        });
    }

    @Override
    public boolean isReady() {
        return fullBoard != null && AdSdkChecker.isNendReady();
    }

    @Override
    public void show() {
        if (isReady()) {
            fullBoard.show(activity);
        }
    }

    @Override
    public void destroy() {
        // Clearing fullBoard makes isReady() false until a later load succeeds; the loader itself
        // is kept.
        if (null != fullBoard) {
            fullBoard.setAdListener(null);
            fullBoard = null;
        }
    }

    @Override
    public void recycleForPreload() {
    }

    @Override
    public void restoreForPreload() {
    }

    // region 广告监听
    NendAdFullBoard.FullBoardAdListener fullBoardListener = new NendAdFullBoard.FullBoardAdListener() {

        @Override
        public void onClickAd(NendAdFullBoard nendAdFullBoard) {
            LogHelper.d("Interstitial clicked callback from " + getType());
            if (null != listener) listener.onAdClicked();
        }

        @Override
        public void onShowAd(NendAdFullBoard nendAdFullBoard) {
            LogHelper.d("Interstitial opened callback from " + getType());
            if (null != listener) listener.onAdOpened();
        }

        @Override
        public void onDismissAd(NendAdFullBoard nendAdFullBoard) {
            LogHelper.d("Interstitial closed callback from " + getType());
            if (null != listener) listener.onAdDismissed();
        }
    };

    // endregion
}
