/*
 * Keeps the Unity activity for sharing and hands the same reference to Connector in Init. The two
 * private helpers turn a bitmap into PNG bytes and build a transaction tag from the current time.
 */
package com.zalvovia.share;

import android.graphics.Bitmap;

import com.fl.mhsy.UnityPlayerActivity;
import com.zalvovia.sdkconnector.Connector;

import java.io.ByteArrayOutputStream;

public class ShareConnector {

    public final static String TAG = "ShareSDK";
    static UnityPlayerActivity mActivity = null;

    public static void Init(UnityPlayerActivity activity) {
        mActivity = activity;

        Connector.mActivity = mActivity;
    }

    /**
     * When needRecycle is true the bitmap is recycled after compressing, so callers must not draw
     * it again.
     */
    private static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    private static String buildTransaction(final String type) {
        // A null type gives only the millisecond timestamp; otherwise the type is prefixed to it.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
