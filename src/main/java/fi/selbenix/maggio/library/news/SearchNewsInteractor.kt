/*
 * Runs news searches by turning a query into a feed URL, getting a temporary feed provider for it,
 * and republishing its updates as SearchResult events. Only the latest started provider is
 * current. Older ones are muted by an identity check, and clear makes the next refresh start a new
 * search.
 */
package fi.selbenix.maggio.library.news

import fi.selbenix.maggio.library.Provider

import fi.selbenix.rxjava.Observable
import fi.selbenix.rxjava.subjects.PublishSubject

class SearchNewsInteractor(
    visualAssetsUrl: String,
    private val id: String?
) : NewsFeedProviderImpl.NewsFeedUpdateListener {

    private val urlProvider = SearchFeedURLProvider(visualAssetsUrl)
    private var currentSearchResultFeedProvider: NewsFeedProviderImpl? = null
    /**
     * Every update that passes through onNewsFeedUpdated is emitted here as a SearchResult,
     * including null feeds.
     */
    private val skipLayoutSubject = PublishSubject.create<SearchResult>()

    fun getContentAvailable(): Observable<SearchResult> {
        return skipLayoutSubject
    }

    override fun onNewsFeedUpdated(feedUrl: String, feed: NewsFeed?) {
        skipLayoutSubject.onNext(SearchResult(feed))
    }

    /**
     * With a current provider, this re-runs it and ignores query. Otherwise it starts a new
     * search, and returns false only when that cannot start.
     */
    fun refresh(query: String): Boolean {
        val currentSearchResultFeedProvider = this.currentSearchResultFeedProvider
        if (currentSearchResultFeedProvider == null) {
            return search(query)
        }

        currentSearchResultFeedProvider.update()
        return true
    }

    /**
     * Forgets the current search: its later results are dropped and a refresh starts a new search.
     */
    fun clear() {
        currentSearchResultFeedProvider = null
    }

    fun update(query: String) {
        search(query)
    }

    /**
     * Returns false when the query gives no URL, no factory exists, or the factory returns no
     * provider. In those cases the previous provider stays current.
     */
    private fun search(query: String): Boolean {
        val url = urlProvider.getUrl(query)
        if (url != null) {
            val newsFeedProviderFactory = getFeedProviderFactory()
            newsFeedProviderFactory?.let {
                val feedProvider = it.getTemporalFeedProvider(url, id)
                if (feedProvider != null) {
                    feedProvider.addListener(object : NewsFeedProviderImpl.NewsFeedUpdateListener {
                        override fun onNewsFeedUpdated(feedUrl: String, feed: NewsFeed?) {
                            // Drops updates from providers that a later search replaced or that
                            // clear removed.
                            if (feedProvider === currentSearchResultFeedProvider) {
                                this@SearchNewsInteractor.onNewsFeedUpdated(feedUrl, feed)
                            }
                        }
                    })
                    // Assigned before update() so an update delivered during that call already
                    // passes the identity check.
                    currentSearchResultFeedProvider = feedProvider
                    feedProvider.update()
                    return true
                }
            }
        }
        return false
    }

    private fun getFeedProviderFactory(): NewsFeedProviderFactory? {
        return Provider.async?.newsFeedProviderFactory
    }

    data class SearchResult(
        val feed: NewsFeed?
    )
}
