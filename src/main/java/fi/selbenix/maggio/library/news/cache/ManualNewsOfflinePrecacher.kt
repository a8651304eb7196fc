package fi.selbenix.maggio.library.news.cache

import android.content.Context
import fi.selbenix.common.Log
import fi.selbenix.common.rx.valueOrThrow
import fi.selbenix.maggio.library.news.NewsArticleIdentification
import fi.selbenix.maggio.library.news.NewsFeedProviderImpl
import fi.selbenix.maggio.library.news.NewsNetworking
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

/**
 * Keeps, when the reader asks for it in the settings, every article of the news feeds in the
 * offline cache with its assets, and tells the progress as it goes. Articles already kept are
 * counted as done without fetching them again; an article that cannot be fetched or kept counts as
 * failed, while an asset that cannot be had is only logged.
 */
class ManualNewsOfflinePrecacher(
    context: Context,
    private val cache: NewsCache,
    private val newsNetworking: NewsNetworking,
    private val newsFeedProviderFactory: (URL) -> NewsFeedProviderImpl?,
    private val newsFeedUrls: () -> Collection<URL>?,
) {
    private val assetSaver = SingleArticleAssetsSaver(context, cache, newsNetworking)

    data class CacheProgress(val total: Int, val completed: Int, val failed: Int)

    fun cache(): Flow<CacheProgress> = flow {
        val articlesByFeed = newsFeedUrls().orEmpty().map { feedUrl ->
            val articles = newsFeedProviderFactory(feedUrl)?.feed?.articles.orEmpty()
                // Articles that open in a browser have no content to keep.
                .filter { it.externalBrowserUrl == null }
                .map { NewsArticleIdentification(it) }
                .distinct()
            feedUrl to articles
        }
        val total = articlesByFeed.sumOf { it.second.size }
        var completed = 0
        var failed = 0
        emit(CacheProgress(total, completed, failed))

        for ((feedUrl, articles) in articlesByFeed) {
            for (identification in articles) {
                if (keep(identification, feedUrl)) completed++ else failed++
                emit(CacheProgress(total, completed, failed))
            }
        }
    }.flowOn(Dispatchers.IO)

    private suspend fun keep(identification: NewsArticleIdentification, feedUrl: URL): Boolean {
        // An article already kept for another feed is kept for this one too, without fetching it.
        cache.articleData(identification)?.let {
            cache.keepArticleForOffline(identification, feedUrl, it)
            return true
        }
        return try {
            val data = newsNetworking.articleFeedArticle(identification).valueOrThrow()
            cache.keepArticleForOffline(identification, feedUrl, data.data)
            try {
                assetSaver.cache(data.article, identification)
            } catch (e: Throwable) {
                Log.warn("Could not keep the assets of article ${identification.publisherId} for offline: $e")
            }
            true
        } catch (e: Throwable) {
            Log.warn("Could not keep article ${identification.publisherId} for offline: $e")
            false
        }
    }
}
