/*
 * Enforces the show limits of one placement. There is a wait measured from SDK init, a session
 * gate that refuses a set number of checks after each recorded show, and a daily cap read from
 * preferences under a per-day key. checkLimits both decides and advances the session counter.
 * recordShow resets that counter and raises the stored daily count. Per-show networks and
 * second-show URLs are keyed by the next show number, derived from the same daily count.
 */
package com.up.ads.load.check;

import android.content.Context;

import com.up.ads.UPAdsSdk;
import com.up.ads.core.util.PrefsHelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AdPlacement {
    private int maxSessionShows;
    private int sessionShowCount;

    private int maxTotalShows;
    private int totalShowCount;

    private long intervalMillis;

    /**
     * Both maps are keyed by the 1-based show number of the day, as a decimal string.
     */
    private Map<String, String> showNetworks = new ConcurrentHashMap<>();
    private Map<String, String> secondShowUrls = new ConcurrentHashMap<>();

    private String placementId;

    public AdPlacement(String placementId) {
        this.placementId = placementId;
    }

    public void setMaxSessionShows(int maxSessionShows) {
        this.maxSessionShows = maxSessionShows;
    }

    public long getIntervalMillis() {
        return intervalMillis;
    }

    public void setIntervalMillis(long intervalMillis) {
        this.intervalMillis = intervalMillis;
    }

    /**
     * Has a side effect: each refusal by the session gate counts up. With maxSessionShows 2, the
     * first two calls after a show return false, and the third goes on to the daily cap. A value
     * of 0 turns that gate off.
     */
    public boolean checkLimits() {
        if (System.currentTimeMillis() - UPAdsSdk.getInitTimestamp() < getIntervalMillis()) {
            return false;
        }

        if (maxSessionShows > 0 && sessionShowCount < maxSessionShows) {
            sessionShowCount++;
            return false;
        }

        // The stored count is read fresh on each check, so shows recorded by other instances with
        // the same placement id count toward the cap. With a cap of 3 and 3 stored shows today,
        // the check returns false.
        if (maxTotalShows > 0) {
            Context ctx = UPAdsSdk.getContext();
            totalShowCount = PrefsHelper.getShowCount(ctx, getDailyKey());
            if (maxTotalShows != 0) {
                return totalShowCount < maxTotalShows;
            }
        }

        return true;
    }

    /**
     * Resets the session gate and stores today's stored count plus one under today's key.
     */
    public void recordShow() {
        sessionShowCount = 0;

        Context ctx = UPAdsSdk.getContext();
        totalShowCount = PrefsHelper.getShowCount(ctx, getDailyKey()) + 1;
        PrefsHelper.saveShowCount(ctx, getDailyKey(), totalShowCount);
    }

    public void putShowNetwork(String showNumber, String networkName) {
        showNetworks.put(showNumber, networkName);
    }

    /**
     * Looks up the network for the next show number: with 2 shows today the key is "3". Returns null
     * when none was put.
     */
    public String getNextShowNetwork() {
        Context ctx = UPAdsSdk.getContext();
        totalShowCount = PrefsHelper.getShowCount(ctx, getDailyKey());

        String key = "" + (totalShowCount + 1);
        return showNetworks.get(key);
    }

    public void putSecondShowUrl(String key, String url) {
        secondShowUrls.put(key, url);
    }

    /**
     * Uses the same next-show-number key as getNextShowNetwork, looked up in secondShowUrls.
     */
    public String getSecondShowUrl() {
        Context ctx = UPAdsSdk.getContext();
        totalShowCount = PrefsHelper.getShowCount(ctx, getDailyKey());

        String key = "" + (totalShowCount + 1);
        return secondShowUrls.get(key);
    }

    public void setMaxTotalShows(int maxTotalShows) {
        this.maxTotalShows = maxTotalShows;
    }

    /**
     * The day index counts whole UTC days since the epoch, so counts start over at UTC midnight
     * rather than local midnight. For example, placement "p" on day 19000 gives "p_shown_19000".
     */
    private String getDailyKey() {
        long day = System.currentTimeMillis() / 86_400_000;
        return placementId + "_shown_" + day;
    }
}
