// Stand-in for myTarget's MyTargetView (the SDK is not served here): only the members this
// project calls. An empty FrameLayout; no network: after init, a load with a positive slot id
// succeeds, slot 0 (no id) fails. Callbacks are posted to the main looper.
package com.my.target.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class MyTargetView extends FrameLayout {
    public interface MyTargetViewListener {
        void onLoad(MyTargetView view);

        void onNoAd(String reason, MyTargetView view);

        void onClick(MyTargetView view);
    }

    private int slotId;
    private int adSize;
    private volatile MyTargetViewListener listener;

    public MyTargetView(Context context) {
        super(context);
    }

    public void init(int slotId, int adSize) {
        this.slotId = slotId;
        this.adSize = adSize;
    }

    public void setListener(MyTargetViewListener listener) {
        this.listener = listener;
    }

    public void load() {
        final boolean ok = slotId > 0;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                MyTargetViewListener l = listener;
                if (l == null) return;
                if (ok) {
                    l.onLoad(MyTargetView.this);
                } else {
                    l.onNoAd("No slot id", MyTargetView.this);
                }
            }
        });
    }

    /** Starts showing the loaded banner; the stand-in has nothing to render. */
    public void start() {
    }

    public void destroy() {
        listener = null;
    }
}
