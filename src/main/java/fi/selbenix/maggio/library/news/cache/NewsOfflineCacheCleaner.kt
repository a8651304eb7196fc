/*
 * Collects the article ids of news feeds from the updates observer and, for each feed URL, expires
 * its cached section through expireSectionCached. start launches the collection and stop cancels
 * it; a failure for one URL is logged and the loop moves on.
 */
package fi.selbenix.maggio.library.news.cache

import fi.selbenix.common.Log
import fi.selbenix.common.coroutines.launchWithOuterScope
import fi.selbenix.maggio.library.news.NewsArticleIdentification
import fi.selbenix.maggio.library.news.NewsFeedsUpdatesObserver
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * Expires cached sections of offline articles whenever the article ids of the news feeds update.
 */
internal class NewsOfflineCacheCleaner(
  private val newsCache: NewsCache,
  private val newsFeedsUpdatesObserver: NewsFeedsUpdatesObserver,
  private val scope: CoroutineScope,
) {
  /**
   * Built with onlyOfflineEnabled = false, so feeds not enabled for offline use are included too.
   */
  private val articleIdsFlow = fi.selbenix.maggio.library.news.cache.articleIdsFlow(newsFeedsUpdatesObserver, onlyOfflineEnabled = false, coroutineScope = scope)
  private var job: Job? = null

  internal suspend fun handle(
    url: URL,
    articleIds: Collection<NewsArticleIdentification>,
  ) {
    runCatching {
      expireSectionCached(articleIds, newsCache, url)
    }.onFailure { Log.warn(it) }
  }

  fun start() {
    job = scope.launchWithOuterScope {
      articleIdsFlow.collect {
        it.forEach { (url, articleIds) ->
          handle(url, articleIds)
        }
      }
    }
  }

  fun stop() {
    job?.cancel()
    job = null
  }
}
