package fi.selbenix.maggio.library.n4k

import android.content.Context
import fi.selbenix.common.rx.valueOrNull
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.ads.AdViewProviderRegistry
import fi.selbenix.common.networking.ImpressionBeaconPoster

/**
 * The sources that News4000 feed lists are built from, fetched from the application's
 * asynchronous provider.
 */
class News4000FeedListSources(
    val imageSources: News4000ImageSources,
    val stores: News4000StandaloneStores,
    val adViewProviderRegistry: AdViewProviderRegistry,
    val impressionBeaconPoster: ImpressionBeaconPoster,
) {
    companion object {
        /** Returns null when any of the required sources is unavailable; the news cache is optional. */
        suspend fun await(context: Context): News4000FeedListSources? {
            val imageLoading = Provider.imageLoading.single.valueOrNull() ?: return null
            val stores = Provider.asyncSingle { it.news4000Stores }.valueOrNull() ?: return null
            val adViews = Provider.asyncSingle { it.adViewProviderRegistry }.valueOrNull() ?: return null
            // Only the impression beacon poster is taken from the feed provider factory.
            val feedFactory = Provider.asyncSingle { it.newsFeedProviderFactory }.valueOrNull() ?: return null
            // Without a news cache the image sources are built with a null cache instead of
            // failing.
            val binaryCache = Provider.newsCache.single.valueOrNull()?.value

            return News4000FeedListSources(
                imageSources = news4000StandaloneImageSources(context, imageLoading.mainImageLoader, binaryCache),
                stores = stores,
                adViewProviderRegistry = adViews,
                impressionBeaconPoster = feedFactory.impressionBeaconPoster,
            )
        }
    }
}
