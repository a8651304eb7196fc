/*
 * Compile-only stand-in for the optional Google ads module, which this app is built without: kept
 * off the run-time class path, where Dependencies finds the module missing.
 */
@file:JvmName("GoogleAdsWebViewKt")

package fi.selbenix.googleads

import android.webkit.WebView

/** Lets the ads in this web view use the Google ads SDK's web view API. */
external fun WebView.registerWebViewForGoogleAds()
