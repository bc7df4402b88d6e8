/*
 * Builds a request to the default URL whose parameters are the app key, app version, SDK version
 * and channel, read from the AnalysisController config. The map is built on the first getParams
 * call and cached, so later calls return the same instance. shouldRetry allows a retry only while
 * getRetryCount() is below 3 and the controller is initialized. The cookie is built from the
 * controller's context.
 */
package com.up.ads.params.defaults;

import android.content.Context;

import com.up.ads.request.HttpRequest;
import com.up.ads.internal.config.server.SdkInfo;
import com.up.ads.uff3f.analysis.AnalysisController;
import com.up.ads.internal.util.DeviceUtils;
import com.up.ads.strings3.ParamKeys;

import java.util.HashMap;
import java.util.Map;

public class DefaultParams extends HttpRequest {
    private Map<String, String> cache;

    @Override
    public String getUrl() {
        return SdkInfo.getDefaultUrl();
    }

    @Override
    public boolean shouldRetry() {
        return (getRetryCount() < 3) && AnalysisController.getInstance().isInitialized();
    }

    @Override
    public boolean allowNullParams() {
        return false;
    }

    @Override
    public String getCookie() {
        Context context = AnalysisController.getInstance().getContext();
        return DeviceUtils.buildCookie(context);
    }

    @Override
    public Map getParams() {
        // The cache is assigned before it is filled, so if a config read throws, the keys added
        // before the failure stay and the map is never rebuilt.
        if (cache == null) {
            cache = new HashMap<>();
            try {
                String appKey = AnalysisController.getInstance().getConfig().appKey;
                putIfNotEmpty(cache, ParamKeys.APP_KEY, appKey);

                int version = AnalysisController.getInstance().getConfig().version;
                // String.valueOf of an int always gives a non-empty string, so a version of 0 is
                // sent as "0".
                putIfNotEmpty(cache, ParamKeys.VERSION, String.valueOf(version));

                String sdkVersion = String.valueOf(3206);
                putIfNotEmpty(cache, ParamKeys.SDK_VERSION, sdkVersion);

                String channel = AnalysisController.getInstance().getConfig().channel;
                putIfNotEmpty(cache, ParamKeys.CHANNEL, channel);
            } catch (Throwable ex) {
            }
        }

        return cache;
    }
}
