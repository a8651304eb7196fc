package fi.selbenix.maggio.library.ads

import android.content.Context
import fi.selbenix.common.AdViewContainer
import fi.selbenix.maggio.library.news.banner.NewsBannerAd
import kotlin.properties.Delegates

/**
 * The banner ad views of a section front, one per banner id, made by adViewProvider from the
 * banner's ad provider, the room it has, its ad data and its static height. Views are loaded only
 * while ads are visible, and preloaded otherwise.
 */
public class SectionFrontBannerAdViewProvider(
    private val context: Context,
    private val adViewProvider: (String, AdViewAvailableWidth, String, Double?) -> AdViewContainer?,
    public val bannerAdViews: SectionFrontBannerAdStorage,
) {
    /**
     * Only a real change acts: showing loads the banners in visible positions, while hiding
     * disposes every view and then preloads them again.
     */
    public var adsAreVisible: Boolean by Delegates.observable(false) { _, old, new ->
        if (new != old) {
            if (new) {
                bannerAdViews.values.filter { it.isInAVisiblePosition() }.forEach { it.load() }
            } else {
                invalidate()
                bannerAdViews.values.forEach { it.preload() }
            }
        }
    }

    /**
     * The banner's view, made for maxWidth on first use and kept by banner id; null when the
     * provider gives no ad view.
     */
    public fun bannerViewForBanner(bannerAd: NewsBannerAd, maxWidth: Double): BannerAdView? {
        val bannerView = bannerAdViews.get(bannerAd.id) ?: run {
            val container = adViewProvider(
                bannerAd.adProvider, AdViewAvailableWidth.CalculateWidth(maxWidth), bannerAd.adData ?: "", bannerAd.staticHeight,
            ) ?: return null
            BannerAdView(context, container, availableWidth = maxWidth).also { bannerAdViews.set(bannerAd.id, it) }
        }
        if (adsAreVisible) {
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

    /** Preloads the banners' views, making those not made yet for the host's width. */
    public fun preloadAds(bannerAds: List<NewsBannerAd>) {
        bannerAds.forEach { banner ->
            bannerAdViews.get(banner.id)?.preload() ?: adViewProvider(
                banner.adProvider, AdViewAvailableWidth.Preload, banner.adData ?: "", banner.staticHeight,
            )?.let { container ->
                BannerAdView(context, container).also {
                    bannerAdViews.set(banner.id, it)
                    it.preload()
                }
            }
        }
    }
}
