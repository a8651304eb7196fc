/*
 * Dispatches messages sent from MRAID ad JavaScript, identified by a base name plus a JSON
 * parameter string, to per-message handlers. Some handlers forward the parameters, tagged with a
 * notification type, to an analytics processor. Others open links through an optional interceptor
 * and host delegate, or read and write a global key-value store and answer through a JavaScript
 * callback. The rest become MraidAppEvent objects for the host. Collaborators set through the
 * setters are optional: when one is null, the matching action is skipped without error.
 */
package fi.selbenix.ads;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import fi.selbenix.ads.interfaces.MraidAppEvent;
import fi.selbenix.common.CommonIntentLauncher;
import fi.selbenix.common.KeyValueStore;
import fi.selbenix.common.Log;
import fi.selbenix.common.shared.OpenLinkDelegate;

import org.json.JSONException;
import org.json.JSONObject;

class RichieMraidEventProcessor {

    // constants

    static final String RICHIE_ANALYTICS_EVENT = "richie.analyticsevent";
    /**
     * Notification type recorded in analytics whenever a link is actually opened or handed to the
     * host.
     */
    static final String RICHIE_OPEN_URL = "fi.selbenix.openUrlNotification";
    static final String TARGET_KEY = "target";
    static final String URL_KEY = "url";
    static final String PAYLOAD_KEY = "payload";
    static final String NOTIFICATION_TYPE_KEY = "notificationType";
    static final String IMPRESSION_KEY = "impression";
    static final String SUBMIT_FORM_EVENT_KEY = "form";
    private static final String DATA_KEY = "data";
    static final String DURATION_KEY = "duration";


    // fields

    private final KeyValueStore mGlobalParametersStore;
    private final MraidNativeRequest mMraidNativeRequest;

    /**
     * Needed for any request that answers the ad. Without it, native requests and parameter reads
     * return silently.
     */
    private CallbackHandler mCallbackHandler;
    private final AnalyticsMraidEventProcessor mAnalyticsMraidEventProcessor;
    private OpenLinkDelegate mOpenLinkDelegate;
    private UrlInterceptor mUrlInterceptor;

    private ToastPresenter mToastPresenter;
    private AppEvents mAppEvents;


    // methods

    public RichieMraidEventProcessor(
            IAnalyticsLogger analyticsLogger,
            KeyValueStore globalParametersStore,
            MraidNativeRequest mraidNativeRequest
    ) {
        // Null when no logger is supplied, which turns every analytics call here into a no-op.
        mAnalyticsMraidEventProcessor = analyticsLogger != null
                ? new AnalyticsMraidEventProcessor(analyticsLogger)
                : null;
        mGlobalParametersStore = globalParametersStore;
        mMraidNativeRequest = mraidNativeRequest;
    }

    public void handleEventMessage(String base, String eventObjectJson, String callbackId, String adIdentifier, Context context) {
        Log.debug("Base: " + base);
        Log.debug("Parameters: " + eventObjectJson);
        Log.debug("Callback: " + callbackId);

        JSONObject parameters = null;
        JSONObject payload = null;

        try {
            // The parameters object is mutated by later handlers and then sent to analytics, so
            // the adIdentifier added here appears in every analytics event for this ad.
            parameters = new JSONObject(eventObjectJson);
            if (adIdentifier != null) {
                parameters.put("adIdentifier", adIdentifier);
            }

            if (parameters.has(PAYLOAD_KEY)) {
                payload = parameters.getJSONObject(PAYLOAD_KEY);
            }
        } catch (Exception ex) {
            Log.error(ex.toString());
            return;
        }

        // Base names not listed here fall through the switch and are ignored.
        switch (base) {
            case "richie.nativeRequest":
                handleNativeRequest(parameters, payload);
                break;
            case "richie.analyticsevent":
                handleAnalyticsEvent(parameters);
                break;
            case "mraid.playVideo":
                handlePlayVideo(context, parameters, payload);
                break;
            case "mraid.open":
                handleOpenUrl(context, parameters, payload);
                break;
            case "richie.setConsent":
                handleSetContent(payload.toString());
                break;
            case "richie.disableSwipingInContainer":
                handleEnableSwipingInContainer(false);
                break;
            case "richie.enableSwipingInContainer":
                handleEnableSwipingInContainer(true);
                break;
            case "richie.getGlobalPersistedParameter":
                handleGetGlobalPersistedParameter(parameters, payload);
                break;
            case "richie.setGlobalPersistedParameter":
                handleSetGlobalPersistedParameter(payload);
                break;
            case "richie.submitForm":
                handleSubmitForm(parameters);
                break;
            case "richie.insertNewsArticleAds":
                handleInsertNewsArticleAds(payload);
                break;
            case "richie.placeNewsArticleAd":
                handlePlaceNewsArticleAd(payload);
                break;
            case "richie.close":
                handleClose();
                break;
            case "richie.showToast":
                handleToast(payload);
                break;
            case "richie.openSignIn":
                handleSignIn();
                break;
            case "richie.share":
                handleShare(payload);
                break;
        }
    }

