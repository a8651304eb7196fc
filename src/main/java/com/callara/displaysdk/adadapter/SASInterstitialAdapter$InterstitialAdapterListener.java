/*
 * Empty listener type for interstitial adapters; implementers must supply no methods.
 */
package com.callara.displaysdk.adadapter;

public interface SASInterstitialAdapter$InterstitialAdapterListener {
}
