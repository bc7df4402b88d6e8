package com.up.ads.wrapper.icon;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.up.ads.common.util.TaskRunner;
import com.up.ads.load.config.LoadConfig;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * One icon ad: the first IconAd of the config's icon list, shown as an ImageView of its image.
 */
public class IconWrapper {
    private Context mContext;
    private UPIconAdListener mListener;
    private IconAd mIconAd;
    private Bitmap mBitmap;
    private ImageView mImageView;

    public IconWrapper(Context context) {
        mContext = context;
    }

    public void setUpIconAdListener(UPIconAdListener listener) {
        mListener = listener;
    }

    /**
     * Fetches the icon's image off the UI thread, then reports loaded or failed (no icon in the
     * config, or no image).
     */
    public void loadIconAd() {
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<IconAd> icons = LoadConfig.getInstance().getIconList();
                Bitmap bitmap = null;
                // An empty or null icon list throws here and ends as onLoadFailed. Only the first
                // icon is ever used.
                try (InputStream in = new URL(icons.get(0).iconImage).openStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                    // Set even when decodeStream returns null, so a failed decode still replaces
                    // the earlier icon and clears the image.
                    mIconAd = icons.get(0);
                    mBitmap = bitmap;
                } catch (Throwable e) {
                }
                // The listener is called on the background task, not the UI thread.
                if (mListener != null) {
                    if (bitmap != null) {
                        mListener.onLoadSuccessed();
                    } else {
                        mListener.onLoadFailed();
                    }
                }
            }
        });
    }

    /**
     * Puts the image, turned by rotation degrees, into parent. A tap opens the deep link, or else
     * the click URL, and reports the click.
     */
    public void showIconAd(ViewGroup parent, float rotation) {
        final IconAd iconAd = mIconAd;
        // Builds views, so it must run on the UI thread. Call it after onLoadSuccessed, or mIconAd
        // and mBitmap are unset.
        mImageView = new ImageView(mContext);
        mImageView.setImageBitmap(mBitmap);
        mImageView.setRotation(rotation);
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String url = TextUtils.isEmpty(iconAd.deepLink) ? iconAd.clickUrl : iconAd.deepLink;
                    // NEW_TASK lets a non-Activity context start the activity. A failing start is
                    // ignored, and the click is still reported.
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } catch (Throwable e) {
                }
                if (mListener != null) {
                    mListener.onClicked();
                }
            }
        });
        // Each call adds a new view, and removeIconAd removes only the latest one.
        parent.addView(mImageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (mListener != null) {
            mListener.onDisplayed();
        }
    }

    public void removeIconAd(ViewGroup parent) {
        parent.removeView(mImageView);
        mImageView = null;
    }
}
