/*
 * Builds analytics events for an ad's messages and passes each one to the logger given at
 * construction. There are two entry points: a forwarded notification, and a page change that this
 * class turns into its own parameters.
 */
package fi.selbenix.ads;

import fi.selbenix.common.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns an ad's analytics messages into analytics events named ["ad", notification type], with
 * the message as their parameters.
 */
class AnalyticsMraidEventProcessor {

    private final IAnalyticsLogger mAnalyticsLogger;

    AnalyticsMraidEventProcessor(IAnalyticsLogger analyticsLogger) {
        mAnalyticsLogger = analyticsLogger;
    }

    void processAnalyticsEvent(JSONObject notification) {
        // The type is read with the processor's shared key constant and becomes the second name
        // part. The whole notification, type included, becomes the parameters.
        String type = notification.optString(RichieMraidEventProcessor.NOTIFICATION_TYPE_KEY);
        mAnalyticsLogger.addAnalyticsEvent(new Event(new JSONArray().put("ad").put(type), notification));
    }

    void processNativePageChangeEvent(int index, String pageName) {
        try {
            // If either put fails, the error is logged and no event is sent at all, rather than
            // one with partial parameters.
            JSONObject parameters = new JSONObject().put("index", index).put("page", pageName);
            mAnalyticsLogger.addAnalyticsEvent(new Event(new JSONArray().put("ad").put("nativePageChange"), parameters));
        } catch (JSONException e) {
            Log.error(e);
        }
    }
}
