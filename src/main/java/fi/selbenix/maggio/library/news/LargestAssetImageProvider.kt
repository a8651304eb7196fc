/*
 * Looks up the cached asset for a fixed URL, matching while ignoring query parameters, and yields
 * null when no cache is given.
 */
package fi.selbenix.maggio.library.news

import fi.selbenix.maggio.library.news.cache.NewsCache
import fi.selbenix.maggio.library.news.cache.NewsCache.CachedAsset
import java.net.URL

private class LargestAssetImageProvider(private val url: URL) : suspend (NewsCache?) -> CachedAsset? {
    override suspend fun invoke(cache: NewsCache?): CachedAsset? =
        cache?.largestAssetIgnoringQueryParameters(url)
}
