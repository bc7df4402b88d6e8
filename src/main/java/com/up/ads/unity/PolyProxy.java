package com.up.ads.unity;

import com.unity3d.player.UnityPlayer;
import com.up.ads.tool.LogHelper;

/**
 * The class Unity calls: public static forwards to the protected Unity managers.
 */
public class PolyProxy extends BaseProxy {

    private static final String UNITY_PLAYER_CLASS = "com.unity3d.player.UnityPlayer";

    /**
     * True inside a Unity game: Unity's player has a current activity.
     */
    public static boolean isUnityGame() {
        try {
            return Class.forName(UNITY_PLAYER_CLASS).getField("currentActivity").get(null) != null;
        } catch (Throwable e) {
            return false;
        }
    }

    public static void unityLogi(String tag, String msg) {
        LogHelper.i(tag + " " + msg);
    }

    /**
     * The Unity object that receives every event: UnitySendMessage(object, event, message).
     */
    private static final String UNITY_GAME_OBJECT = "UPAdsCallback";

    private static final AdEventCallback sAdEventCallback = new AdEventCallback() {
        @Override
        public void onEvent(String event, String msg, String placeId) {
            UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT, event, msg);
        }
    };

    /**
     * Shows an icon ad over the game at x, y (dp) with size width x height (dp).
     */
    public static void loadIcon(int x, int y, int width, int height, int refreshInterval, String placement) {
        IconAdManager.getInstance().setActivity(UnityPlayer.currentActivity);
        IconAdManager.getInstance().setListener(sAdEventCallback);
        IconAdManager.getInstance().loadIcon(x, y, width, height, refreshInterval, placement);
    }

    public static void removeIcon(String placement) {
        IconAdManager.getInstance().removeIcon(placement);
    }
}
