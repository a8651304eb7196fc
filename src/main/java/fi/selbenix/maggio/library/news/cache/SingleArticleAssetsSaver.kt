package fi.selbenix.maggio.library.news.cache

import android.content.Context
import fi.selbenix.common.ui.ScaledImageUrlProvider
import fi.selbenix.maggio.library.news.NewsArticleFeedArticle
import fi.selbenix.maggio.library.news.NewsArticleIdentification
import fi.selbenix.maggio.library.news.NewsNetworking
import fi.selbenix.maggio.library.news.NewsNetworkingResult
import java.io.IOException
import java.net.URL

/**
 * Downloads the files of one kept article (the assets its HTML loads and the photos of its galleries,
 * scalable ones at the size the news cache keeps images) and keeps them in the news cache with the article.
 */
internal class SingleArticleAssetsSaver(
    private val context: Context,
    private val newsCache: NewsCache,
    private val newsNetworking: NewsNetworking,
) {
    /**
     * Throws when a file cannot be downloaded; the files kept before it stay.
     */
    fun cache(article: NewsArticleFeedArticle, identification: NewsArticleIdentification) {
        val screenSize = maxScreenSizeForNewsCache(context)
        val assetUrls = article.assets.orEmpty().map { it.url }
        val photoUrls = article.photoGalleries.orEmpty().flatten().map { photo ->
            if (photo.canScale) {
                ScaledImageUrlProvider.scaledImageUrl(photo.url, screenSize, 1, ScaledImageUrlProvider.ScaledImageMode.FIT)
            } else {
                photo.url
            }
        }
        for (url in (assetUrls + photoUrls).distinct().map(::URL)) {
            when (val result = newsNetworking.download(url)) {
                is NewsNetworkingResult.Ok -> newsCache.keepAsset(identification, url, result.content.readBytes())
                else -> throw IOException("Asset $url of article ${identification.publisherId} not available: $result")
            }
        }
    }
}
