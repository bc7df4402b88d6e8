/*
 * Builds the device request sent to the device URL. It carries device, secondary and open ids,
 * MAC, GAID, SDK build, a sign from the app key and channel, app version, and a hash of a JSON
 * object of device details. The first getParams call builds and caches the map. Later calls reuse
 * it and only look up the device id again when it is missing or "__". shouldRetry allows a retry
 * only while getRetryCount() is below 6 and the controller is initialized.
 */
package com.up.ads.params.device;

import android.content.Context;
import android.text.TextUtils;

import com.up.ads.request.HttpRequest;
import com.up.ads.internal.config.server.SdkInfo;
import com.up.ads.uff3f.analysis.AnalysisController;
import com.up.ads.uff3f.storage.PrefsStore;
import com.up.ads.analytics.util.DeviceIds;
import com.up.ads.internal.util.DeviceUtils;
import com.up.ads.core.util.Logger;
import com.up.ads.internal.util.crypto.Hasher;
import com.up.ads.analytics.events.DebugFlags;
import com.up.ads.strings3.ParamKeys;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class DeviceParams extends HttpRequest {
    private Map cache = null;

    @Override
    public String getUrl() {
        return SdkInfo.getDeviceUrl();
    }

    @Override
    public boolean allowNullParams() {
        return false;
    }

    @Override
    public boolean shouldRetry() {
        return (getRetryCount() < 6) && AnalysisController.getInstance().isInitialized();
    }

    @Override
    public String getCookie() {
        Context context = AnalysisController.getInstance().getContext();
        return DeviceUtils.buildCookie(context);
    }

    @Override
    public Map getParams() {
        if (cache == null) {
            // A false result is only logged; building continues with whatever values are present.
            if (!ParamKeys.freshValues()) Logger.log("freshValues failed, exist empty values.");

            // ConcurrentHashMap rejects null keys and values, unlike the HashMap used in
            // DefaultParams.
            Map<String, String> params = new ConcurrentHashMap<>();
            Context context = AnalysisController.getInstance().getContext();
            String deviceId = DeviceIds.getDeviceId(context);

            putIfNotEmpty(params, ParamKeys.DEVICE_ID, deviceId);
            if (DebugFlags.verbose) {
                Logger.log("====> xxx, deviceid:" + deviceId);
                Logger.log("====> xxx, deviceid:" + deviceId);
            }
            putIfNotEmpty(params, ParamKeys.SECONDARY_ID, DeviceIds.getSecondaryId(context));

            // The store is made ready just before getOpenId; the device id and secondary id
            // lookups above run before this check.
            if (!PrefsStore.isReady()) PrefsStore.init(context);
            String openId = DeviceIds.getOpenId();
            if (DebugFlags.verbose) {
                Logger.log("====> xxx, openid:" + openId);
                Logger.log("====> xxx, openid:" + openId);
            }

            putIfNotEmpty(params, ParamKeys.OPEN_ID, openId);
            // Same literal build number that DefaultParams sends as its SDK version.
            String sdkBuild = "3206";
            putIfNotEmpty(params, ParamKeys.SDK_BUILD, sdkBuild);
            String channel = AnalysisController.getInstance().getConfig().channel;
            // The sign is derived from the app key and channel as read from the config at this
            // call.
            putIfNotEmpty(params, ParamKeys.SIGN, DeviceIds.buildSign(AnalysisController.getInstance().getConfig().appKey, channel));
            int version = AnalysisController.getInstance().getConfig().version;
            putIfNotEmpty(params, ParamKeys.APP_VERSION, String.valueOf(version));
            putIfNotEmpty(params, ParamKeys.MAC, DeviceIds.getMacAddress(context));

            String appKey = AnalysisController.getInstance().getConfig().appKey;
            putIfNotEmpty(params, ParamKeys.APP_KEY, appKey);

            String gaid = DeviceIds.getGaid(context);
            if (DebugFlags.verbose) {
                Logger.log("====> xxx, gaid:" + gaid);
                Logger.log("====> xxx, gaid:" + gaid);
                Logger.log("====> xxx, disable:" + AnalysisController.getInstance().getConfig().disabled);
                Logger.log("====> xxx, disable:" + AnalysisController.getInstance().getConfig().disabled);
            }
            // TextUtils.isEmpty is true for both null and "", so neither reaches the map.
            if (!TextUtils.isEmpty(gaid)) {
                putIfNotEmpty(params, ParamKeys.GAID, gaid);
            }

            // A throw from any lookup, JSON put or hashing lands in the catch. Keys already in
            // params stay, DEVICE_INFO is left out, and the partial map is still cached below.
            try {
                JSONObject deviceInfo = new JSONObject();
                // detailed device data is only collected when not disabled in the config
                if (!AnalysisController.getInstance().getConfig().disabled) {
                    deviceInfo.put(ParamKeys.UUID, DeviceIds.getUuid());
                    deviceInfo.put(ParamKeys.BRAND, DeviceIds.getBrand());
                    deviceInfo.put(ParamKeys.MODEL, DeviceIds.getModel(context));
                    deviceInfo.put(ParamKeys.CARRIER, DeviceIds.getCarrier(context));
                    deviceInfo.put(ParamKeys.LOCALE, DeviceUtils.getLocaleCode());
                    deviceInfo.put(ParamKeys.RAM_SIZE, "" + DeviceUtils.getRamSize());
                    deviceInfo.put(ParamKeys.DISK_SIZE, "" + DeviceUtils.getDiskSize(context));
                    deviceInfo.put(ParamKeys.STORAGE_FREE, "" + DeviceUtils.getStorageFree(context));
                    deviceInfo.put(ParamKeys.TIME_ZONE, DeviceUtils.getTimeZone(context));
                    deviceInfo.put(ParamKeys.CPU_COUNT, "" + DeviceUtils.getCpuCount());
                    deviceInfo.put(ParamKeys.SCREEN_DENSITY, "" + DeviceUtils.getScreenDensity(context));
                    deviceInfo.put(ParamKeys.UPTIME, "" + DeviceUtils.getUptime());
                    deviceInfo.put(ParamKeys.BOOT_TIME, "" + DeviceUtils.getBootTime());
                    deviceInfo.put(ParamKeys.LANGUAGE, "" + DeviceUtils.getLanguageCode());
                    deviceInfo.put(ParamKeys.SCREEN_INFO, "" + DeviceIds.getScreenInfo(context));
                    deviceInfo.put(ParamKeys.HARDWARE_INFO, "" + DeviceUtils.getHardwareInfo());
                    deviceInfo.put(ParamKeys.CPU_MODEL, "" + DeviceUtils.getCpuModel());
                    deviceInfo.put(ParamKeys.WIFI_STATE, "" + DeviceUtils.getWifiState(context));
                    deviceInfo.put(ParamKeys.NETWORK_TYPE, "" + DeviceUtils.getNetworkType(context));
                }
               // Added whether or not collection is disabled, so a disabled config yields a JSON
               // object holding only this key.
               deviceInfo.put(ParamKeys.EXTRA_INFO, DeviceIds.getExtraInfo());

                // Only the hash of the JSON string goes into the params, not the JSON itself.
                String info = Hasher.hash(deviceInfo.toString());
                putIfNotEmpty(params, ParamKeys.DEVICE_INFO, info);

            } catch (Throwable ex) {
                ex.printStackTrace();
            }

            // Assigned only after building; an exception thrown before the try, such as from a
            // config lookup, leaves cache null, so the next call rebuilds from scratch.
            cache = params;
        } else {
            // retry the device id if it is missing or still the placeholder
            Object value = cache.get(ParamKeys.DEVICE_ID);
            if (value == null || "__".equals(value)) {
                // Only the device id entry can change on later calls; every other cached value
                // stays as first built.
                String deviceId = DeviceIds.getDeviceId(AnalysisController.getInstance().getContext());
                putIfNotEmpty(cache, ParamKeys.DEVICE_ID, deviceId);
                if (DebugFlags.verbose) {
                    Logger.log("====> xxx, deviceid:" + deviceId);
                    Logger.log("====> xxx, deviceid:" + deviceId);
                }
            }
        }

        // The same map instance is returned each time, so earlier callers also see a device id
        // filled in later.
        return cache;
    }
}
