/*
 * Turns feed updates from an Rx observable into a coroutine SharedFlow that pairs each feed URL
 * with the identifications of its articles, with feeds sorted by URL. Feeds without a URL or an
 * article list are dropped. Articles that open in an external browser are removed, and when
 * onlyOfflineEnabled is set only offline-enabled articles are kept. Unchanged results are
 * suppressed and bursts debounced for five seconds before being emitted from the scope, and the
 * subscription is disposed when the scope's Job completes.
 */
package fi.selbenix.maggio.library.news.cache

import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.maggio.library.news.NewsArticleIdentification
import fi.selbenix.maggio.library.news.NewsFeedsUpdatesObserver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import java.net.URL
import java.util.concurrent.TimeUnit

internal fun articleIdsFlow(
    newsFeedsUpdatesObserver: NewsFeedsUpdatesObserver,
    onlyOfflineEnabled: Boolean,
    coroutineScope: CoroutineScope,
): Flow<List<Pair<URL, List<NewsArticleIdentification>>>> {
    // replay = 1 lets a late collector receive the latest list at once.
    val flow = MutableSharedFlow<List<Pair<URL, List<NewsArticleIdentification>>>>(replay = 1)
    val disposable = newsFeedsUpdatesObserver.getFeedsObservable()
        .map { feeds ->
            feeds.sortedBy { feed -> feed.url }
        }
        .map { feeds ->
            feeds.mapNotNull { feed ->
                val feedURL = URL(feed.url ?: return@mapNotNull null)
                val articles = feed.articles
                    ?.filter { article ->
                        article.externalBrowserUrl == null
                    }
                    ?.let { articles ->
                        if (onlyOfflineEnabled) {
                            articles.filter { article ->
                                article.offlineEnabled
                            }
                        } else {
                            articles
                        }
                    }
                    ?.map { article ->
                        NewsArticleIdentification(article.publisherId)
                    }
                    ?: return@mapNotNull null
                // A feed whose article list is null was dropped above, but a list that filtering
                // leaves empty still yields a pair.
                feedURL to articles
            }
        }
        .distinctUntilChanged()
        .debounce(5, TimeUnit.SECONDS)
        .subscribeBy {
            // emit suspends, so it runs in a coroutine launched in the scope rather than directly
            // in the Rx callback.
            coroutineScope.launch {
                flow.emit(it)
            }
        }
    // Stop observing feed updates once the scope is done.
    coroutineScope.coroutineContext[Job]?.invokeOnCompletion { disposable.dispose() }
    return flow
        .asSharedFlow()
}
