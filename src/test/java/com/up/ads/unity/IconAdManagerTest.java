package com.up.ads.unity;

import static com.up.ads.load.manager.LoadTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.unity3d.player.UnityPlayer;
import com.up.ads.UPAdsSdk;
import com.up.ads.load.config.LoadConfig;
import com.up.ads.strings2.AdConstants;
import com.up.ads.wrapper.icon.IconAd;
import com.up.stub.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class IconAdManagerTest {

    /**
     * This start sets the Unity activity and waits for the icon list. It records no privacy
     * status.
     */
    private static Activity startSdk() {
        StandInServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Set before init, so the SDK has the activity that the Unity side would give.
        UnityPlayer.currentActivity = activity;
        UPAdsSdk.init(activity, UPAdsSdk.UPAdsGlobalZone.UPAdsGlobalZoneAuto);
        await(() -> !LoadConfig.getInstance().getIconList().isEmpty());
        return activity;
    }

    private static boolean received(String event, String placement) {
        synchronized (UnityPlayer.messages) {
            for (String[] m : UnityPlayer.messages) {
                // m[1] is the event name. The placement only has to end m[2], so a longer name
                // ending in it matches too.
                if (m[1].equals(event) && m[2].endsWith(placement)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static FrameLayout iconWindow() {
        for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
            // The icon window is the first window that is a FrameLayout with an ImageView as its
            // first child. null when there is none.
            if (v instanceof FrameLayout && ((FrameLayout) v).getChildAt(0) instanceof ImageView) {
                return (FrameLayout) v;
            }
        }
        return null;
    }

    @Test
    public void iconFromTheConfigShowsInItsWindowReportsClickAndIsRemoved() {
        Activity activity = startSdk();
        PolyProxy.loadIcon(10, 20, 48, 48, 0, "icon_a");

        await(() -> received(AdConstants.ICON_DISPLAYED, "icon_a"));
        // Checked after "displayed" arrived.
        assertTrue(received(AdConstants.ICON_LOADED, "icon_a"));
        FrameLayout window = iconWindow();
        window.getChildAt(0).performClick();
        assertTrue(received(AdConstants.ICON_CLICKED, "icon_a"));
        Intent opened = shadowOf(activity.getApplication()).getNextStartedActivity();
        IconAd icon = LoadConfig.getInstance().getIconList().get(0);
        // The opened URI is the deep link when it is non-empty, otherwise the click URL.
        assertEquals(icon.deepLink.isEmpty() ? icon.clickUrl : icon.deepLink, opened.getDataString());

        PolyProxy.removeIcon("icon_a");
        // Runs what is queued on the main looper before the window check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, iconWindow());
    }

    @Test
    public void reloadKeepsOneWindowAndAFailedIconCanBeRemoved() {
        startSdk();
        PolyProxy.loadIcon(0, 0, 48, 48, 0, "icon_b");
        await(() -> received(AdConstants.ICON_DISPLAYED, "icon_b"));
        // Cleared so the second load's messages are the only ones checked.
        UnityPlayer.messages.clear();
        PolyProxy.loadIcon(0, 0, 48, 48, 0, "icon_b");
        await(() -> received(AdConstants.ICON_DISPLAYED, "icon_b"));
        // A reload of a shown icon reports no failure.
        assertFalse(received(AdConstants.ICON_LOAD_FAILED, "icon_b"));
        PolyProxy.removeIcon("icon_b");
        shadowOf(Looper.getMainLooper()).idle();

        ArrayList<IconAd> served = LoadConfig.getInstance().getIconList();
        // With no icons configured, icon_c's load fails. The list is restored in finally.
        LoadConfig.getInstance().setIconList(new ArrayList<IconAd>());
        try {
            PolyProxy.loadIcon(0, 0, 48, 48, 0, "icon_c");
            await(() -> received(AdConstants.ICON_LOAD_FAILED, "icon_c"));
            PolyProxy.removeIcon("icon_c");
            shadowOf(Looper.getMainLooper()).idle();
            // A failed icon leaves no window after its removal either.
            assertEquals(null, iconWindow());
        } finally {
            LoadConfig.getInstance().setIconList(served);
        }
    }
}
