/*
 * Wraps UnityBannerManager as a singleton for a game: it shows and hides top or bottom banners by
 * placement id. It also routes banner events to a listener registered for each placement.
 * initGameBannerWithActivity has to run first, because only it hands polyProxyCallback to the base
 * manager.
 */
package com.up.ads.wrapper.banner;

import android.app.Activity;
import android.text.TextUtils;

import com.up.ads.unity.AdEventCallback;
import com.up.ads.unity.UnityBannerManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UPGameEasyBannerWrapper extends UnityBannerManager {

	private static UPGameEasyBannerWrapper instance;
	/**
	 * A concurrent map, since callbacks may be added or removed on one thread while events arrive
	 * on another.
	 */
	private Map<String, UPBannerAdListener> mCallbacks = new ConcurrentHashMap<>();


	public static UPGameEasyBannerWrapper getInstance() {
		synchronized (UPGameEasyBannerWrapper.class) {
			if (instance == null) {
				instance = new UPGameEasyBannerWrapper();
			}
		}
		return instance;
	}


	private AdEventCallback polyProxyCallback = new AdEventCallback() {

		@Override
		public void onEvent(String event, String msg, String placeId) {

			try {
				// Events without a name or placeId, or with no listener registered for that
				// placeId, are ignored.
				if (TextUtils.isEmpty(event) || TextUtils.isEmpty(placeId)) return;
				if (!mCallbacks.containsKey(placeId)) return;

				final UPBannerAdListener bannerCB = mCallbacks.get(placeId);

				if (bannerCB == null) return;

				// Only "banner_didshow" and "banner_didclick" reach listeners; all other events
				// are ignored.
				switch (event) {

					case "banner_didshow":
						bannerCB.onDisplayed();
						break;

					case "banner_didclick":
						bannerCB.onClicked();
						break;

					default:

						break;

				}

			} catch (Throwable e) {
				// Exceptions thrown by a listener are printed and not passed back to the caller.
				e.printStackTrace();
			}


		}
	};



	public void initGameBannerWithActivity(Activity context) {
		setGameActivity(context);
		setPolyProxyCallback(polyProxyCallback);
	}


	public void removeGameBannerAtADPlaceId(String placeId) {
		removeBanner(placeId);
	}



	public void showTopBannerAtADPlaceId(String placeId) {

		showBanner(placeId, Banner_Layout_Top);

	}

	public void showBottomBannerAtADPlaceId(String placeId) {
		showBanner(placeId, Banner_Layout_Bottom);
	}


	public void hideTopBanner() {
		hideBanner(Banner_Layout_Top);
	}

	public void hideBottomBanner() {
		hideBanner(Banner_Layout_Bottom);
	}


	public void addBannerCallbackAtADPlaceId(String placeId, UPBannerAdListener cb) {

		// Any earlier listener is dropped first, so passing null removes the registration.
		if(mCallbacks.containsKey(placeId)) mCallbacks.remove(placeId);

		if (cb != null) {
			mCallbacks.put(placeId, cb);
		}

	}

	public void removeBannerCallbackAtADPlaceId(String placeId) {

		if(mCallbacks.containsKey(placeId)) mCallbacks.remove(placeId);

	}



	public void setTopBannerForHuaWeiP20(int inset) {
		setTopBannerTopPadding(inset);
	}


}
