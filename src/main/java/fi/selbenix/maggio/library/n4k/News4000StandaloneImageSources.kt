/*
 * Builds News4000ImageSources for standalone use from four parts: the Coil loader, two lookups
 * that decode bitmaps from the news cache, and a precacher. One lookup uses the exact asset and
 * the other takes the largest asset found when query parameters are ignored. Both lookups return
 * null when no cache is given. The precacher turns URL strings into URLs and hands them to
 * CoilCacheWarmer with the application context.
 */
package fi.selbenix.maggio.library.n4k

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import fi.selbenix.common.CoroutineContexts
import fi.selbenix.common.Log
import fi.selbenix.maggio.library.news.CoilCacheWarmer
import fi.selbenix.maggio.library.news.cache.NewsCache
import java.net.URL
import kotlinx.coroutines.withContext
import coil3.ImageLoader

fun news4000StandaloneImageSources(
    context: Context,
    loader: ImageLoader,
    newsCache: NewsCache?,
): News4000ImageSources =
    News4000ImageSources(
        loader,
        { url ->
            if (newsCache == null) {
                null
            } else {
                cachedBitmap(url) { imageURL -> newsCache.asset(imageURL) }
            }
        },
        { url ->
            if (newsCache == null) {
                null
            } else {
                cachedBitmap(url) { imageURL -> newsCache.largestAssetIgnoringQueryParameters(imageURL) }
            }
        },
        { imageURLs ->
            val application = context.applicationContext
            // A malformed URL string is logged and dropped, so the remaining valid URLs are still
            // precached.
            val uris = imageURLs.mapNotNull {
                try {
                    URL(it)
                } catch (error: Throwable) {
                    Log.warn(error)
                    null
                }
            }
            CoilCacheWarmer.precacheImages(application, uris)
        },
    )

// Any failure while fetching or decoding the cached asset yields null.
private suspend fun cachedBitmap(
    url: String,
    provider: suspend (URL) -> NewsCache.CachedAsset?,
): Bitmap? =
    withContext(CoroutineContexts.cpu) {
        // A malformed URL string makes URL throw here, and that also ends in null.
        try {
            // Null comes from a missing asset, missing data, or bytes that BitmapFactory cannot
            // decode.
            provider(URL(url))?.data?.let { data ->
                BitmapFactory.decodeByteArray(data, 0, data.size)
            }
        } catch (_: Throwable) {
            null
        }
    }
