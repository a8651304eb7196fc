/*
 * Creates, caches and drives banner ad views, keyed by banner id in a shared storage. Both
 * bannerViewForBanner and preloadAds fill that storage from adViewProvider, so each banner is
 * built once and then reused. The adsAreVisible flag steers loading. Turning it on loads only the
 * banners in a visible position. Turning it off disposes every view and then preloads them all
 * again.
 */
package fi.selbenix.maggio.library.ads

import android.content.Context
import fi.selbenix.common.AdViewContainer
import fi.selbenix.maggio.library.news.banner.NewsBannerAd
import kotlin.properties.Delegates

public class FrontSectionBannerAdViewProvider(
    private val context: Context,
    private val adViewProvider: (String, String) -> AdViewContainer?,
    public val bannerAdViews: FrontSectionBannerAdStorage
) {

    /**
     * The callback acts only on a real change, so setting the same value twice does nothing.
     */
    public var adsAreVisible by Delegates.observable(false) { _, old, new ->
        if (new != old) {
            if (new == true) {
                loadAdsIntoVisibleBanners()
            } else {
                invalidate()
                preloadCurrentBanners()
            }
        }
    }

    internal fun loadAdsIntoVisibleBanners() {
        bannerAdViews.values
            .filter { it.isInAVisiblePosition() }
            .forEach { it.load() }
    }

    internal fun preloadCurrentBanners() {
        bannerAdViews.values.forEach { it.preload() }
    }

    public fun bannerViewForBanner(bannerAd: NewsBannerAd): BannerAdView? {
        val bannerView = bannerAdViews[bannerAd.id] ?: run {
            // When the provider returns null, this returns null and caches nothing, so the next
            // call tries again.
            val containerView = adViewProvider(bannerAd.adProvider, bannerAd.adData ?: "") ?: return null
            BannerAdView(context, containerView).also {
                bannerAdViews[bannerAd.id] = it
            }
        }

        // Cached views are loaded again here too, not only newly created ones.
        if(adsAreVisible) {
            bannerView.load()
        }
        return bannerView
    }

    public fun invalidate() {
        bannerAdViews.values.forEach { it.dispose() }
    }

    public fun invalidateWithoutResizeCallbacks() {
        bannerAdViews.values.forEach { it.invalidateBanner() }
    }

    public fun preloadAds(bannerAds: List<NewsBannerAd>) {
        bannerAds.forEach { banner ->
            bannerAdViews[banner.id]?.preload() ?: run {
                adViewProvider(banner.adProvider, banner.adData ?: "")?.let { adView ->
                    adView.also {
                        val bannerView = BannerAdView(context, adView)
                        bannerAdViews[banner.id] = bannerView
                        bannerView.preload()
                    }
                }
            }
        }
    }
}
