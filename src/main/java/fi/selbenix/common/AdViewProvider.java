package fi.selbenix.common;

import android.content.Context;

import java.util.Map;

/**
 * One ad network's source of ad views, registered by its id. The registry hands it the current
 * context, the ad data and the privacy consent strings, and asks it for views by placement.
 */
public interface AdViewProvider {
    String getId();

    Context getContext();

    void setContext(Context context);

    String getIabConsentString();

    void setIabConsentString(String iabConsentString);

    String getUsPrivacyConsentString();

    void setUsPrivacyConsentString(String usPrivacyConsentString);

    boolean getSupportsPreload();

    void setAdData(Map<String, Object> adData);

    AdViewContainer createAdView(String placementId, int width, int height, AdViewProviderOptions options);
}
