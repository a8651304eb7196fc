/*
 * Keeps the saved articles of this section's feeds available offline. After start, a coroutine
 * collects feed updates, keeps only this section's feed URLs, and for each feed checks every
 * article against the saved-article supplier. It reuses cached data when present; otherwise it
 * fetches and stores the article, then its assets. start and stop share the job field.
 */
package fi.selbenix.maggio.library.news.cache

import android.content.Context
import fi.selbenix.common.Log
import fi.selbenix.common.coroutines.launchWithOuterScope
import fi.selbenix.common.rx.valueOrThrow
import fi.selbenix.maggio.library.news.NewsArticleIdentification
import fi.selbenix.maggio.library.news.NewsFeedsUpdatesObserver
import fi.selbenix.maggio.library.news.NewsNetworking
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.map

/**
 * Ensures that the saved (flagged) articles of the section are cached so that they can be accessed when the user is offline
 */
internal class SectionSavedArticlesCacher(
    context: Context,
    private val newsCache: NewsCache,
    private val newsFeedUrls: Collection<URL>,
    private val newsNetworking: NewsNetworking,
    newsFeedsUpdatesObserver: NewsFeedsUpdatesObserver,
    private val savedArticlesSource: () -> Collection<String>,
    private val scope: CoroutineScope
) {
    private val assetSaver = SingleArticleAssetsSaver(context, newsCache, newsNetworking)
    /**
     * Fully qualified so the call goes to the package-level function rather than this property of
     * the same name.
     */
    private val articleIdsFlow = fi.selbenix.maggio.library.news.cache.articleIdsFlow(newsFeedsUpdatesObserver, onlyOfflineEnabled = false, coroutineScope = scope)
        // only keep the feeds that belong to this section
        .map { it.filter { (feedUrl, _) -> newsFeedUrls.contains(feedUrl) } }
    private var job: Job? = null

    private suspend fun cacheSavedArticles(
        articleIdentifications: Collection<NewsArticleIdentification>,
        feedUrl: URL,
    ) {
        // Read once per call, so articles saved later are picked up only on a later emission.
        val savedArticles = savedArticlesSource.invoke()
        articleIdentifications.forEach { articleIdentification ->
            if (!savedArticles.contains(articleIdentification.publisherId)) {
                return@forEach
            }
            // An already-cached article is kept for this feed too, without downloading it again on
            // repeated feed emissions.
            newsCache.articleData(articleIdentification)?.let {
                newsCache.keepArticleForOffline(articleIdentification, feedUrl, it)
                return@forEach
            }

            // save the article without assets
            val articleResponse = try {
                // A fetch failure skips the article; since nothing was cached, a later emission
                // tries it again.
                newsNetworking.articleFeedArticle(articleIdentification).valueOrThrow()
            } catch (e: Throwable) {
                Log.warn(e)
                null
            } ?: return@forEach
            try {
                newsCache.keepArticleForOffline(
                    articleIdentification,
                    feedUrl,
                    articleResponse.data
                )
            } catch (e: Throwable) {
                Log.warn(e)
                // Assets are not downloaded when storing the article data fails.
                return@forEach
            }

            // download and save the assets
            try {
                assetSaver.cache(articleResponse.article, articleIdentification)
            } catch (e: Throwable) {
                // Asset failures are only logged; the article data stays cached, so later
                // emissions take the cached path above and do not call the asset saver again.
                Log.warn(e)
            }
        }
    }

    fun start() {
        job = scope.launchWithOuterScope {
            articleIdsFlow.collect {
                for ((feedUrl, articleIdentifications) in it) {
                    cacheSavedArticles(articleIdentifications, feedUrl)
                }
            }
        }
    }

    fun stop() {
        job?.cancel()
        // Clearing the field makes a repeated stop a no-op.
        job = null
    }
}