    public void setCallbackHandler(CallbackHandler callbackHandler) {
        this.mCallbackHandler = callbackHandler;
    }

    public void setAppEvents(AppEvents appEvents) {
        this.mAppEvents = appEvents;
    }

    public void setOpenLinkDelegate(OpenLinkDelegate openLinkDelegate) {
        this.mOpenLinkDelegate = openLinkDelegate;
    }

    public void setUrlInterceptor(UrlInterceptor urlInterceptor) {
        this.mUrlInterceptor = urlInterceptor;
    }

    public void setToastPresenter(ToastPresenter toastPresenter) {
        this.mToastPresenter = toastPresenter;
    }

    public void postMraidOpenUrl(String urlString, String adIdentifier, Context context) {
        // Wraps the URL in the same shape an ad sends, so interception, delegate choice and
        // analytics apply exactly as for ad-initiated opens. For example, "page" becomes
        // {"payload":{"url":"page"}}.
        String jsonString = "{\"payload\":{\"url\":\"" + urlString + "\"}}";
        handleEventMessage("mraid.open", jsonString, "", adIdentifier, context);
    }

    public void postNativePageChange(int index, String pageName) {
        if (mAnalyticsMraidEventProcessor != null) {
            mAnalyticsMraidEventProcessor.processNativePageChangeEvent(index, pageName);
        }
    }

    private void handleClose() {
        postAppEvent(MraidAppEvent.Close.INSTANCE);
    }

    private void handleEnableSwipingInContainer(boolean enabled) {
        postAppEvent(new MraidAppEvent.SetSwipingEnabled(enabled));
    }

    private void handleNativeRequest(JSONObject parameters, JSONObject payload) {
        if (payload == null || mCallbackHandler == null) {
            return;
        }

        int requestIdentifier;

        try {
            // The request identifier comes from the top-level parameters, not the payload. A
            // missing identifier drops the request.
            requestIdentifier = parameters.getInt("requestIdentifier");
        } catch (JSONException e) {
            Log.error(e);
            return;
        }

        mMraidNativeRequest.handleNativeRequest(payload, data -> {
            // The response data is inserted as-is. With identifier 7 and data {"a":1}, this yields
            // richie.sdk.executeCallback(7, {"a":1}).
            String js = "richie.sdk.executeCallback(" + requestIdentifier + ", " + data + ")";
            mCallbackHandler.onCallback(js);
        });
    }

    private void handleAnalyticsEvent(JSONObject parameters) {
        try {
            // Keeps a type the ad set itself and fills in the default only when none is given.
            if (!parameters.has(NOTIFICATION_TYPE_KEY)) {
                parameters.put(NOTIFICATION_TYPE_KEY, RICHIE_ANALYTICS_EVENT);
            }
            sendEventToAnalytics(parameters);
        } catch (Exception ex) {
            Log.warn(ex.toString());
        }
    }

    private void handlePlayVideo(Context context, JSONObject parameters, JSONObject props) {
        try {
            parameters.put(NOTIFICATION_TYPE_KEY, "playvideo");
            // Analytics is sent before playback is attempted, so the event is recorded even if the
            // data key is missing and getString throws.
            sendEventToAnalytics(parameters);

            if (props != null) {
                String videoURI = props.getString(DATA_KEY);
                MraidSystemEvents.playVideo(videoURI, context);
            }
        } catch (Exception ex) {
            Log.error(ex.toString());
        }
    }

