package fi.selbenix.maggio.library.news

/**
 * Told how each load of a feed provider ends. isMerge tells a load of the feed's merged
 * companion feed apart from a load of the feed itself.
 */
interface NewsFeedProviderListener {
    fun newsFeedProviderFeedLoaded(newsFeedProvider: NewsFeedProvider, isMerge: Boolean)

    fun newsFeedProviderFeedFailed(newsFeedProvider: NewsFeedProvider, isMerge: Boolean, error: Throwable)

    /**
     * A load brought content that differs from what the provider held before.
     */
    fun newsFeedProviderNewContentAvailable(newsFeedProvider: NewsFeedProvider, unread: Boolean)

    fun newsFeedProviderMergeFeedFailed(newsFeedProvider: NewsFeedProvider, error: Throwable)
}
