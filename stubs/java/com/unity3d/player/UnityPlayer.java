// Stand-in for Unity's com.unity3d.player.UnityPlayer (the Unity engine is not available here):
// only the members the project calls. UnitySendMessage records and logs each message.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;

    /** Every message sent, as {gameObject, method, message}. */
    public static final List<String[]> messages = new ArrayList<>();

    /**
     * No GameObject receives it, unlike Unity.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        synchronized (messages) {
            messages.add(new String[]{gameObject, method, message});
        }
        Log.i("UnityPlayer", gameObject + "." + method + "(" + message + ")");
    }
}
