/*
 * Looks up the cached asset for one fixed URL in a given cache, giving null when the cache is
 * null.
 */
package fi.selbenix.maggio.library.news

import fi.selbenix.maggio.library.news.cache.NewsCache
import fi.selbenix.maggio.library.news.cache.NewsCache.CachedAsset
import java.net.URL

private class LocalAssetImageProvider(private val url: URL) : suspend (NewsCache?) -> CachedAsset? {
    override suspend fun invoke(cache: NewsCache?): CachedAsset? = cache?.asset(url)
}
