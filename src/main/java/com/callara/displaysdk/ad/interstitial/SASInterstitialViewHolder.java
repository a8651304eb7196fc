package com.callara.displaysdk.ad.interstitial;

/**
 * Interface describing a holder which contains an interstitial view
 */
public interface SASInterstitialViewHolder {

    /**
     * Interface for listeners of {@link SASInterstitialViewHolder}'s events
     */
    interface InterstitialViewHolderListener {
    }
}
