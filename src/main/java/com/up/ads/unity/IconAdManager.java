/*
 * Shows icon ads as small floating panels over an activity, one per placement name, and turns
 * their callbacks into events for an AdEventCallback. loadIcon creates or reuses an IconAdView for
 * a placement and starts its load. A successful load reports ICON_LOADED, and then displayIcon
 * renders the ad into the view's FrameLayout on the UI thread and attaches that layout to the
 * window. removeIcon detaches it again. The activity, listener and placement map are shared by all
 * icons, so setActivity must come before loadIcon or nothing happens.
 */
package com.up.ads.unity;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.up.ads.common.util.TaskRunner;
import com.up.ads.strings2.AdConstants;
import com.up.ads.util.AdUtils;
import com.up.ads.wrapper.icon.IconWrapper;
import com.up.ads.wrapper.icon.UPIconAdListener;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class IconAdManager {

	private static IconAdManager instance;
	/**
	 * Held weakly so the static singleton does not keep a finished activity alive; every entry
	 * point returns early once it is cleared.
	 */
	private WeakReference<Activity> activityRef;
	private AdEventCallback listener;
	/**
	 * Keyed by placement and created on the first loadIcon; removeIcon leaves entries in place, so
	 * a later loadIcon for that placement reuses the same view.
	 */
	private Map<String,IconAdView> iconAds;
	private IconAdView.IconListener iconListener = new IconAdView.IconListener() {

		@Override
		public void onIconLoaded(IconAdView icon) {
			if(listener != null) {
				listener.onEvent(AdConstants.ICON_LOADED, AdConstants.ICON_LOADED_MSG+icon.placement,icon.placement);
			}
			// Every successful load leads to display, including a repeat loadIcon for the same
			// placement.
			displayIcon(icon);
		}

		@Override
		public void onIconLoadFailed(IconAdView icon) {
			if(listener != null) {
				listener.onEvent(AdConstants.ICON_LOAD_FAILED, AdConstants.ICON_LOAD_FAILED_MSG+icon.placement,icon.placement);
			}
		}

		@Override
		public void onIconDisplayed(IconAdView icon) {
			if(listener != null) {
				listener.onEvent(AdConstants.ICON_DISPLAYED, AdConstants.ICON_DISPLAYED_MSG+icon.placement,icon.placement);
			}
		}

		@Override
		public void onIconClicked(IconAdView icon) {
			if(listener != null) {
				listener.onEvent(AdConstants.ICON_CLICKED, AdConstants.ICON_CLICKED_MSG+icon.placement,icon.placement);
			}
		}

		@Override
		public boolean hasIcon(String placement) {
			// Returns false for a null placement or before any icon has been loaded.
			return iconAds != null && placement != null && iconAds.get(placement) != null;
		}
	};

	protected static IconAdManager getInstance() {
		synchronized(IconAdManager.class) {
			if(instance == null) {
				instance = new IconAdManager();
			}
		}
		return instance;
	}

	protected void setActivity(Activity activity) {
		if(activityRef != null) activityRef.clear();
		activityRef = new WeakReference<Activity>(activity);
	}

	protected void setListener(AdEventCallback listener) {
		this.listener = listener;
	}

	protected void loadIcon(int x, int y, int width, int height, int refreshInterval, String placement) {
		if(activityRef == null || activityRef.get() == null) return;
		IconAdView icon = null;
		if(iconAds == null) {
			iconAds = new ConcurrentHashMap<String,IconAdView>(4);
		}
		synchronized (iconAds) {
			if(iconAds.containsKey(placement)) {
				icon = iconAds.get(placement);
			}
		}
		// Position and size are converted from dp to pixels only when the view is first made;
		// later calls for the same placement keep those values and just reload.
		if(icon == null) {
			icon = new IconAdView(activityRef.get());
			FrameLayout layout = new FrameLayout(activityRef.get());
			layout.setLayoutParams(new FrameLayout.LayoutParams(icon.width, icon.height));
			icon.layout = layout;
			icon.placement = placement;
			icon.listener = iconListener;
			icon.x = AdUtils.dpToPx(x);
			icon.y = AdUtils.dpToPx(y);
			icon.width = AdUtils.dpToPx(width);
			icon.height = AdUtils.dpToPx(height);
			icon.refreshInterval = refreshInterval;
			synchronized (iconAds) {
				iconAds.put(placement, icon);
			}
		}
		icon.loadIconAd();
	}

	private void displayIcon(final IconAdView icon) {
		if(activityRef == null || activityRef.get() == null) return;
		activityRef.get().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					icon.layout.removeAllViews();
					icon.showIconAd(icon.layout, 0.0f);
					// a reload of a shown icon keeps its window
					if(icon.layout.getParent() == null) addIconToWindow(icon);
				} catch (Throwable e) {
					// A failure while rendering or attaching is reported through the load-failed
					// path, so the caller receives ICON_LOAD_FAILED.
					icon.onLoadFailed();
					e.printStackTrace();
				}
			}
		});
	}

	private void addIconToWindow(IconAdView icon) {
		if(activityRef == null || activityRef.get() == null) return;
		WindowManager wm  = (WindowManager)activityRef.get().getSystemService(Context.WINDOW_SERVICE);
		// Top-left gravity makes icon.x and icon.y pixel offsets from the top-left corner.
		WindowManager.LayoutParams wmParams = createLayoutParams(icon, Gravity.LEFT|Gravity.TOP);
		wm.addView(icon.layout, wmParams);
	}

	private WindowManager.LayoutParams createLayoutParams(IconAdView icon, int gravity) {
		WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
		wmParams.gravity = gravity;
		wmParams.x = icon.x;
		wmParams.y = icon.y;
		wmParams.width = icon.width;
		wmParams.height = icon.height;
		// A panel window sits over the activity window it belongs to; NOT_TOUCH_MODAL lets touches
		// outside the icon reach the windows behind, NOT_FOCUSABLE leaves key focus with the
		// activity, and TRANSLUCENT keeps the ad's transparent pixels see-through.
		wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
		wmParams.format = PixelFormat.TRANSLUCENT;
		wmParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL|
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		return wmParams;
	}

	/**
	 * Detaches the icon but keeps its map entry, so hasIcon stays true for this placement.
	 */
	protected void removeIcon(String placement) {
		if(activityRef == null || activityRef.get() == null) return;
		if(iconAds == null) return;
		final IconAdView icon = iconAds.get(placement);
		if(icon != null) {
			TaskRunner.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					icon.removeIconAd(icon.layout);
					WindowManager wm  = (WindowManager)activityRef.get().getSystemService(Context.WINDOW_SERVICE);
					// an icon that never loaded has no window
					if(icon.layout.getParent() != null) wm.removeView(icon.layout);
				}
			});
		}
	}


	/**
	 * Ad wrapper that is its own UPIconAdListener and carries the host layout, pixel geometry and
	 * placement the manager set; it forwards each callback to the manager's IconListener.
	 */
	private static class IconAdView extends IconWrapper implements UPIconAdListener{
		FrameLayout layout;
		int x;
		int y;
		int width;
		int height;
		int refreshInterval;
		String placement;
		IconListener listener;


		public IconAdView(Context context) {
			super(context);
			setUpIconAdListener(this);
		}

		@Override
		public void onLoadSuccessed() {
			if(listener != null) {
				listener.onIconLoaded(this);
			}
		}

		@Override
		public void onLoadFailed() {
			if(listener != null) {
				listener.onIconLoadFailed(this);
			}
		}

		@Override
		public void onClicked() {
			if(listener != null) {
				listener.onIconClicked(this);
			}
		}

		@Override
		public void onDisplayed() {
			if(listener != null) {
				// only report icons that are still registered
				if(listener.hasIcon(placement)) {
					listener.onIconDisplayed(this);
				}
			}
		}



		/**
		 * Implemented by the manager; hasIcon lets a view ask whether its placement is still in
		 * the manager's map.
		 */
		protected interface IconListener {
			public void onIconLoaded(IconAdView icon);
			public void onIconLoadFailed(IconAdView icon);
			public void onIconClicked(IconAdView icon);
			public void onIconDisplayed(IconAdView icon);
			public boolean hasIcon(String placement);
		}


	}


}