    private void handleSubmitForm(JSONObject parameters) {
        try {
            parameters.put(NOTIFICATION_TYPE_KEY, SUBMIT_FORM_EVENT_KEY);
            sendEventToAnalytics(parameters);
        } catch (Exception ex) {
            Log.warn(ex.toString());
        }

    }

    private void handleOpenUrl(Context context, JSONObject parameters, JSONObject props) {
        try {
            String urlString = "";
            String target = null;

            if (props != null) {
                urlString = props.getString(URL_KEY);
                if (props.has(TARGET_KEY)) {
                    target = props.getString(TARGET_KEY);
                }

                // A target of "browser" bypasses the interceptor, so only other targets can be
                // suppressed. A suppressed open sends no analytics.
                if (mUrlInterceptor != null && !("browser".equals(target))) {
                    if (mUrlInterceptor.shouldSkipOpeningUrl(urlString)) {
                        return;
                    }
                }
            }

            parameters.put(NOTIFICATION_TYPE_KEY, RICHIE_OPEN_URL);

            // Without a payload neither branch runs, so nothing is opened and no event is
            // recorded.
            if (props != null && mOpenLinkDelegate != null) {
                OpenLinkDelegate.Action action = mOpenLinkDelegate.onOpenAdLink(urlString);

                if (action instanceof OpenLinkDelegate.Action.InAppBrowser) {
                    Log.debug("Opening link in in-app browser: " + urlString);
                    sendOpenUrlAnalytics(parameters, urlString);
                    CommonIntentLauncher.openUrl(urlString, context);
                } else if (action instanceof OpenLinkDelegate.Action.ExternalBrowser) {
                    Log.debug("Opening link in external browser: " + urlString);
                    sendOpenUrlAnalytics(parameters, urlString);
                    CommonIntentLauncher.openUrlInExternalBrowser(urlString, context);
                } else if (action instanceof OpenLinkDelegate.Action.HandledByHost) {
                    Log.debug("Letting host handle link: " + urlString);
                    sendOpenUrlAnalytics(parameters, urlString);
                } else if (action instanceof OpenLinkDelegate.Action.Ignore) {
                    Log.debug("Link ignored by host: " + urlString);
                }
            } else if (props != null) {
                sendOpenUrlAnalytics(parameters, urlString);
                MraidSystemEvents.openUrl(urlString, target, context);
            }
        } catch (Exception ex) {
            Log.error(ex.toString());
        }
    }

    private void sendOpenUrlAnalytics(JSONObject parameters, String urlString) throws JSONException {
        // The resolved URL is added to the parameters so the analytics event records which link
        // was opened.
        parameters.put(URL_KEY, urlString);
        sendEventToAnalytics(parameters);
    }

    private void handleGetGlobalPersistedParameter(JSONObject parameters, JSONObject payload) {
        if (payload == null || mCallbackHandler == null) {
            return;
        }

        String key;
        int requestIdentifier;
        try {
            key = payload.getString("key");
            requestIdentifier = parameters.getInt("requestIdentifier");
        } catch (JSONException e) {
            Log.error(e);
            return;
        }

        // A missing key yields null, which is encoded as JSON null, so the ad receives
        // {"value":null}.
        String value = mGlobalParametersStore.get(key);

        String result;
        try {
            JSONObject resultObject = new JSONObject();
            resultObject.put("value", value != null ? value : JSONObject.NULL);
            result = resultObject.toString();
        } catch (JSONException e) {
            Log.error(e);
            return;
        }

        // Unlike native requests, the result is passed as a quoted JSON string. For identifier 3
        // and value "abc", the call is richie.sdk.executeCallback(3, "{\"value\":\"abc\"}").
        String js = "richie.sdk.executeCallback(" + requestIdentifier + ", "
                + JSONObject.quote(result)
                + ")";

        mCallbackHandler.onCallback(js);
    }

