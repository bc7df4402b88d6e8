/*
 * Contract for one ad-network adapter: load reports through LoadCallback, isReady gates show, and
 * destroy releases it.
 */
package com.up.ads;

import com.up.ads.adnetwork.AdType;
import com.up.ads.load.manager.LoadCallback;

public interface AdAdapter {
    AdType getAdType();
    public void load(LoadCallback loadCallback);

    public boolean isReady();

    public void show();

    public void destroy();

    public void recycleForPreload();

   public void  restoreForPreload();

    public String getType();


}
