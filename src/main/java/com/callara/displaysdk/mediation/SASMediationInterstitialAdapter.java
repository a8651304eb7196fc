package com.callara.displaysdk.mediation;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;


/**
 * The interface of the base adapter component that makes possible to mediate on adapters for interstitial ads.
 */
public interface SASMediationInterstitialAdapter {
    /**
     * Load the interstitial ad content.
     *
     * @param context                      The context, can be used to mediate.
     * @param landingServerParameter       A String to retrieve landing params to mediate on adapters.
     * @param customEventExtrasLocalExt    The additional parameter
     */
    void loadAd(@NonNull Context context, @Nullable String landingServerParameter,
                @Nullable Map<String, ? extends Object> customEventExtrasLocalExt);

    /**
     * Show the interstitial ad.
     */
    void show();

    /**
     * Set the adapter listener that will be notified upon callbacks coming from the adapter.
     *
     * @param adapterListener The interstitial adapter listener for this adapter
     */
    void setAdapterListener(@Nullable SASMediationInterstitialAdapterListener adapterListener);

    /**
     * Get the adapter listener associated with the adapter.
     *
     * @return The adapter listener associated to the adapter.
     */
    @Nullable
    SASMediationInterstitialAdapterListener getAdapterListener();

    /**
     * Get the adapter version.
     *
     * @return The adapter version.
     */
    @NonNull
    String getAdapterVersion();

    /**
     * Get the associated SDK name.
     *
     * @return The name of the SDK supported by the adapter.
     */
    @NonNull
    String getSdkName();

    /**
     * Get the version corresponding to this adapter related SDK.
     *
     * @return The version of the SDK supported by the adapter.
     */
    @NonNull
    String getSdkVersion();

    /**
     * Teardown hook. The version and SDK name getters above are declared non-null here, while the
     * banner adapter allows null for the same getters, so shared calling code cannot assume either
     * contract.
     */
    void onDestroy();
}
