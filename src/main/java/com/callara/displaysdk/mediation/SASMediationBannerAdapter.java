package com.callara.displaysdk.mediation;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;


/**
 * The interface of the base adapter component that makes possible to mediate on adapters for banner ads.
 */
public interface SASMediationBannerAdapter {

    /**
     * Load the banner ad content.
     *
     * @param context             The context, can be used to mediate.
     * @param serverParameter     A String to retrieve landing params to mediate on adapters.
     * @param customEventLocalExt The additional parameter
     */
    void loadAd(@NonNull Context context, @Nullable String serverParameter,
                @Nullable Map<String, ? extends Object> customEventLocalExt);

    /**
     * Set the adapter listener that will be notified upon callbacks coming from the adapter.
     */
    void setAdapterListener(@Nullable SASMediationBannerAdapterListener adapterListener);

    /**
     * Get the adapter listener associated with the adapter.
     *
     * @return The adapter listener associated to the adapter.
     */
    @Nullable
    SASMediationBannerAdapterListener getAdapterListener();

    /**
     * Get the adapter version.
     *
     * @return The adapter version.
     */
    @Nullable
    String getAdapterVersion();

    /**
     * Get the associated SDK name.
     *
     * @return The name of the SDK supported by the adapter.
     */
    @Nullable
    String getSdkName();

    /**
     * Get the version corresponding to this adapter related SDK.
     *
     * @return The version of the SDK supported by the adapter.
     */
    @Nullable
    String getSdkVersion();

    /**
     * Teardown hook. Unlike the interstitial adapter, the version and SDK name getters of this
     * interface may return null, so callers must check those results before use.
     */
    void onDestroy();
}
