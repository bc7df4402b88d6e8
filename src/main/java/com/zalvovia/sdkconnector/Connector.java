package com.zalvovia.sdkconnector;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

import java.util.HashMap;

public class Connector {
    public static Activity mActivity;

    /**
     * Sends method to the game object "Main" with the map as one JSON object string.
     */
    public static void unity3dSendMessageToMain(String method, HashMap<String, String> params) {
        // Example: a map of "k" to "v" arrives in Unity as the text {"k":"v"}.
        UnityPlayer.UnitySendMessage("Main", method, new JSONObject(params).toString());
    }
}
