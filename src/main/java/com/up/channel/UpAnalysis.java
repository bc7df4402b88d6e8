package com.up.channel;

import android.content.Context;

import com.up.ads.analytics.events.DebugFlags;
import com.up.ads.analytics.events.EventLogger;
import com.up.ads.analytics.events.EventSink;
import com.up.ads.uff3f.analysis.AnalysisController;

/**
 * The SDK's entry to its analytics: a facade over AnalysisController and EventLogger.
 */
public class UpAnalysis {

    /**
     * The first call starts the controller. A later call, such as the one made with the config's
     * real id and key, only replaces the ids, because the controller accepts one start.
     */
    public static void init(Context context, String id, String key, EventSink sink) {
        AnalysisController controller = AnalysisController.getInstance();
        if (controller.isInitialized()) {
            controller.updateIds(id, key);
        } else {
            // DebugFlags.enabled is read only at this first start, and later calls do not pass it
            // again.
            controller.initialize(context, id, key, DebugFlags.enabled, sink);
        }
    }

    public static void disableAccessPrivacyInformation() {
        EventLogger.disablePrivacyAccess();
    }

    public static void enableDebugMode(boolean enabled) {
        // Changes only EventLogger's verbosity. LogHelper's debug mode is separate.
        EventLogger.setVerbose(enabled);
    }

    /**
     * The id the user id server gave, or null/empty until it has answered.
     */
    public static String getUserId(Context context) {
        // The context is used neither here nor in getProductId.
        return EventLogger.getAppKey();
    }

    public static String getProductId(Context context) {
        return EventLogger.getAppId();
    }

    public static String getOpenId(Context context) {
        return EventLogger.resolveDeviceId(context);
    }

    public static void setCustomerId(String id) {
        AnalysisController.getInstance().setCustomerId(id);
    }
}
