/*
 * Manages native banner ads that are laid over an MRAID web view for the article page. insertAds
 * reads ad slots from JSON and creates a BannerAdView for each slot through the provider registry.
 * It adds each view to the web view hidden and reports its size back to the page through
 * richie.sdk.newsArticleAdWasLoaded. placeAd then rebuilds the same ArticleBannerAd key from slot
 * JSON to find the view, and moves or hides it. The ads map is the shared state, so placeAd finds
 * only slots that were inserted earlier and have not been removed since.
 */
package fi.selbenix.maggio.library.news

import android.content.Context
import android.view.View
import android.widget.AbsoluteLayout
import fi.selbenix.ads.MraidWebViewWrapper
import fi.selbenix.common.AdViewProviderOptions
import fi.selbenix.common.Helpers
import fi.selbenix.common.Log
import fi.selbenix.common.extensions.ifNotNullOrBlank
import fi.selbenix.common.extensions.pxToDp
import fi.selbenix.maggio.library.ads.AdViewProviderRegistry
import fi.selbenix.maggio.library.ads.BannerAdView
import fi.selbenix.maggio.library.Provider
import org.json.JSONObject

class NativeAdWebViewBridge(private val mraidWebViewWrapper: MraidWebViewWrapper) {
    /**
     * Passed into AdViewProviderOptions only for ads created after it is set.
     */
    var shareLinkUrl: String? = null

    /**
     * placeAd looks views up with a key rebuilt from the slot JSON it receives, so it finds a view
     * only when that slot matches one given to insertAds.
     */
    private val ads: MutableMap<ArticleBannerAd, BannerAdView> = mutableMapOf()

    /**
     * Read again on every access. While Provider.async is null, createAdView is never reached and
     * no ads are inserted.
     */
    private val adViewProviderRegistry: AdViewProviderRegistry?
        get() = Provider.async?.adViewProviderRegistry

    fun insertAds(adsJson: JSONObject) {
        val slotsJsonArray = adsJson.optJSONArray("slots") ?: return

        val articleBannerAds = mutableListOf<ArticleBannerAd>()

        val context: Context = mraidWebViewWrapper.webView.context

        // A slot is skipped silently if it is not an object, lacks adData or has a blank provider.
        // An ad is also skipped if the registry returns no view for it.
        for (i in 0 until slotsJsonArray.length()) {
            val slotJson = slotsJsonArray.optJSONObject(i) ?: continue
            val adData = slotJson.optJSONObject("adData") ?: continue

            val adDataString = adData.toString()
            val provider = slotJson.optString("provider").ifNotNullOrBlank() ?: continue
            val articleBannerAd = ArticleBannerAd(provider, adDataString, slotJson.toString())

            articleBannerAds.add(articleBannerAd)
        }

        for (articleBannerAd in articleBannerAds) {
            // Uses the web view's current size in dp, read again for each ad.
            val widthDp = mraidWebViewWrapper.webView.width.pxToDp(context).toInt()
            val heightDp = mraidWebViewWrapper.webView.height.pxToDp(context).toInt()

            // placementId receives the adData JSON serialized as a string.
            val adView = adViewProviderRegistry?.createAdView(
                adProvider = articleBannerAd.provider,
                placementId = articleBannerAd.adData,
                width = widthDp,
                height = heightDp,
                preload = false,
                options = AdViewProviderOptions(
                    shareLinkUrl = shareLinkUrl,
                ),
            ) ?: continue

            val bannerAdView = BannerAdView(context = mraidWebViewWrapper.webView.context, adViewContainer = adView)
            // Every reported height is sent to the page, including zero. A zero height keeps the
            // listener attached, so the first non-zero height is the last one reported.
            bannerAdView.heightChangeListener = bannerAdViewListener@{ viewHeight ->
                // Stop listening once a non-zero height has been reported.
                if (viewHeight > 0) {
                    bannerAdView.heightChangeListener = null
                }

                val adJson = articleBannerAd.json

                val viewWidth = Helpers.convertPixelsToDp(context, bannerAdView.width.toFloat()).toInt()
                val viewHeightDp = Helpers.convertPixelsToDp(context, viewHeight.toFloat()).toInt()

                // adJson is the full slot JSON string, placed into the script as an object
                // literal.
                val js = "richie.sdk.newsArticleAdWasLoaded($adJson, { \"w\": $viewWidth, \"h\": $viewHeightDp })"
                mraidWebViewWrapper.evaluateJavascript(js)
                Log.verbose { "Loaded ad with size ($viewWidth, $viewHeightDp): $articleBannerAd" }
            }
            ads[articleBannerAd] = bannerAdView
            mraidWebViewWrapper.webView.addView(bannerAdView)
            bannerAdView.load()
            // The view stays invisible until placeAd gives it coordinates.
            bannerAdView.visibility = View.INVISIBLE
        }
    }

    fun placeAd(placeAdJson: JSONObject) {
        val coordinatesJson = placeAdJson.optJSONObject("coordinates")
            ?: return Log.warn { "No coordinates found in json: $placeAdJson" }
        val slotJson = placeAdJson.optJSONObject("slot")
            ?: return Log.warn { "No slot found in json: $placeAdJson" }
        val adData = slotJson.optJSONObject("adData")
            ?: return Log.warn { "No adData found in json: $slotJson" }
        val adDataString = adData.toString()
        val provider = slotJson.optString("provider").ifNotNullOrBlank()
            ?: return Log.warn { "No provider found in json: $slotJson" }
        val articleBannerAd = ArticleBannerAd(provider, adDataString, slotJson.toString())
        val bannerAdView = ads[articleBannerAd] ?: return Log.warn { "No adView found for ad: $articleBannerAd" }

        // Null for both x and y means hide. If only one is null, execution continues and the
        // getDouble call below fails, which only logs a warning.
        if (coordinatesJson.isNull("x") && coordinatesJson.isNull("y")) {
            Log.verbose { "Hiding ad: $articleBannerAd" }
            bannerAdView.visibility = View.INVISIBLE
            return
        }

        val x = runCatching { coordinatesJson.getDouble("x") }
            .onFailure(Log::warn).getOrNull() ?: return Log.warn { "No x coordinate found in json: $coordinatesJson" }
        val y = runCatching { coordinatesJson.getDouble("y") }
            .onFailure(Log::warn).getOrNull() ?: return Log.warn { "No y coordinate found in json: $coordinatesJson" }

        val context = mraidWebViewWrapper.webView.context

        // Coordinates arrive in dp and are converted to pixels for the layout params.
        val xPx = Helpers.convertDpToPixels(context, x.toFloat()).toInt()
        val yPx = Helpers.convertDpToPixels(context, y.toFloat()).toInt()

        Log.verbose { "Placing ad at ($xPx, $yPx): $articleBannerAd" }

        try {
            @Suppress("DEPRECATION") // AbsoluteLayout is deprecated.
            val bannerLayoutParams = bannerAdView.layoutParams as AbsoluteLayout.LayoutParams
            bannerLayoutParams.x = xPx
            bannerLayoutParams.y = yPx
            bannerAdView.layoutParams = bannerLayoutParams
            bannerAdView.visibility = View.VISIBLE
        } catch (error: Throwable) {
            Log.warn(error)
        }
    }

    /**
     * Disposes each view, detaches it from the web view and empties the map, so later placeAd
     * calls find nothing until insertAds runs again.
     */
    fun removeAds() {
        for (adView in ads.values) {
            adView.dispose()
            mraidWebViewWrapper.webView.removeView(adView)
        }
        ads.clear()
    }
}
