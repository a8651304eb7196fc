/*
 * Compile-only stand-in for the optional Google ads module, which this app is built without: kept
 * off the run-time class path, where Dependencies finds the module missing.
 */
package fi.selbenix.googleads;

import android.content.Context;

import fi.selbenix.common.AdViewContainer;
import fi.selbenix.common.AdViewProvider;
import fi.selbenix.common.AdViewProviderOptions;

import java.util.Map;
import java.util.Set;

public class GoogleAdViewProvider implements AdViewProvider {
    public GoogleAdViewProvider(String adProviderConfig, Set<String> disabledSDKs) {
    }

    public native String getId();

    public native Context getContext();

    public native void setContext(Context context);

    public native String getIabConsentString();

    public native void setIabConsentString(String iabConsentString);

    public native String getUsPrivacyConsentString();

    public native void setUsPrivacyConsentString(String usPrivacyConsentString);

    public native boolean getSupportsPreload();

    public native void setAdData(Map<String, Object> adData);

    public native AdViewContainer createAdView(String placementId, int width, int height, AdViewProviderOptions options);
}
