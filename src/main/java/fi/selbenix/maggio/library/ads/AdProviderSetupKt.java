/*
 * Builds the banner-ad provider registry from the app config, the entitlement ad data and the
 * privacy consent state. configureBannerAdProviders creates the registry and gives it the current
 * consent values. It then subscribes the registry to later consent changes and hands it to
 * setupBannerAdProviders. That method registers a "richie" provider when an AdManager is
 * available, followed by Google and Smartads providers according to the Dependencies flags. A
 * Google or Smartads provider whose constructor throws is logged and skipped, so the registry can
 * end up with fewer providers than were enabled.
 */
package fi.selbenix.maggio.library.ads;

import fi.selbenix.ads.AdManager;
import fi.selbenix.common.AdViewProvider;
import fi.selbenix.common.Log;
import fi.selbenix.common.privacypolicy.PrivacyPolicyConsentInterface;
import fi.selbenix.googleads.GoogleAdViewProvider;
import fi.selbenix.rxjava.Observable;
import fi.selbenix.maggio.library.Dependencies;
import fi.selbenix.maggio.library.Provider;
import fi.selbenix.maggio.library.entitlements.EntitlementsProvider;
import fi.selbenix.maggio.library.io.model.AppConfig;
import fi.selbenix.smartads.SmartadsAdViewProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.collections.EmptyList;
import kotlin.collections.EmptySet;
import kotlin.jvm.functions.Function0;

public final class AdProviderSetupKt {
    public static final AdViewProviderRegistry configureBannerAdProviders(AppConfig appConfig, EntitlementsProvider entitlementsProvider, PrivacyPolicyConsentInterface privacyPolicyConsentInterface) {
        String adProviderConfig = appConfig != null ? appConfig.adProviderConfig : null;
        // The entitlements ad-data stream is cast to a map stream for the registry; with no
        // entitlements provider, the registry gets null.
        AdViewProviderRegistry adViewProviderRegistry = new AdViewProviderRegistry(entitlementsProvider != null ? (Observable<Map<String, Object>>) (Observable<?>) entitlementsProvider.getAdDataObservable() : null);
        if (privacyPolicyConsentInterface != null) {
            // Pushing the current consent values before addListener means the registry has consent
            // state even if the listener never fires.
            adViewProviderRegistry.onPrivacyPolicyChanged(privacyPolicyConsentInterface.getIabString(), privacyPolicyConsentInterface.getUsString(), privacyPolicyConsentInterface.getAcceptedKeys());
            privacyPolicyConsentInterface.addListener(adViewProviderRegistry);
        } else {
            // Without a consent source, the registry still gets a consent call, with empty strings
            // and an empty key list.
            adViewProviderRegistry.onPrivacyPolicyChanged("", "", EmptyList.INSTANCE);
        }
        // Providers are registered only after the consent state has been given to the registry.
        setupBannerAdProviders(adViewProviderRegistry, adProviderConfig, appConfig);
        return adViewProviderRegistry;
    }

    /**
     * Google comes before Smartads in the list, and each is added only when Dependencies reports
     * it present. With neither present, the list is empty.
     */
    private static final List<AdViewProvider> createAdProviders(String adProviderConfig, final AppConfig appConfig) {
        ArrayList providers = new ArrayList();
        Dependencies dependencies = Dependencies.INSTANCE;
        if (dependencies.getHasGoogleAds()) {
            // The lambda delays construction so that a constructor exception is caught inside
            // addProvider rather than escaping here.
            addProvider(providers, () -> createGoogleAdViewProvider(adProviderConfig, appConfig));
        }
        if (dependencies.getHasSmartAds()) {
            addProvider(providers, () -> new SmartadsAdViewProvider(adProviderConfig));
        }
        return providers;
    }

    // A provider that fails to construct is logged and left out.
    private static final void addProvider(List<AdViewProvider> list, Function0 createProvider) {
        try {
            list.add((AdViewProvider) createProvider.invoke());
        } catch (Exception e) {
            Log.error(e);
        }
    }

    private static final AdViewProvider createGoogleAdViewProvider(String adProviderConfig, AppConfig appConfig) {
        Set disabledSDKs;
        // A null config and a config with null disabledSDKs both fall back to an empty set.
        if (appConfig == null || (disabledSDKs = appConfig.disabledSDKs) == null) {
            disabledSDKs = EmptySet.INSTANCE;
        }
        return new GoogleAdViewProvider(adProviderConfig, disabledSDKs);
    }

    private static final void setupBannerAdProviders(AdViewProviderRegistry adViewProviderRegistry, String adProviderConfig, AppConfig appConfig) {
        // When the provider yields no AdManager, the "richie" provider is not registered.
        AdManager adManager = (AdManager) Provider.INSTANCE.getAdManager().get();
        if (adManager != null) {
            adViewProviderRegistry.registerAdProvider("richie", new RichieAdViewProvider(adManager));
        }
        for (AdViewProvider adViewProvider : createAdProviders(adProviderConfig, appConfig)) {
            // Each provider is registered under the id it reports itself.
            adViewProviderRegistry.registerAdProvider(adViewProvider.getId(), adViewProvider);
        }
    }
}
