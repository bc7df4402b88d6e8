/*
 * Applies server-side consent settings and runs the EU-user check, each only when the network is
 * available. applyServerConfig gets the config through AdsConfigClient.fetchConfig and stores its
 * validation flag, device-info flag and consent string in preferences, resetting EventReporter
 * when device info is off. It then reports the locally stored status if it differs from the
 * server's. checkEuropeanUnionUser asks the GDPR endpoint and answers a non-null callback on every
 * path, with false when offline, on failure or on a bad reply.
 */
package com.up.ads.config;

import android.content.Context;

import com.up.ads.UPAdsSdk;
import com.up.ads.strings2.AdConstants;
import com.up.ads.config.callback.AuctionCallback;
import com.up.ads.strings.HttpConstants;
import com.up.ads.core.util.EventReporter;
import com.up.ads.core.util.PrefsHelper;
import com.up.ads.tool.LogHelper;
import com.up.channel.Util;

import org.json.JSONObject;

public class ConsentHelper {

    public static void applyServerConfig(final Context context) {
        if (Util.isNetworkAvailable(context)) {
            // A failed fetch leaves the stored preferences exactly as they were.
            AdsConfigClient.fetchConfig(new AuctionCallback<String>() {
                @Override
                public void onSuccess(String data) {
                    handleResponse(data);
                }

                @Override
                public void onFailed(Exception ex) {
                }

                private void handleResponse(String response) {
                    try {
                        JSONObject json = new JSONObject(response);

                        // getInt throws on a missing or non-numeric field, and the catch below
                        // drops the rest of the update, so settings read after a bad field keep
                        // their old stored values.
                        int needValidateValue = json.getInt("need_validated");
                        boolean needValidated = needValidateValue == 1;
                        PrefsHelper.setBoolean(context, HttpConstants.NEED_VALIDATED_KEY, needValidated);

                        int deviceInfoValue = json.getInt("device_info");
                        boolean deviceInfoApply = deviceInfoValue == 1;
                        // The reporter is reset before the false flag is stored, and only when the
                        // server turns device info off.
                        if (!deviceInfoApply) {
                            EventReporter.reset();
                        }
                        PrefsHelper.setBoolean(context, HttpConstants.DEVICE_INFO_KEY, deviceInfoApply);

                        String consent = json.getString(AdConstants.CONSENT_JSON_FIELD);
                        PrefsHelper.setString(context, HttpConstants.CONSENT_STRING_KEY, consent);

                        int localStatus = PrefsHelper.getInt(context, HttpConstants.STATUS_KEY);
                        int serverStatus = json.getInt("m_status");
                        // Local status 0 counts as never set and is not reported. For example,
                        // local 2 and server 1 report 2, while local 0 and server 1 report
                        // nothing.
                        if (localStatus != serverStatus && localStatus != 0) {
                            reportStatusIfChanged(context, localStatus);
                        }
                    } catch (Throwable e) {
                    }
                }
            });
        }
    }

    public static void reportStatusIfChanged(Context context, int newStatus) {
        if (Util.isNetworkAvailable(context)) {
            // Status 0 is never sent, which matches the zero check in applyServerConfig.
            if (newStatus != 0) {
                AdsConfigClient.reportStatus(newStatus);
            }
        }
    }

    public static void checkEuropeanUnionUser(Context context, final UPAdsSdk.UPEuropeanUnionUserCheckCallBack europeanUnionUserCheckCallBack) {
        if (Util.isNetworkAvailable(context)) {
            AdsConfigClient.checkGdprIp(new AuctionCallback<String>() {
                @Override
                public void onSuccess(String data) {
                    handleResponse(data);
                }

                @Override
                public void onFailed(Exception ex) {
                    if (europeanUnionUserCheckCallBack != null) europeanUnionUserCheckCallBack.isEuropeanUnionUser(false);
                }

                private void handleResponse(String response) {
                    try {
                        LogHelper.i("==> xxx, checkIsEuropeanUnionUser:" + response);
                        JSONObject json = new JSONObject(response);
                        int isEu = json.getInt("is_eu");
                        // Only 1 means an EU user; any other integer gives false.
                        boolean isEuropeanUnionUser = (isEu == 1);
                        if (europeanUnionUserCheckCallBack != null) europeanUnionUserCheckCallBack.isEuropeanUnionUser(isEuropeanUnionUser);
                    } catch (Throwable e) {
                        if (europeanUnionUserCheckCallBack != null) europeanUnionUserCheckCallBack.isEuropeanUnionUser(false);
                    }
                }
            });
        } else {
            if (europeanUnionUserCheckCallBack != null) europeanUnionUserCheckCallBack.isEuropeanUnionUser(false);
        }
    }

}
