package com.tool.restartgame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class RestartTest {

    @Test
    public void restartSchedulesTheLaunchIntentAndFinishesTheActivity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = activity.getPackageName();
        launcher.activityInfo.name = "Launcher";
        // Gives the MAIN/LAUNCHER query for this package an answer; the scheduled intent below
        // must point at this "Launcher" entry.
        Shadows.shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                        .setPackage(activity.getPackageName()), launcher);
        // The Restart instance reports this activity as its own, as the next assert checks.
        UnityPlayer.currentActivity = activity;

        Restart restart = Restart.getInstance("GameObject");
        assertEquals(activity, restart.getActivity());
        // The message is recorded as object name, method and argument; the object name is the one
        // passed to getInstance.
        restart.UnitySendMessage("OnRestart", "now");
        assertArrayEquals(new String[]{"GameObject", "OnRestart", "now"},
                UnityPlayer.messages.get(UnityPlayer.messages.size() - 1));

        restart.restart();

        ShadowAlarmManager alarms = Shadows.shadowOf(
                (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        // The relaunch alarm must lie in the future, and the current activity must be finishing.
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
        Intent scheduled = Shadows.shadowOf(alarm.operation).getSavedIntent();
        assertEquals("Launcher", scheduled.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
