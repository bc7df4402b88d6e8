// Stand-in for the nend SDK's NendAdFullBoardLoader (the SDK is not served here): only the members this project calls.
// No network: a load with a non-empty api key and a positive spot id succeeds; callbacks are posted to the main looper.
package net.nend.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class NendAdFullBoardLoader {
    public interface Callback {
        void onSuccess(NendAdFullBoard ad);

        void onFailure(FullBoardAdError error);
    }

    public enum FullBoardAdError {
        INVALID_AD_SPACES
    }

    private final int spotId;
    private final String apiKey;

    public NendAdFullBoardLoader(Context context, int spotId, String apiKey) {
        this.spotId = spotId;
        this.apiKey = apiKey;
    }

    public void loadAd(final Callback callback) {
        if (callback == null) return;
        final boolean ok = spotId > 0 && !TextUtils.isEmpty(apiKey);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ok) callback.onSuccess(new NendAdFullBoard());
                else callback.onFailure(FullBoardAdError.INVALID_AD_SPACES);
            }
        });
    }
}
