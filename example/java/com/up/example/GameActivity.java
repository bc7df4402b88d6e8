package com.up.example;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.up.ads.UPAdsSdk;
import com.up.stub.server.StandInServer;

/**
 * The game's part of a host: start the SDK and use its public API, printing what comes back. The
 * stand-in server plays the SDK's servers. The activity finishes when it is done.
 */
public class GameActivity extends Activity {
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("stand-in server at " + StandInServer.start());
        UPAdsSdk.init(this, UPAdsSdk.UPAdsGlobalZone.UPAdsGlobalZoneAuto);
        whenInited();
    }

    private void whenInited() {
        if (!UPAdsSdk.isInited()) {
            handler.postDelayed(this::whenInited, 100);
            return;
        }
        System.out.println("UPAdsSdk.isInited() = true, foreign zone = " + UPAdsSdk.sIsIpForeign);
        UPAdsSdk.isEuropeanUnionUser(this, eu -> handler.post(() -> {
            System.out.println("isEuropeanUnionUser: " + eu);
            UPAdsSdk.initAbtConfigJson("player-1", false, 0, "", "", -1, null);
            whenAbtConfig();
        }));
    }

    private void whenAbtConfig() {
        String config = UPAdsSdk.getAbtConfigString("level_end");
        if (config == null) {
            handler.postDelayed(this::whenAbtConfig, 100);
            return;
        }
        System.out.println("getAbtConfigString(\"level_end\") = " + config);
        finish();
    }
}