    private void handleSetGlobalPersistedParameter(JSONObject payload) {
        if (payload == null) {
            return;
        }

        String key;
        String value;
        try {
            key = payload.getString("key");
            // isNull is true both for an explicit null and for an absent "value" key, and either
            // case stores null under the key.
            if (payload.isNull("value")) {
                mGlobalParametersStore.set(key, null);
                return;
            }
            value = payload.getString("value");
        } catch (JSONException e) {
            Log.error(e);
            return;
        }

        // An optional max-age is read as a double and passed as the third argument. If it does not
        // parse, nothing is stored at all.
        if (payload.has("max-age")) {
            double ttl;
            try {
                ttl = payload.getDouble("max-age");
            } catch (JSONException e) {
                Log.error(e);
                return;
            }
            mGlobalParametersStore.set(key, value, ttl);
            return;
        }

        mGlobalParametersStore.set(key, value);
    }

    private void handleSetContent(String content) {
        postAppEvent(new MraidAppEvent.SetConsent(content));
    }

    private void handleInsertNewsArticleAds(JSONObject payload) {
        if (payload == null) {
            Log.warn("No payload received.");
            return;
        }
        postAppEvent(new MraidAppEvent.InsertNewsArticleAds(payload));
    }

    private void handlePlaceNewsArticleAd(JSONObject payload) {
        if (payload == null) {
            Log.warn("No payload received.");
            return;
        }
        postAppEvent(new MraidAppEvent.PlaceNewsArticleAd(payload));
    }

    private void handleToast(JSONObject payload) {
        try {
            // A null payload or a missing "text" key throws here and is only logged.
            String text = payload.getString("text");
            if (!TextUtils.isEmpty(text) && mToastPresenter != null) {
                mToastPresenter.showToast(text);
            }
        } catch (Exception ex) {
            Log.error(ex);
        }
    }

    private void handleSignIn() {
        postAppEvent(MraidAppEvent.OpenSignIn.INSTANCE);
    }

    private void handleShare(JSONObject payload) {
        if (payload == null) {
            Log.warn("No payload received.");
            return;
        }

        // optString returns "" for a missing key. The loop walks code points and looks for any
        // non-whitespace character, so a URL of "   " stops the share.
        String url = payload.optString("url");
        boolean hasURL = false;
        for (int i = 0, length = url.length(); i < length; i += Character.charCount(url.codePointAt(i))) {
            if (!Character.isWhitespace(url.codePointAt(i))) {
                hasURL = true;
                break;
            }
        }
        if (!hasURL) {
            Log.warn("No URL in payload.");
            return;
        }

        String title = payload.optString("title");
        boolean hasTitle = false;
        for (int i = 0, length = title.length(); i < length; i += Character.charCount(title.codePointAt(i))) {
            if (!Character.isWhitespace(title.codePointAt(i))) {
                hasTitle = true;
                break;
            }
        }
        // A blank or missing title is passed as null rather than an empty string.
        if (!hasTitle) {
            title = null;
        }

        postAppEvent(new MraidAppEvent.Share(new MraidAppEvent.Share.Data(url, title)));
    }

    private void postAppEvent(MraidAppEvent event) {
        // Without an AppEvents receiver, close, consent, swipe, sign-in, share and article-ad
        // events are dropped.
        if (mAppEvents != null) {
            mAppEvents.onMraidAppEvent(event);
        }
    }

    private void sendEventToAnalytics(JSONObject notification) {
        if (mAnalyticsMraidEventProcessor == null) {
            return;
        }
        mAnalyticsMraidEventProcessor.processAnalyticsEvent(notification);
    }

    // interfaces

    public interface AppEvents {
        void onMraidAppEvent(MraidAppEvent mraidAppEvent);
    }

    /**
     * Receives JavaScript callback code to be delivered back to the ad.
     */
    public interface CallbackHandler {
        void onCallback(String js);
    }

    /**
     * Interceptor for url:s.
     */
    public interface UrlInterceptor {
        /**
         * Asks if a given url should be intercepted or not.
         *
         * @param url Url that happens to be checked.
         * @return True if the call to open url should be intercepted, false otherwise.
         */
        boolean shouldSkipOpeningUrl(String url);
    }

    /**
     * Shows the text as a long-duration Android toast, using the Context given at construction.
     */
    public static class ToastPresenter {
        private final Context context;

        public ToastPresenter(Context context) {
            this.context = context;
        }

        public void showToast(String text) {
            Toast.makeText(context, text, Toast.LENGTH_LONG).show();
        }
    }

}
