/*
 * Manages interstitial ads per placement id and reports their events to one AdEventCallback.
 * getOrCreateAd keeps one InterstitialAdWrapper per placeId, and each wrapper forwards SDK events
 * to the shared interstitialListener. Load results go to the callback at once. Close, display and
 * click events go into pendingEvents and are delivered in order on the main thread. setActivity
 * must be called before isAdReady, loadAd or showAd, since each of those returns early while
 * activity is null. Closing an ad drops its wrapper, so the next request for that placeId builds a
 * new one.
 */
package com.up.ads.unity;

import android.app.Activity;
import android.text.TextUtils;

import com.up.ads.strings2.AdConstants;
import com.up.ads.common.util.TaskRunner;
import com.up.ads.wrapper.interstitial.UPInterstitialAdListener;
import com.up.ads.wrapper.interstitial.UPInterstitialLoadCallback;
import com.up.ads.wrapper.interstitial.UPInterstitialWrapper;

import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class InterstitialAdManager
{
    /**
     * Created lazily by getInstance under the class lock, so concurrent first calls share one
     * instance.
     */
    private static InterstitialAdManager instance;



    public static InterstitialAdManager getInstance()
    {
        synchronized (InterstitialAdManager.class)
        {
            if(instance == null)
            {
                instance = new InterstitialAdManager();
            }
        }

        return instance;
    }



    private Activity activity;

    private AdEventCallback eventCallback;

    /**
     * Stays null until getOrCreateAd first runs, which is why the report methods check it for
     * null.
     */
    private Map<String, InterstitialAdWrapper> interstitialAds;

    // Close, display and click events are queued and delivered one per dispatch run.
    private boolean queueEnabled = true;

    /**
     * Used first-in first-out; 12 is only the starting capacity, not a limit.
     */
    private Vector<PendingEvent> pendingEvents = new Vector<>(12);

    private Runnable dispatchTask = new Runnable() {
        @Override
        public void run() {
            // While the queue is disabled or no callback is set, events stay queued for a later
            // run.
            if(queueEnabled && pendingEvents.size() > 0 && eventCallback != null)
            {
                // Taking the head keeps delivery order. For example, with displayed then clicked
                // queued, this run delivers displayed and the next delivers clicked.
                PendingEvent pe = pendingEvents.remove(0);

                eventCallback.onEvent(pe.eventType, pe.message, pe.placeId);

                // Reposting itself delivers one event per main-thread run until the queue is
                // empty.
                if(pendingEvents.size() > 0)
                {
                    TaskRunner.runOnMainThread(this);
                }
            }
        }
    };


    private InterstitialAdWrapper.InterstitialEventListener interstitialListener = new InterstitialAdWrapper.InterstitialEventListener() {

        @Override
        public void onAdClosed(InterstitialAdWrapper ad) {
            // With no callback set the event is dropped rather than queued. Removing the wrapper
            // lets the next show start from a new wrapper whose displayed flag is false.
            if(eventCallback != null) enqueueEvent(AdConstants.EVENT_INTERSTITIAL_CLOSED, AdConstants.MSG_INTERSTITIAL_CLOSED, ad.placeId);

            synchronized (interstitialAds)
            {
                if (interstitialAds.containsKey(ad.placeId))
                    interstitialAds.remove(ad.placeId);
            }

        }

        @Override
        public void onDisplayed(InterstitialAdWrapper ad) {
            if(eventCallback != null) enqueueEvent(AdConstants.EVENT_INTERSTITIAL_DISPLAYED, AdConstants.MSG_INTERSTITIAL_DISPLAYED, ad.placeId);
        }

        @Override
        public void onAdClicked(InterstitialAdWrapper ad) {
            if(eventCallback != null) enqueueEvent(AdConstants.EVENT_INTERSTITIAL_CLICKED, AdConstants.MSG_INTERSTITIAL_CLICKED, ad.placeId);
        }

        @Override
        public void onAdLoadFailed(InterstitialAdWrapper ad) {
            // Load outcomes skip the queue and reach the callback on the thread that reported
            // them.
            if(eventCallback != null) eventCallback.onEvent(AdConstants.EVENT_INTERSTITIAL_LOAD_FAILED, AdConstants.MSG_INTERSTITIAL_LOAD_FAILED, ad.placeId);
        }

        @Override
        public void onAdLoaded(InterstitialAdWrapper ad) {
            if(eventCallback != null) eventCallback.onEvent(AdConstants.EVENT_INTERSTITIAL_LOADED, AdConstants.MSG_INTERSTITIAL_LOADED, ad.placeId);
        }

    };



    protected void setActivity(Activity activity)
    {
        this.activity = activity;
    }

    protected void setEventCallback(AdEventCallback eventCallback)
    {
        this.eventCallback = eventCallback;
    }




    /**
     * Returns the cached wrapper for placeId or builds, wires and caches a new one; the method
     * never returns null.
     */
    private InterstitialAdWrapper getOrCreateAd(String placeId)
    {
        if(interstitialAds == null) interstitialAds = new ConcurrentHashMap<>(4);

        InterstitialAdWrapper ad = null;

        synchronized (interstitialAds)
        {
            if(interstitialAds.containsKey(placeId))
            {
                ad = interstitialAds.get(placeId);
            }
        }

        if(ad == null)
        {
            ad = new InterstitialAdWrapper(activity, placeId);

            // The wrapper is passed as its own UPInterstitialAdListener, so its onClicked,
            // onClosed and onDisplayed overrides below are what forward events.
            ad.setUpInterstitialAdListener(ad);

            ad.placeId = placeId;
            // Set before the wrapper is cached, so any event it reports already reaches
            // interstitialListener.
            ad.eventListener = interstitialListener;

            synchronized (interstitialAds)
            {
                interstitialAds.put(placeId, ad);
            }
        }

        return ad;
    }



    /**
     * 检查广告是否有效
     * Check if the ad is valid
     */
    protected boolean isAdReady(String placeId)
    {
        if(activity == null) return false;

        // Even a readiness check creates and caches a wrapper for an unknown placeId.
        InterstitialAdWrapper ad = getOrCreateAd(placeId);

        if(ad != null)
        {
            return ad.isReady();
        }
        else
        {
            return false;
        }
    }


    /**
     * 加载广告。
     *
     * Loading ads.
     */
    protected void loadAd(String placeId)
    {
        if(activity == null)
        {
            if(eventCallback != null)
                eventCallback.onEvent(AdConstants.EVENT_INTERSTITIAL_LOAD_FAILED, "activity is null", placeId);
            return;
        }

        // Empty ids are rejected before any wrapper is created, so no map entry is made under an
        // empty key.
        if(TextUtils.isEmpty(placeId))
        {
            if(eventCallback != null)
                eventCallback.onEvent(AdConstants.EVENT_INTERSTITIAL_LOAD_FAILED, "the cpPlaceId is empty", placeId);
            return;
        }


        InterstitialAdWrapper ad = getOrCreateAd(placeId);
        if (ad != null)
        {
            ad.loadAd();
        }
        else
        {
            if(eventCallback != null)
                eventCallback.onEvent(AdConstants.EVENT_INTERSTITIAL_LOAD_FAILED, "Interstitial Wrapper is not created", placeId);
        }
    }


    /**
     * 显示广告，这里将调用显示方法
     * Display the ad, here will call the show method
     */
    protected void showAd(String placeId)
    {
        if(activity == null) return;

        final InterstitialAdWrapper ad = getOrCreateAd(placeId);

        // displayed stays true until the close handler removes the wrapper, so repeated showAd
        // calls between display and close are ignored.
        if(!ad.displayed)
        {
            // WILL_SHOW is delivered directly, not queued, and it reaches the callback before the
            // 50 ms delayed show runs.
            if(eventCallback != null) eventCallback.onEvent(AdConstants.EVENT_INTERSTITIAL_WILL_SHOW, "", placeId);

            //延迟显示中屏
            //Delayed display middle screen
            TaskRunner.runOnMainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    ad.show();
                }
            }, 50);
        }

    }




    /**
     * Looks up only existing wrappers and never creates one; an unknown placeId does nothing. The
     * two methods below follow the same rule.
     */
    protected void reportDidShow(String placeId, String key)
    {
        InterstitialAdWrapper ad = null;
        if (interstitialAds != null && interstitialAds.containsKey(placeId))
        {
            ad = interstitialAds.get(placeId);
        }
        if(ad != null)
        {
            ad.reportILDidShow(key);
        }
    }


    protected void reportDidClick(String placeId, String key)
    {
        InterstitialAdWrapper ad = null;
        if (interstitialAds != null && interstitialAds.containsKey(placeId))
        {
            ad = interstitialAds.get(placeId);
        }
        if(ad != null)
        {
            ad.reportILDidClick(key);
        }
    }

    protected void reportDidClose(String placeId, String key)
    {
        InterstitialAdWrapper ad = null;
        if (interstitialAds != null && interstitialAds.containsKey(placeId))
        {
            ad = interstitialAds.get(placeId);
        }
        if(ad != null)
        {
            ad.reportILDidClose(key);
        }
    }


    /**
     * 开启回调时批量回调处理
     * Turn on batch callback handling at callback time
     */
    protected void setQueueEnabled(boolean enabled)
    {
        // Disabling only holds events back; enabling with events waiting starts delivery after 100
        // ms.
        this.queueEnabled = enabled;

        if(queueEnabled && eventCallback != null && pendingEvents.size() > 0)
        {
            scheduleDispatch(100);
        }
    }

    /**
     * Waits for the delay, then checks again whether queueEnabled is still set before posting
     * dispatchTask to the main thread.
     */
    private void scheduleDispatch(int delay) {
        TaskRunner.runDelayed(new Runnable() {
            @Override
            public void run() {
                if(queueEnabled && pendingEvents.size() > 0)
                {
                    TaskRunner.runOnMainThread(dispatchTask);
                }
            }
        }, delay);
    }

    private void enqueueEvent(String eventType, String msg, String placeId)
    {
        PendingEvent pe = new PendingEvent();
        pe.eventType = eventType;
        pe.placeId = placeId;
        pe.message = msg;

        pendingEvents.add(pe);

        // Each enqueue schedules its own dispatch; while disabled, events wait for
        // setQueueEnabled(true).
        if(queueEnabled) { scheduleDispatch(50); }
    }



    private class PendingEvent
    {
        String eventType;
        String message;
        String placeId;
    }

    private static class InterstitialAdWrapper extends UPInterstitialWrapper implements UPInterstitialAdListener
    {

        /**
         * Set in onDisplayed and never cleared; the wrapper is discarded on close instead.
         */
        boolean displayed;
        String placeId;

        public InterstitialAdWrapper(Activity activity, String placeId) {
            super(activity, placeId);
        }




        /*************************** events ***********************/
        /**
         * {@inheritDoc}
         */
        @Override
        public void onClicked() {
            if (eventListener != null) eventListener.onAdClicked(this);
        }


        /**
         * {@inheritDoc}
         */
        @Override
        public void onClosed() {
            if (eventListener != null) eventListener.onAdClosed(this);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onDisplayed() {
            // Set before forwarding, so the listener and showAd see the ad as displayed.
            displayed = true;
            if (eventListener != null) eventListener.onDisplayed(this);

        }

        /************************** eventListeners *****************/
        InterstitialEventListener eventListener;

        protected interface InterstitialEventListener {
            void onAdClosed(InterstitialAdWrapper ad);

            void onAdLoadFailed(InterstitialAdWrapper ad);

            void onAdLoaded(InterstitialAdWrapper ad);

            void onAdClicked(InterstitialAdWrapper ad);

            void onDisplayed(InterstitialAdWrapper ad);
        }




        /****************** loadCallback ***********************/
        UPInterstitialLoadCallback loadCallback;
        /**
         * One load callback is created lazily and reused for every later load; the error text from
         * onLoadFailed is not passed on, only the wrapper.
         */
        public void loadAd() {
            if (loadCallback == null) {
                loadCallback = new UPInterstitialLoadCallback() {


                    @Override
                    public void onLoadFailed(String errMsg) {
                        if (eventListener != null) eventListener.onAdLoadFailed(InterstitialAdWrapper.this);
                    }

                    @Override
                    public void onLoadSuccessed(String info) {
                        if (eventListener != null) eventListener.onAdLoaded(InterstitialAdWrapper.this);
                    }
                };
            }
            super.load(loadCallback);
        }

        /****************** loadCallback ***********************/
    }

}
