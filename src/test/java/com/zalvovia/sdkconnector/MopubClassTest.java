package com.zalvovia.sdkconnector;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MopubClassTest {

    @Test
    public void playAdViewAfterInitSdkSendsCompletedThenClosedToTheGame() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // UnityPlayer's activity and message list are static, so both are set here before the
        // calls.
        UnityPlayer.currentActivity = activity;
        UnityPlayer.messages.clear();

        MopubClass.Instanse().InitSdk(activity);
        ShadowLooper.idleMainLooper();
        MopubClass.Instanse().PlayAdView();
        ShadowLooper.idleMainLooper();

        // The SDK is set up and the video played, and the game gets exactly two messages:
        // completed, then closed.
        assertEquals(2, UnityPlayer.messages.size());
        String[] completed = UnityPlayer.messages.get(0);
        assertEquals("onRewardedVideoCompleted", completed[1]);
        JSONObject reward = new JSONObject(completed[2]);
        // The reward fields come as strings in the JSON.
        assertEquals("1", reward.getString("Amount"));
        assertEquals("true", reward.getString("isSuccess"));
        String[] closed = UnityPlayer.messages.get(1);
        assertEquals("onRewardedVideoClosed", closed[1]);
        assertEquals("YOUR_MOPUB_AD_UNIT_ID", new JSONObject(closed[2]).getString("adUnitIds"));
    }
}
