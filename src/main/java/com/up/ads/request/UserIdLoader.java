/*
 * Manages two requests, a DeviceParams request for a user id and a DefaultParams request for
 * configuration, and restarts whichever is still pending when NetworkMonitor reports a state
 * change. Each request object is created on demand and reused while pending. Its field is set to
 * null inside onSuccess, so a later call builds a fresh request. Because onError leaves the field
 * set, onStateChanged can start that request again. A successful user-id response is broadcast to
 * this app's own package, stored as the app key, saved as a status flag and logged as an event.
 */
package com.up.ads.request;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.up.ads.uff3f.analysis.AnalysisController;
import com.up.ads.strings3.ParamKeys;
import com.up.ads.core.network.monitor.NetworkMonitor;
import com.up.ads.core.network.monitor.StateListener;
import com.up.ads.params.defaults.DefaultParams;
import com.up.ads.params.device.DeviceParams;
import com.up.ads.analytics.events.DebugFlags;
import com.up.ads.analytics.events.EventLogger;
import com.up.ads.core.util.Logger;
import com.up.ads.uff3f.storage.PrefsStore;

import org.json.JSONObject;

public class UserIdLoader implements StateListener {

    /**
     * Non-null means the user-id fetch has not yet succeeded.
     */
    DeviceParams userIdRequest;

    /**
     * Non-null means the config fetch has not yet succeeded.
     */
    DefaultParams configRequest;

    /**
     * Returns early while the config request is in flight; otherwise it reuses or creates it,
     * installs the listener, registers for network changes and starts it.
     */
    public void loadConfig() {
        if (configRequest != null && configRequest.isRunning()) {
            return;
        }

        if (configRequest == null) {
            configRequest = new DefaultParams();
        }

        configRequest.setListener(new ResponseListener() {
            @Override
            public void onError(String result, int code) {

            }

            @Override
            public void onSuccess(String result, int code) {
                // Clearing the field stops later network changes from restarting a request that
                // has already succeeded.
                configRequest = null;
                AnalysisController.getInstance().applyConfig(result);
            }
        });
        NetworkMonitor.getInstance().addListener(this);
        configRequest.start();
    }


    /**
     * 联网状态变化的回调
     */
    @Override
    public void onStateChanged(boolean changed, boolean isNetworking) {
        // Acts only when changed is true; isNetworking is not read.
        if (changed) {
            if (userIdRequest != null && !userIdRequest.isRunning()) {
                userIdRequest.start();
            }
            if (configRequest != null && !configRequest.isRunning()) {
                configRequest.start();
            }
        }
    }

    public void refresh() {


        // Any Throwable is swallowed, so refresh() never throws to its caller.
        try {
            if (userIdRequest != null && userIdRequest.isRunning()) {
                return;
            }

            if (userIdRequest == null) {
                userIdRequest = new DeviceParams();
            }

            userIdRequest.setListener(new ResponseListener() {
                @Override
                public void onError(String result, int errorCode) {

                }

                @Override
                public void onSuccess(String result, int code) {
                    userIdRequest = null;//将成员变量清空
                    if (DebugFlags.debug) {
                        Logger.log("UserId onHttpRequestCompleted: " + result);
                    }
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject json = new JSONObject(result);
                            // The response must carry a success boolean, a user-id string and an
                            // int code; a missing key throws and is caught below, so no event is
                            // logged.
                            if (json.getBoolean(ParamKeys.KEY_SUCCESS)) {
                                String userId = json.getString(ParamKeys.KEY_USER_ID);

                                Context context = AnalysisController.getInstance().getContext();
                                //发送广播
                                context.sendBroadcast(new Intent(ParamKeys.ACTION_USER_ID).setPackage(context.getPackageName()).putExtra(ParamKeys.EXTRA_USER_ID, userId));

                                // PrefsStore is initialized with the controller's context before
                                // the status is written.
                                if (!PrefsStore.isReady()) {
                                    PrefsStore.init(context);
                                }

                                AnalysisController.getInstance().setAppKey(userId);

                                String status;
                                int resultCode = json.getInt(ParamKeys.KEY_CODE);
                                // The status is "1" only for exactly 200; a code such as 201
                                // stores "0".
                                if (resultCode == 200) {
                                    status = "1";
                                } else {
                                    status = "0";
                                }
                                PrefsStore.putString(ParamKeys.PREF_KEY_STATUS, status);
                                EventLogger.logEventWithValue(ParamKeys.EVENT_CATEGORY, ParamKeys.EVENT_SUCCESS);
                            } else {
                                EventLogger.logEventWithValue(ParamKeys.EVENT_CATEGORY, ParamKeys.EVENT_FAILURE);
                            }

                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            });
            NetworkMonitor.getInstance().addListener(this);//添加本类作为网络状态监听器
            userIdRequest.start();
        } catch (Throwable e) {

        }
    }


}
