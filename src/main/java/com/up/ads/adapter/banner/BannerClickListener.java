/*
 * Callback that banner adapters fire when their ad reports a click.
 */
package com.up.ads.adapter.banner;

public interface BannerClickListener {

    void onClicked();
}
