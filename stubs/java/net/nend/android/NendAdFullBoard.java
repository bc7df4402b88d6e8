// Stand-in for the nend SDK's NendAdFullBoard (the SDK is not served here): only the members this project calls.
// show posts onShowAd then onDismissAd to the main looper; a board shows once.
package net.nend.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class NendAdFullBoard {
    public interface FullBoardAdListener {
        void onShowAd(NendAdFullBoard ad);

        void onDismissAd(NendAdFullBoard ad);

        void onClickAd(NendAdFullBoard ad);
    }

    private FullBoardAdListener listener;
    private boolean shown;

    NendAdFullBoard() {
    }

    public void setAdListener(FullBoardAdListener listener) {
        this.listener = listener;
    }

    /**
     * Shows nothing, unlike the real SDK, which displays the board.
     */
    public void show(Activity activity) {
        if (shown) return;
        shown = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                FullBoardAdListener l = listener;
                if (l == null) return;
                l.onShowAd(NendAdFullBoard.this);
                l.onDismissAd(NendAdFullBoard.this);
            }
        });
    }
}
