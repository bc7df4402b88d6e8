package com.up.ads.click;

import com.up.ads.core.util.EventReporter;
import com.up.ads.strings2.AdConstants;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports an ad click as an EVENT_CLICK event.
 */
public class ClickReporter {

    /**
     * Created when the class loads. All callers share this one instance.
     */
    private static final ClickReporter instance = new ClickReporter();

    public static ClickReporter getInstance() {
        return instance;
    }

    public void report(String placement, String requestId, String source) {
        // report and reportClick differ only in the key of the third parameter: source versus aff
        // info.
        send(placement, requestId, AdConstants.KEY_SOURCE, source);
    }

    public void reportClick(String placementKey, String requestId, String affInfo) {
        send(placementKey, requestId, AdConstants.KEY_AFF_INFO, affInfo);
    }

    private void send(String placement, String requestId, String key, String value) {
        // A fresh map is made for each event. Null values are put as they are.
        Map<String, String> params = new HashMap<String, String>();
        params.put(AdConstants.KEY_PLACEMENT, placement);
        params.put(AdConstants.KEY_REQUEST_ID, requestId);
        params.put(key, value);
        EventReporter.getInstance().event(AdConstants.EVENT_CLICK).params(params).send();
    }
}
