/*
 * Places banner ads for a Unity game in two floating panel windows, one pinned to the top and one
 * to the bottom of the screen, each added straight to the activity's WindowManager. showBanner
 * finds or creates a BannerWrapper per place id, creates the matching FrameLayout panel on first
 * use, and either attaches an ad view that is already loaded or just makes the panel visible. A
 * wrapper's onDisplayed callback later goes through innerCallback to attach the view once the ad
 * reports. Each panel's tag holds the place id that currently owns it, and the isHide flags keep
 * the requested visibility, so focus changes and late ad callbacks can apply it again. After a
 * view is attached, delayed layout passes set the panel's width, notch offset and bottom position,
 * and wait while the app lacks focus; results are reported through an optional AdEventCallback.
 */
package com.up.ads.unity;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.up.ads.strings2.AdConstants;
import com.up.ads.common.util.TaskRunner;
import com.up.ads.debug.DebugConfig;
import com.up.ads.debug.DebugLogger;
import com.up.ads.wrapper.banner.BannerAd;
import com.up.ads.wrapper.banner.UPBannerAdListener;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UnityBannerManager {
    /**
     * Held weakly; every UI step reads get() and returns quietly once the activity has been
     * collected or was never set.
     */
    private WeakReference<Activity> mGameActivity;
    /**
     * Keyed by place id and created on the first showBanner; removeBanner and isBannerExist treat
     * a null map as having no banners.
     */
    private Map<String, BannerWrapper> mWrappers;
    /**
     * Top panel, created on the UI thread by createFrameView; it is null until then, or again
     * after adding it to the window failed. Its tag is the place id of the banner that owns it.
     */
    private FrameLayout topFrameLayout;
    /**
     * The hidden state the caller asked for, set by hideBanner and cleared by showBanner even
     * while the panel is null, so that onBannerDisplayed and onApplicationFocus can keep a hidden
     * banner hidden.
     */
    private boolean isHideTopBanner;
    private FrameLayout bottomFrameLayout;
    private boolean isHideBottomBanner;

    /**
     * Static and written only by onApplicationFocus; the delayed layout passes do their work only
     * while it is true.
     */
    protected static boolean isAppFocus;

    /**
     * Type codes stored in wrapper.bannerType and used to pick a panel; any other value falls into
     * branches that change nothing visible.
     */
    protected static final int Banner_Layout_Top = 0;
    protected static final int Banner_Layout_Bottom = 1;
    /**
     * Y offset of the top panel window in pixels; updateTopViewLayout sets it from the notch
     * height in portrait and back to 0 in landscape.
     */
    private int mTopPadding;
    /**
     * True while a delayed top layout pass is pending or was skipped for lack of focus;
     * onApplicationFocus clears it and runs the pass again.
     */
    private boolean isUpdatingTopBannerLayout;
    private boolean isUpdatingBottomBannerLayout;
    /**
     * Consecutive bottom layout retries; reset to 0 when focus is lost or when the screen size
     * matches the expected orientation.
     */
    private int mDelayRunnerCount;
    /**
     * The one pending bottom retry; scheduling a new one cancels this first.
     */
    private Runnable mDelayRunner;
    /**
     * Optional receiver for displayed, clicked, hiding, invisible and remove events; each call
     * site checks it for null.
     */
    private AdEventCallback polyProxyCallback;

    /**
     * Replaces the activity used for later window and UI-thread work; panels already created stay
     * in the window manager they were added to.
     */
    protected void setGameActivity(Activity activity) {
        if (mGameActivity != null) {
            mGameActivity.clear();
        }
        mGameActivity = new WeakReference<>(activity);
    }

    protected void setPolyProxyCallback(AdEventCallback polyProxyCallback) {
        this.polyProxyCallback = polyProxyCallback;
    }

    /**
     * The new value is stored only when Build.DEVICE, BRAND and MODEL all match one specific
     * device; on other devices it is only logged. updateTopViewLayout sets mTopPadding again on
     * each pass either way.
     */
    protected void setTopBannerTopPadding(int padding) {
        if (mTopPadding != padding) {
            if ("HWEML".equals(Build.DEVICE)
                    && "HUAWEI".equals(Build.BRAND)
                    && "EML-AL00".equals(Build.MODEL)) {
                mTopPadding = padding;
            }
            PolyProxy.unityLogi("banner ====>", "mTopPadding:" + mTopPadding);
        }
    }

    /**
     * Returns quietly without a live activity. Example: the first call for id "p1" with type 0
     * stores a new wrapper and asks createFrameView for the top panel, but that panel is built on
     * the UI thread, so topFrameLayout can still be null in the steps below.
     */
    protected void showBanner(final String placeId, final int type) {
        PolyProxy.unityLogi("banner ====>", "call showBanner(" + type + ") ");
        if (mGameActivity == null || mGameActivity.get() == null) {
            return;
        }

        if (mWrappers == null) {
            mWrappers = new ConcurrentHashMap<>(4);
        }

        BannerWrapper wrapper = null;
        synchronized (mWrappers) {
            if (mWrappers.containsKey(placeId)) {
                wrapper = mWrappers.get(placeId);
            }
        }

        if (wrapper == null) {
            PolyProxy.unityLogi("banner ====>", "create bannerWrapper cpPlaceId:" + placeId + ", type: " + type);
            // The wrapper listens to its own ad in its constructor; placeId, type and callback are
            // set before the map insert, and onDisplayed forwards only once isBannerExist finds
            // the id in the map.
            wrapper = new BannerWrapper(mGameActivity.get(), placeId);
            wrapper.placeId = placeId;
            wrapper.bannerType = type;
            wrapper.listener = innerCallback;
            synchronized (mWrappers) {
                mWrappers.put(placeId, wrapper);
            }
        } else {
            PolyProxy.unityLogi("banner ====>", "showBanner() at cpPlaceId:" + placeId + ", type: " + type);
        }
        // Posts panel creation to the UI thread only when the panel for this type is still null;
        // an existing panel keeps its window and tag.
        createFrameView(type, placeId);

        // Panel ownership switch: if the panel is tagged with another id and this wrapper has no
        // pending view, the tag moves to this id so a later onBannerDisplayed for it is accepted.
        // Example: bottom panel tagged "a", showBanner("b", 1) with b's view already loaded sets
        // the tag to "b" and displayed to true, so the next block attaches b's view.
        Object tag = null;
        if (type == Banner_Layout_Top) {
            if (topFrameLayout != null) {
                tag = topFrameLayout.getTag();
            }
        } else if (bottomFrameLayout != null) {
            tag = bottomFrameLayout.getTag();
        }
        // A null or non-String tag, as when the panel was only just posted for creation, skips the
        // ownership switch.
        if (tag != null && tag instanceof String) {
            String cpid = (String) tag;
            if (!cpid.equals(placeId) && !wrapper.displayed) {
                PolyProxy.unityLogi("banner ====>", "show bannerWrapper from cpid:" + cpid + ", changed to : " + placeId);
                if (type == Banner_Layout_Top) {
                    topFrameLayout.setTag(placeId);
                } else {
                    bottomFrameLayout.setTag(placeId);
                }
                // Marks a pending attach only when the wrapper already holds a banner view, since
                // addAdView ignores a null view.
                wrapper.displayed = wrapper.getBannerView() != null;
            }
        }

        // displayed means a loaded view is waiting to be attached; it is cleared first so the same
        // view is not handed over again by a later onBannerDisplayed.
        if (wrapper.displayed) {
            wrapper.displayed = false;
            if (wrapper.bannerType == Banner_Layout_Top) {
                isHideTopBanner = false;
                addAdView(topFrameLayout, wrapper.getBannerView(), Banner_Layout_Top, placeId);
                updateWindowViewToTop(topFrameLayout, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            } else if (wrapper.bannerType == Banner_Layout_Bottom) {
                isHideBottomBanner = false;
                addAdView(bottomFrameLayout, wrapper.getBannerView(), Banner_Layout_Bottom, placeId);
                updateWindowViewToBottom(bottomFrameLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            }
        } else {
            // No loaded view yet: only the panel is made visible, with force so showBannerView
            // runs even when the panel already looks visible; the ad is attached later by
            // onBannerDisplayed.
            PolyProxy.unityLogi("banner ====>", "call showBanner at cpid:" + placeId + ", type : " + type);
            showBanner(type, true);
        }
    }

    /**
     * Only the gain of focus does work. Layout passes skipped while unfocused run again, then a
     * panel that should be hidden is hidden again if it, or a child, still shows as visible.
     */
    protected void onApplicationFocus(boolean hasfocus) {
        isAppFocus = hasfocus;
        PolyProxy.unityLogi("banner ====>", "onApplicationFocus hasfocus: " + isAppFocus);
        if (isAppFocus) {
            if (isUpdatingBottomBannerLayout) {
                isUpdatingBottomBannerLayout = false;
                if (bottomFrameLayout != null && !isHideBottomBanner) {
                    updateWindowViewToBottom(bottomFrameLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                }
            }
            if (isUpdatingTopBannerLayout) {
                isUpdatingTopBannerLayout = false;
                if (topFrameLayout != null && !isHideTopBanner) {
                    updateWindowViewToTop(topFrameLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                }
            }

            // -10000 is only a marker in the log for a panel that does not exist yet.
            PolyProxy.unityLogi("banner ====>", "topFrameLayout    is hide:" + isHideTopBanner + ", visibility: " + (topFrameLayout == null ? -10000 : topFrameLayout.getVisibility()));
            PolyProxy.unityLogi("banner ====>", "bottomFrameLayout is hide:" + isHideBottomBanner + ", visibility: " + (bottomFrameLayout == null ? -10000 : bottomFrameLayout.getVisibility()));

            // On API 26 and up, a hidden panel that still looks visible is first set VISIBLE and
            // then hidden with force (after 150 ms for the top, through TaskRunner.execute for the
            // bottom), so hideBannerView sets it GONE again and reports the invisible event.
            if (isHideTopBanner && topFrameLayout != null) {
                boolean visible = isVisibleOf(topFrameLayout);
                PolyProxy.unityLogi("banner ====>", "topFrameLayout visible: " + visible + ", SDK_INT: " + Build.VERSION.SDK_INT);
                if (Build.VERSION.SDK_INT >= 26) {
                    if (visible) {
                        if (topFrameLayout.getVisibility() != View.VISIBLE) {
                            topFrameLayout.setVisibility(View.VISIBLE);
                        }
                        TaskRunner.executeDelayed(new Runnable() {
                            @Override
                            public void run() {
                                hideBanner(Banner_Layout_Top, true);
                            }
                        }, 150);
                    }
                } else {
                    // Below API 26 hideBanner runs at once with force equal to the visibility
                    // test, so a panel with nothing visible is left as is.
                    hideBanner(Banner_Layout_Top, visible);
                }
            }
            if (isHideBottomBanner && bottomFrameLayout != null) {
                boolean visible = isVisibleOf(bottomFrameLayout);
                PolyProxy.unityLogi("banner ====>", "bottomFrameLayout visible: " + visible + ", SDK_INT: " + Build.VERSION.SDK_INT);
                if (Build.VERSION.SDK_INT >= 26) {
                    if (visible) {
                        if (bottomFrameLayout.getVisibility() != View.VISIBLE) {
                            bottomFrameLayout.setVisibility(View.VISIBLE);
                        }
                        TaskRunner.execute(new Runnable() {
                            @Override
                            public void run() {
                                hideBanner(Banner_Layout_Bottom, true);
                            }
                        });
                    }
                } else {
                    hideBanner(Banner_Layout_Bottom, visible);
                }
            }
        }
    }

    /**
     * True when the group itself, any direct child, or any child of a direct child group is
     * VISIBLE; deeper levels are not checked, and null gives false. Example: a GONE panel whose ad
     * view is still VISIBLE counts as visible, which is what makes onApplicationFocus hide it
     * again.
     */
    private boolean isVisibleOf(ViewGroup viewGroup) {
        if (null == viewGroup) {
            return false;
        }

        if (viewGroup.getVisibility() == View.VISIBLE) {
            PolyProxy.unityLogi("banner ====>", "viewGroup isvisible ");
            return true;
        }

        // Children are checked because a child keeps its own VISIBLE state even after its parent
        // is set GONE.
        final int childCount = viewGroup.getChildCount();
        PolyProxy.unityLogi("banner ====>", "viewGroup child size " + childCount);
        for (int i = 0; i < childCount; i++) {
            final View child = viewGroup.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                PolyProxy.unityLogi("banner ====>", "viewGroup child at " + i + " is visible");
                return true;
            }

            if (child instanceof ViewGroup) {
                final ViewGroup child2 = (ViewGroup) child;
                int childCount2 = child2.getChildCount();
                PolyProxy.unityLogi("banner ====>", "bottomFrameLayout child2 size " + childCount2);
                for (int j = 0; j < childCount2; j++) {
                    if (child2.getChildAt(j).getVisibility() == View.VISIBLE) {
                        PolyProxy.unityLogi("banner ====>", "bottomFrameLayout child2 at " + j + " is visible");
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Clears the hide flag for the type and calls showBannerView when the panel is not already
     * VISIBLE or when forced; the public showBanner always forces.
     */
    private void showBanner(int type, boolean force) {
        boolean shown = false;
        if (type == Banner_Layout_Top && topFrameLayout != null) {
            isHideTopBanner = false;
            if (topFrameLayout.getVisibility() == View.VISIBLE) {
                shown = true;
            }
            PolyProxy.unityLogi("banner ====>", "show top Banner, view is shown: " + shown + ", force: " + force);
            if (!shown || force) {
                showBannerView(topFrameLayout);
            }
        } else if (type == Banner_Layout_Bottom && bottomFrameLayout != null) {
            isHideBottomBanner = false;
            if (bottomFrameLayout.getVisibility() == View.VISIBLE) {
                shown = true;
            }
            PolyProxy.unityLogi("banner ====>", "show bottom Banner, view is shown: " + shown + ", force: " + force);
            if (!shown || force) {
                showBannerView(bottomFrameLayout);
            }
        } else {
            // The flag is cleared even without a panel, because onBannerDisplayed refuses to
            // attach an ad while the flag is set.
            if (type == Banner_Layout_Bottom) {
                isHideBottomBanner = false;
            } else if (type == Banner_Layout_Top) {
                isHideTopBanner = false;
            }
            PolyProxy.unityLogi("banner ====>", "showBanner do nothing, maybe the parent view is null.");
        }
    }

    /**
     * Public hides always force, so hideBannerView runs even for a panel that is already GONE and
     * reports the invisible event again.
     */
    protected void hideBanner(int type) {
        PolyProxy.unityLogi("banner ====>", "call hideBanner(" + type + ") ");
        hideBanner(type, true);
    }

    /**
     * Sets the hide flag, then hides the panel if it is VISIBLE or forced. With no panel yet, the
     * hiding event is sent here instead, since hideBannerView has no panel to report on.
     */
    private void hideBanner(int type, boolean force) {
        boolean shown = false;
        if (type == Banner_Layout_Top && topFrameLayout != null) {
            isHideTopBanner = true;
            if (topFrameLayout.getVisibility() == View.VISIBLE) {
                shown = true;
            }
            PolyProxy.unityLogi("banner ====>", "hide top Banner, view is shown: " + shown + ", force: " + force);
            // With force false and the panel not VISIBLE, nothing else runs; onApplicationFocus
            // uses this below API 26 when nothing is visible.
            if (shown || force) {
                hideBannerView(topFrameLayout, force);
            }
        } else if (type == Banner_Layout_Bottom && bottomFrameLayout != null) {
            isHideBottomBanner = true;
            if (bottomFrameLayout.getVisibility() == View.VISIBLE) {
                shown = true;
            }
            PolyProxy.unityLogi("banner ====>", "hide bottom Banner, view is shown: " + shown + ", force: " + force);
            if (shown || force) {
                hideBannerView(bottomFrameLayout, force);
            }
        } else {
            // The flag is kept so a panel created later does not show an ad that arrives while it
            // should be hidden.
            if (type == Banner_Layout_Bottom) {
                isHideBottomBanner = true;
                if (polyProxyCallback != null) {
                    polyProxyCallback.onEvent(AdConstants.BOTTOM_BANNER_HIDING, "BottomBanner will be invisible", "");
                }
            } else if (type == Banner_Layout_Top) {
                isHideTopBanner = true;
                if (polyProxyCallback != null) {
                    polyProxyCallback.onEvent(AdConstants.TOP_BANNER_HIDING, "TopBanner will be invisible", "");
                }
            }
            PolyProxy.unityLogi("banner ====>", "hideBanner do nothing, maybe the parent view is null.");
        }
    }

    /**
     * Fails at once when showBanner never ran. Otherwise the work runs as a TaskRunner task: the
     * wrapper is removed and destroyed under the map lock, the panel of its type is emptied, and
     * success is reported; an unknown id reports failure.
     */
    protected void removeBanner(final String placeId) {
        PolyProxy.unityLogi("banner ====>", "will removeBanner cpPlaceId:" + placeId);
        if (mWrappers == null) {
            if (polyProxyCallback != null){
                polyProxyCallback.onEvent(AdConstants.REMOVE_BANNER, AdConstants.REMOVE_BANNER_FAILED_PREFIX + placeId, placeId);
            }
            return;
        }

        // Runs after this method returns, so the remove event arrives later than the call.
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                BannerWrapper wrapper = null;
                synchronized (mWrappers) {
                    if (mWrappers.containsKey(placeId)) {
                        wrapper = mWrappers.remove(placeId);
                        if (wrapper != null) {
                            wrapper.destroy();
                        }
                        PolyProxy.unityLogi("banner ====>", "did removeBanner :" + (wrapper != null));
                    }
                }

                // The whole panel is emptied, so whatever view it holds goes, even if its tag
                // names a different id of the same type.
                if (wrapper != null) {
                    if (wrapper.bannerType == Banner_Layout_Top) {
                        removeAdViewFrom(topFrameLayout);
                    } else if (wrapper.bannerType == Banner_Layout_Bottom) {
                        removeAdViewFrom(bottomFrameLayout);
                    }
                    if (polyProxyCallback != null){
                        polyProxyCallback.onEvent(AdConstants.REMOVE_BANNER, AdConstants.REMOVE_BANNER_SUCCESS_PREFIX + placeId, placeId);
                    }
                    if (DebugConfig.isEnabled()) {
                        DebugLogger.log(placeId, null, "removeBanner() success");
                    }
                } else {
                    if (polyProxyCallback != null){
                        polyProxyCallback.onEvent(AdConstants.REMOVE_BANNER, AdConstants.REMOVE_BANNER_FAILED_PREFIX + placeId, placeId);
                    }
                    if (DebugConfig.isEnabled()) {
                        DebugLogger.log(placeId, null, "removeBanner() fail, bannerWrapper is null.");
                    }
                }
            }
        });
    }

    /**
     * Empties the panel and sets it GONE on the UI thread; errors are printed, not thrown. Tag and
     * hide flags stay unchanged, so a later showBanner of the same type reuses the panel.
     */
    protected void removeAdViewFrom(final ViewGroup parent) {
        if (parent == null || mGameActivity == null || mGameActivity.get() == null) {
            return;
        }

        mGameActivity.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    PolyProxy.unityLogi("banner ====>", "removeAdViewFrom getChildCount:" + parent.getChildCount());
                    // addAdView keeps at most one child, so removing all children drops exactly
                    // the attached ad view.
                    parent.removeAllViews();
                    parent.setVisibility(View.GONE);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Marks the wrapper named by the panel's tag as hidden, then on the UI thread hides the first
     * child and the panel and reports which panel went invisible. Any panel other than
     * topFrameLayout is reported as the bottom one.
     */
    private void hideBannerView(final ViewGroup view, final boolean force) {
        if (mGameActivity == null || mGameActivity.get() == null) {
            return;
        }

        // The tag lookup reads the wrapper map directly.
        final Object tag = view.getTag();
        if (tag != null && tag instanceof String) {
            String cpid = (String) tag;
            BannerWrapper bannerWrapper = mWrappers.get(cpid);
            if (bannerWrapper != null) {
                bannerWrapper.setHiden(true);
            }
        }

        final Activity activity = mGameActivity.get();
        if (view == null || activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Re-checked on the UI thread, since the panel's state may have changed between
                // posting and running.
                if (view.getVisibility() == View.VISIBLE || force) {
                    view.clearAnimation();
                    // Only the first child is handled because addAdView removes all children
                    // before adding one.
                    if (view.getChildCount() > 0) {
                        View child = view.getChildAt(0);
                        if (child.getVisibility() == View.VISIBLE) {
                            child.clearAnimation();
                            child.setVisibility(View.GONE);
                        }
                    }
                    view.setVisibility(View.GONE);
                    view.requestLayout();
                    PolyProxy.unityLogi("banner ====>", "hideBannerView() did set view GONE, force: " + force);
                    if (polyProxyCallback != null) {
                        // The identity check against topFrameLayout picks the event, so a panel
                        // that has been replaced would be reported as bottom.
                        if (view == topFrameLayout) {
                            polyProxyCallback.onEvent(AdConstants.TOP_BANNER_INVISIBLE, AdConstants.TOP_BANNER_INVISIBLE_INFO, "");
                            PolyProxy.unityLogi("banner ====>", "TopBanner is invisible:" + view.getVisibility());
                        } else {
                            polyProxyCallback.onEvent(AdConstants.BOTTOM_BANNER_INVISIBLE, AdConstants.BOTTOM_BANNER_INVISIBLE_INFO, "");
                            PolyProxy.unityLogi("banner ====>", "BottomBanner is invisible:" + view.getVisibility());
                        }
                    }
                }
            }
        });
    }

    /**
     * Counterpart of hideBannerView: marks the tagged wrapper as not hidden, then on the UI thread
     * makes the panel and its first child VISIBLE. No event is reported, and a panel already
     * VISIBLE is left untouched.
     */
    private void showBannerView(final ViewGroup view) {
        if (mGameActivity == null || mGameActivity.get() == null) {
            return;
        }
        final Object tag = view.getTag();
        if (tag != null && tag instanceof String) {
            String cpid = (String) tag;
            BannerWrapper bannerWrapper = mWrappers.get(cpid);
            if (bannerWrapper != null) {
                bannerWrapper.setHiden(false);
            }
        }

        Activity activity = mGameActivity.get();
        if (view == null || mGameActivity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A panel still VISIBLE is skipped even when its child was set GONE by
                // hideBannerView, since the child is only reset inside this branch.
                if (view.getVisibility() == View.INVISIBLE || view.getVisibility() == View.GONE) {
                    view.setVisibility(View.VISIBLE);
                    if (view.getChildCount() > 0) {
                        view.getChildAt(0).setVisibility(View.VISIBLE);
                    }
                    PolyProxy.unityLogi("banner ====>", "showBannerView is call invisible:" + view.getVisibility());
                }
            }
        });
    }

    /**
     * Attaches one ad view to a panel on the UI thread: the panel is re-tagged with the id,
     * emptied, made visible and given the view, centred and wrap-sized. A view that already sits
     * in a panel tagged with the same id (or any tag when placeId is null) is left as is.
     */
    private void addAdView(final ViewGroup groupView, final View view, final int type, final String placeId) {
        PolyProxy.unityLogi("banner ====>", "addAdView adView is null:" + (view == null) + " at cpId:" + placeId);
        if (mGameActivity == null || mGameActivity.get() == null) {
            return;
        }

        // This early exit stops the same view being removed and re-added on repeated showBanner
        // calls.
        if (view != null && groupView != null) {
            Object tag = groupView.getTag();
            if (tag instanceof String) {
                String cpid = (String) tag;
                if (placeId == null || cpid.equals(placeId)) {
                    int count = groupView.getChildCount();
                    for (int i = 0; i < count; i++) {
                        View child = groupView.getChildAt(i);
                        if (child == view) {
                            PolyProxy.unityLogi("banner ====>", "adView is exist in parent view, type:" + type);
                            return;
                        }
                    }
                }
            }
        }

        final Activity activity = mGameActivity.get();
        if (groupView == null || view == null || mGameActivity == null) {
            return;
        }

        // The params are built here and captured by the posted task; the panel window itself is
        // sized by createWindowParams and the layout passes.
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PolyProxy.unityLogi("banner ====>", "addAdView groupView removeAllViews, type:" + type);
                try {
                    // The tag is set before removeAllViews and addView, so ownership moves to this
                    // id even if adding throws, for example when the view still has another
                    // parent.
                    groupView.setTag(placeId);
                    groupView.removeAllViews();
                    PolyProxy.unityLogi("banner ====>", "addAdView groupView groupView");
                    if (groupView.getVisibility() == View.INVISIBLE || groupView.getVisibility() == View.GONE) {
                        groupView.setVisibility(View.VISIBLE);
                    }
                    groupView.addView(view, params);
                    groupView.requestLayout();
                    groupView.postInvalidate();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds each panel at most once, on the UI thread: a new FrameLayout is added to the window
     * with the given gravity, tagged with the requesting id and left GONE until showBannerView or
     * addAdView makes it visible. If adding fails the field goes back to null, so the next
     * showBanner tries again.
     */
    private void createFrameView(final int type, final String placeId) {
        if (mGameActivity == null || mGameActivity.get() == null) {
            return;
        }
        PolyProxy.unityLogi("banner ====>", "createFrameView  type:" + type);
        final Activity activity = mGameActivity.get();
        if (type == Banner_Layout_Top) {
            // This check runs on the caller's thread; the posted task checks again on the UI
            // thread.
            if (topFrameLayout == null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // an earlier call from another thread may have added the frame already
                        if (topFrameLayout != null) return;
                        // Built with the activity as its context, so the panel belongs to the
                        // activity that was current when it was first needed.
                        topFrameLayout = new FrameLayout(activity);
                        try {
                            addToWindow(topFrameLayout, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                            topFrameLayout.setTag(placeId);
                        } catch (Throwable e) {
                            // Clearing the field also stops the finally block from touching a
                            // panel that is not in the window.
                            topFrameLayout = null;
                            e.printStackTrace();
                        } finally {
                            // Every new panel starts GONE, so an empty window never covers the
                            // game.
                            if (topFrameLayout != null) {
                                topFrameLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                });
            }
        } else if (type == Banner_Layout_Bottom) {
            if (bottomFrameLayout == null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // an earlier call from another thread may have added the frame already
                        if (bottomFrameLayout != null) return;
                        bottomFrameLayout = new FrameLayout(activity);
                        try {
                            PolyProxy.unityLogi("banner ====>", "will addAdView bottomview ");
                            addToWindow(bottomFrameLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                            bottomFrameLayout.setTag(placeId);
                            PolyProxy.unityLogi("banner ====>", "did addAdView bottomview ");
                        } catch (Throwable e) {
                            PolyProxy.unityLogi("banner ====>", "addAdView bottomview Throwable ：" + e);
                            bottomFrameLayout = null;
                            e.printStackTrace();
                        } finally {
                            if (bottomFrameLayout != null) {
                                bottomFrameLayout.setVisibility(View.GONE);
                            }
                            PolyProxy.unityLogi("banner ====>", "did addAdView bottomFrameLayout: " + bottomFrameLayout);
                        }
                    }
                });
            }
        }
    }

    /**
     * Adds the view as its own window through the current activity's WindowManager; errors from
     * addView reach the catch in createFrameView.
     */
    private void addToWindow(View view, int gravity) {
        if (mGameActivity == null || mGameActivity.get() == null) {
            return;
        }
        WindowManager windowManager = (WindowManager) mGameActivity.get().getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(view, createWindowParams(gravity));
    }

    /**
     * True only when every bit of FLAG_FULLSCREEN is set in the window's current flags.
     */
    private boolean isFullScreen(Activity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN;
    }

    /**
     * 获取屏幕的实际物理尺寸（包含虚拟导航栏）
     */
    private Point getRealScreenSize(Context context) {
        // API 17 and up use getRealSize; API 14 to 16 call getRawWidth and getRawHeight by
        // reflection. A failed reflective call, or an older API, returns (0, 0).
        WindowManager systemService = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = systemService.getDefaultDisplay();
        // 可能有虚拟按键的情况
        Point outPoint = new Point();
        if (Build.VERSION.SDK_INT >= 17) {
            display.getRealSize(outPoint);
        } else if (Build.VERSION.SDK_INT >= 14) {
            try {
                Method rawWidth = Display.class.getMethod("getRawWidth");
                outPoint.x = (Integer) rawWidth.invoke(display);
                Method rawHeight = Display.class.getMethod("getRawHeight");
                outPoint.y = (Integer) rawHeight.invoke(display);
            } catch (IllegalAccessException
                    | InvocationTargetException
                    | NoSuchMethodException e) {
            }
        }
        return outPoint;
    }

    /**
     * Returns 0 when the device has a permanent menu key or a hardware back key. Otherwise it
     * reads a framework dimen by name: portrait uses navigation_bar_height, landscape uses
     * navigation_bar_height_landscape on tablets and navigation_bar_width on phones; a missing
     * resource gives 0.
     */
    private int getNavBarHeight(Context context) {
        boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        if (hasMenuKey || hasBackKey) {
            return 0;
        }
        int navBarHeight = 0;
        Resources resources = context.getResources();
        int orientation = resources.getConfiguration().orientation;
        int resourceId;
        // getIdentifier returns 0 for a name the platform does not define, which the check below
        // turns into a height of 0.
        if (isTablet(context)) {  //判断平板
            resourceId = resources.getIdentifier(orientation == Configuration.ORIENTATION_PORTRAIT ? "navigation_bar_height" : "navigation_bar_height_landscape", "dimen", "android");
        } else {
            resourceId = resources.getIdentifier(orientation == Configuration.ORIENTATION_PORTRAIT ? "navigation_bar_height" : "navigation_bar_width", "dimen", "android");
        }
        if (resourceId > 0) {
            navBarHeight = resources.getDimensionPixelSize(resourceId);
        }
        return navBarHeight;
    }

    /**
     * Counts screen size classes LARGE and XLARGE as tablets, since the masked size values rise
     * with screen size.
     */
    private boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Marks a top pass pending and posts it on the view 200 ms later. If focus is missing then,
     * the flag stays set and onApplicationFocus runs the pass later; errors in the pass are
     * dropped.
     */
    private void updateWindowViewToTop(final View view, int gravity) {
        isUpdatingTopBannerLayout = true;
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (isAppFocus) {
                        isUpdatingTopBannerLayout = false;
                        updateTopViewLayout(view);
                    }
                } catch (Throwable e) {
                }
            }
        }, 200);
    }

    /**
     * Same pattern as the top pass but posted through TaskRunner with a 300 ms delay.
     */
    private void updateWindowViewToBottom(final View view, int gravity) {
        isUpdatingBottomBannerLayout = true;
        TaskRunner.executeDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (isAppFocus) {
                        isUpdatingBottomBannerLayout = false;
                        updateBottomViewLayout(view);
                    }
                } catch (Throwable e) {
                }
            }
        }, 300);
    }

    /**
     * Resizes and moves the top panel window. In portrait the offset is the notch height, and in
     * landscape it is 0. The window is updated only when the panel is wider than the screen or the
     * offset is nonzero: width becomes the screen width and y the offset. Example: portrait, 1080
     * px wide screen, 80 px notch gives width 1080, y 80.
     */
    private void updateTopViewLayout(View view) {
        if (mGameActivity == null || mGameActivity.get() == null) {
            return;
        }
        Activity activity = mGameActivity.get();
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Point screenSize = getRealScreenSize(activity);

        boolean topPaddingChanged = false;
        // NotchHelper.detectNotch is only called inside this log message, and only while
        // isChecked() returns false.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (!NotchHelper.isChecked()) {
                PolyProxy.unityLogi("banner ====>", "updateTopViewLayout hasBangsInStatusBar: " + NotchHelper.detectNotch(activity)
                        + ", height: " + NotchHelper.getNotchHeight());
            }
            mTopPadding = NotchHelper.getNotchHeight();

        } else if (mTopPadding != 0) {
            mTopPadding = 0;
        }
        // The name says changed, but the flag is true whenever the offset is nonzero, so a notched
        // portrait screen updates the window on each pass.
        if (mTopPadding != 0) {
            topPaddingChanged = true;
        }
        PolyProxy.unityLogi("banner ====>", "updateTopViewLayout mTopPadding: " + mTopPadding + ", y: " + screenSize.y);

        if (view.getWidth() > screenSize.x || topPaddingChanged) {
            WindowManager.LayoutParams params = createWindowParams(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            params.width = screenSize.x;
            if (topPaddingChanged) {
                params.y = mTopPadding;
            }
            try {
                windowManager.updateViewLayout(view, params);
                PolyProxy.unityLogi("banner ====>", "updateTopViewLayout ok, topPaddingChanged: " + topPaddingChanged);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        // Debug-only logging of where the panel actually sits on screen.
        if (DebugConfig.isEnabled()) {
            String cpid = null;
            Object tag = view.getTag();
            if (tag != null && tag instanceof String) {
                cpid = (String) tag;
            }
            int[] topLocation = new int[2];
            view.getLocationOnScreen(topLocation);
            DebugLogger.logDetail(cpid, null, "updateTopViewLayout(),left: " + topLocation[0] + ", top: " + topLocation[1]);
        }
        PolyProxy.unityLogi("banner ====>", "updateTopViewLayout, screen:" + screenSize.x + ", view wd: " + view.getWidth());
    }

    /**
     * Retries the bottom layout pass. Without focus it only marks the pass pending for
     * onApplicationFocus and resets the budget. Otherwise it replaces any pending retry with a new
     * one 600 ms later.
     */
    private void tryToDelayUpdateBottomViewLayout(final View view) {
        if (!isAppFocus) {
            isUpdatingBottomBannerLayout = true;
            mDelayRunnerCount = 0;
            return;
        }
        // give up after 30 retries
        if (mDelayRunnerCount > 30) {
            return;
        }
        mDelayRunnerCount++;
        // Cancelling the old retry keeps at most one bottom retry pending.
        if (mDelayRunner != null) {
            TaskRunner.cancel(mDelayRunner);
            mDelayRunner = null;
        }

        mDelayRunner = new Runnable() {
            @Override
            public void run() {
                try {
                    // Cleared on entry so a later call does not try to cancel a task that has
                    // already run.
                    mDelayRunner = null;
                    updateBottomViewLayout(view);
                } catch (Throwable e) {
                }
            }
        };
        TaskRunner.executeDelayed(mDelayRunner, 600);

    }

    /**
     * Keeps the bottom panel window at top gravity and places it with y = screen height - panel
     * height. First it checks that the screen size agrees with BaseProxy.sActivityOrentation; on a
     * mismatch, for example right after a rotation, it retries 600 ms later. Example: portrait
     * 1080x2340 with a 150 px panel gives y 2190; if the screen still reports 2340x1080, the pass
     * is retried.
     */
    private void updateBottomViewLayout(final View view) {
        if (mGameActivity == null || mGameActivity.get() == null) {
            return;
        }
        Activity activity = mGameActivity.get();
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Point screenSize = getRealScreenSize(activity);

        // Any other orientation value skips the check and lays out at once.
        if (BaseProxy.sActivityOrentation == Configuration.ORIENTATION_PORTRAIT) {
            if (screenSize.x > screenSize.y) {
                tryToDelayUpdateBottomViewLayout(view);
                PolyProxy.unityLogi("banner ====>", "updateWindowViewToBottom, Screen is not portrait.");
                return;
            }

        } else if (BaseProxy.sActivityOrentation == Configuration.ORIENTATION_LANDSCAPE) {
            if (screenSize.x < screenSize.y) {
                tryToDelayUpdateBottomViewLayout(view);
                PolyProxy.unityLogi("banner ====>", "updateWindowViewToBottom, Screen is not landscape.");
                return;
            }
        }
        // the screen agrees with the orientation: later retries get a fresh budget
        mDelayRunnerCount = 0;
        // getNavBarHeight gives 0 or a pixel size, so this block runs in practice; the bar height
        // is only logged and is not taken off y.
        int navBarHeight = getNavBarHeight(activity);
        if (navBarHeight >= 0) {
            WindowManager.LayoutParams params = createWindowParams(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            int measure_ht = view.getHeight();
            // Height is 0 before the first layout, so the measured height is the fallback; if both
            // are 0 the pass ends without scheduling a retry.
            if (measure_ht == 0) {
                measure_ht = view.getMeasuredHeight();
            }
            if (measure_ht == 0) {
                PolyProxy.unityLogi("banner ====>", "updateWindowViewToBottom, params.y:" + params.y + ", view ht is 0");
                PolyProxy.unityLogi("banner ====>", "updateWindowViewToBottom, wd:" + screenSize.x + ",view wd: " + view.getWidth());
                return;
            } else {
                // Screen height comes from getRealScreenSize, which includes any navigation bar.
                params.y = screenSize.y - measure_ht;
            }
            // Width is reduced to the screen width only when the panel is wider; otherwise it
            // stays WRAP_CONTENT.
            if (view.getWidth() > screenSize.x) {
                params.width = screenSize.x;
            }
            int[] screenLocation = new int[2];
            view.getLocationOnScreen(screenLocation);
            try {
                // The window is only moved when its current top on screen differs from the target
                // y.
                if (params.y != screenLocation[1]) {
                    windowManager.updateViewLayout(view, params);
                    PolyProxy.unityLogi("banner ====>", "updateWindowViewToBottom ok");
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            PolyProxy.unityLogi("banner ====>", "updateWindowViewToBottom bottomFrameLayout: " + bottomFrameLayout);
            PolyProxy.unityLogi("banner ====>", "updateWindowViewToBottom, params.y:" + params.y);
            PolyProxy.unityLogi("banner ====>", "updateWindowViewToBottom, wd:" + screenSize.x + ",view wd: " + view.getWidth());
            PolyProxy.unityLogi("banner ====>", "updateWindowViewToBottom, measureht:" + view.getHeight());
            PolyProxy.unityLogi("banner ====>", "updateWindowViewToBottom, spositation[1]:" + screenLocation[1]);
        }
        PolyProxy.unityLogi("banner ====>", "updateWindowViewToBottom, screenHt:" + screenSize.y + ", navht: " + navBarHeight);
        if (DebugConfig.isEnabled()) {
            String cpid = null;
            Object tag = view.getTag();
            if (tag != null && tag instanceof String) {
                cpid = (String) tag;
            }
            int[] bottomLocation = new int[2];
            view.getLocationOnScreen(bottomLocation);
            DebugLogger.logDetail(cpid, null, "updateBottomViewLayout(),screenHeight: " + screenSize.y + ", top: " + bottomLocation[1]);
        }
    }

    /**
     * Builds the shared window params: WRAP_CONTENT size, TRANSLUCENT format, and a panel window
     * type.
     */
    private WindowManager.LayoutParams createWindowParams(int gravity) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.format = PixelFormat.TRANSLUCENT;
        // FLAG_NOT_FOCUSABLE keeps key input with the game window, FLAG_NOT_TOUCH_MODAL lets
        // touches outside the panel reach windows behind it, and FLAG_LAYOUT_IN_SCREEN measures y
        // from the top of the whole screen.
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        params.gravity = gravity;
        return params;
    }

    /**
     * One callback shared by every wrapper; it turns ad events into panel updates and events on
     * polyProxyCallback.
     */
    private BannerWrapper.BannerCallback innerCallback = new BannerWrapper.BannerCallback() {
        @Override
        public void onBannerClicked(BannerWrapper wrapper) {
            if (polyProxyCallback != null) {
                polyProxyCallback.onEvent(AdConstants.BANNER_CLICKED, AdConstants.BANNER_CLICKED_PREFIX + wrapper.placeId, wrapper.placeId);
            }
        }

        // Acts only while the wrapper has a pending view. A hidden type keeps the view pending and
        // makes sure the panel stays hidden. A panel tagged with another id ignores it. Otherwise
        // the view is attached, a layout pass is scheduled and the displayed event is sent. With
        // no panel for the type, nothing happens and the view stays pending for showBanner.
        @Override
        public void onBannerDisplayed(BannerWrapper wrapper) {
            if (wrapper.displayed) {
                if (wrapper.bannerType == Banner_Layout_Top && topFrameLayout != null) {
                    // Returning with displayed still true lets the next showBanner for this id
                    // attach the view at once.
                    if (isHideTopBanner) {
                        if (isVisibleOf(topFrameLayout)) {
                            hideBanner(Banner_Layout_Top, true);
                        }
                        PolyProxy.unityLogi("banner ====>", "top banner is hidden, don't to show it, cpid:" + wrapper.placeId);
                        return;
                    }
                    Object tag = topFrameLayout.getTag();
                    if (tag != null && tag instanceof String) {
                        String cpid = (String) tag;
                        // Another id owns the panel; showBanner can move ownership to this id
                        // later.
                        if (!cpid.equals(wrapper.placeId)) {
                            PolyProxy.unityLogi("banner ====>", "onBannerDisplayed don't addAdView tagid" + cpid + " unequals  cpid:" + wrapper.placeId);
                            return;
                        }
                        // Cleared before attaching, which also makes the check after this block
                        // send the displayed event.
                        wrapper.displayed = false;
                        addAdView(topFrameLayout, wrapper.getBannerView(), Banner_Layout_Top, wrapper.placeId);
                        updateWindowViewToTop(topFrameLayout, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                    } else {
                        PolyProxy.unityLogi("banner ====>", "onBannerDisplayed not exist tag value at cpid:" + wrapper.placeId);
                        return;
                    }

                } else if (wrapper.bannerType == Banner_Layout_Bottom && bottomFrameLayout != null) {
                    if (isHideBottomBanner) {
                        if (isVisibleOf(bottomFrameLayout)) {
                            hideBanner(Banner_Layout_Bottom, true);
                        }
                        PolyProxy.unityLogi("banner ====>", "bottom banner is hidden, don't to show it, cpid:" + wrapper.placeId);
                        return;
                    }
                    Object tag = bottomFrameLayout.getTag();
                    if (tag != null && tag instanceof String) {
                        String cpid = (String) tag;
                        if (!cpid.equals(wrapper.placeId)) {
                            PolyProxy.unityLogi("banner ====>", "onBannerDisplayed don't addAdView tagid" + cpid + " unequals  cpid:" + wrapper.placeId);
                            return;
                        }
                        wrapper.displayed = false;
                        addAdView(bottomFrameLayout, wrapper.getBannerView(), Banner_Layout_Bottom, wrapper.placeId);
                        updateWindowViewToBottom(bottomFrameLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                    } else {
                        PolyProxy.unityLogi("banner ====>", "onBannerDisplayed not exist tag value at cpid:" + wrapper.placeId);
                        return;
                    }
                }
                // displayed is false here only after the view was handed to addAdView, so skipped
                // cases send no event.
                if (polyProxyCallback != null && !wrapper.displayed) {
                    polyProxyCallback.onEvent(AdConstants.BANNER_DISPLAYED, AdConstants.BANNER_DISPLAYED_PREFIX + wrapper.placeId, wrapper.placeId);
                }
            }
        }

        // False for a null id or before any showBanner; onDisplayed uses it to ignore ads whose
        // wrapper is not in the map.
        @Override
        public boolean isBannerExist(String cpid) {
            boolean exist = mWrappers != null && cpid != null && mWrappers.get(cpid) != null;
            PolyProxy.unityLogi("banner ====>", "exist cpPlaceId:" + cpid + ",exist: " + exist);
            return exist;
        }
    };

    /**
     * A BannerAd that is also its own listener; displayed is set by each onDisplayed and cleared
     * when the manager hands the view to addAdView.
     */
    private static class BannerWrapper extends BannerAd implements UPBannerAdListener {
        String placeId;
        boolean displayed;
        int bannerType;
        BannerCallback listener;

        /**
         * Registers itself as listener, so ad events reach onDisplayed and onClicked below.
         */
        public BannerWrapper(Context context, String placeId) {
            super(context, placeId);
            setUpBannerAdListener(this);
        }

        @Override
        public void onDisplayed() {
            // Set before the existence check: an ad that reports before showBanner has stored the
            // wrapper still leaves the flag set, and the later displayed check in showBanner
            // attaches the view.
            displayed = true;
            if (listener != null && listener.isBannerExist(placeId)) {
                listener.onBannerDisplayed(this);
            }
        }

        /**
         * Clicks are forwarded without the existence check used for displays.
         */
        @Override
        public void onClicked() {
            if (listener != null) {
                listener.onBannerClicked(this);
            }
        }

        /**
         * Implemented only by innerCallback; lets the wrapper reach the manager without holding a
         * reference to it.
         */
        protected interface BannerCallback {
            void onBannerDisplayed(BannerWrapper wrapper);

            void onBannerClicked(BannerWrapper wrapper);

            boolean isBannerExist(String cpid);
        }
    }
}
