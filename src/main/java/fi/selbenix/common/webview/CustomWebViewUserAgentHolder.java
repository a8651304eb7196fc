package fi.selbenix.common.webview;

import android.content.Context;
import android.webkit.WebSettings;

import androidx.annotation.Nullable;

import fi.selbenix.common.Log;
import fi.selbenix.common.urldownload.HeaderUtils;

/**
 * Manages the custom user agent string for web views.
 * Allows configuring a custom user agent string and provides a method to retrieve it. It reads WebSettings default user agent and
 * appends Richie-specific info.
 */
public final class CustomWebViewUserAgentHolder {
    public static final CustomWebViewUserAgentHolder INSTANCE = new CustomWebViewUserAgentHolder();

    private CustomWebViewUserAgentHolder() {}

    @Nullable private static String appName;
    @Nullable private static String buildVersion;
    @Nullable private static String clientVersion;
    @Nullable private static String customWebViewUserAgent;

    /**
     * Any failure, such as WebView being unavailable, only logs and leaves customWebViewUserAgent
     * null, so the next customWebViewUserAgent(Context) call tries again. Example: catchName "b1",
     * appName "App" and appVersion "2.0" give the default agent followed by a fixed token and "/b1
     * App/2.0".
     */
    private void setUserAgent(Context context, String catchName, String appName, String appVersion) {
        try {
            String userAgent = WebSettings.getDefaultUserAgent(context);
            customWebViewUserAgent = userAgent + " Richie/" + catchName + " " + HeaderUtils.lossyConvertToAscii(appName) + "/"
                    + appVersion;
        } catch (Exception e) {
            Log.warn(() -> "Failed to get WebView default user agent, will retry lazily");
        }
    }

    /**
     * Sets up our custom web view user agent.
     *
     * @param appName         App name to be used in the web view user agent.
     * @param clientVersion   Client version to be used in the user agent.
     * @param buildVersion    Build version to be used in the user agent.
     */
    public void configureCustomWebViewUserAgent(
            Context context,
            String buildVersion,
            String appName,
            String clientVersion
    ) {
        // The values are stored before the first attempt so a lazy retry can rebuild the agent
        // even if this attempt fails.
        CustomWebViewUserAgentHolder.buildVersion = buildVersion;
        CustomWebViewUserAgentHolder.appName = appName;
        CustomWebViewUserAgentHolder.clientVersion = clientVersion;

        setUserAgent(context, buildVersion, appName, clientVersion);
    }

    /**
     * Returns the custom web view user agent string.
     *
     * @return The custom user agent string.
     */
    public String customWebViewUserAgent(Context context) {
        // The built agent is reused as it is; only a null value triggers a rebuild.
        if (customWebViewUserAgent == null) {
            String catchName = buildVersion;
            String appName = CustomWebViewUserAgentHolder.appName;
            String appVersion = clientVersion;

            // Before configureCustomWebViewUserAgent has run, nothing is built and null is
            // returned.
            if (catchName != null && appName != null && appVersion != null) {
                INSTANCE.setUserAgent(context, catchName, appName, appVersion);
            }
        }

        return customWebViewUserAgent;
    }
}
