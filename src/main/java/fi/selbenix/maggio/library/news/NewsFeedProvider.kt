package fi.selbenix.maggio.library.news

import kotlinx.coroutines.flow.Flow

interface NewsFeedProvider {

    /**
     * NewsFeedsUpdater treats a non-null value as meaning the feed has been loaded.
     */
    val feed: NewsFeed?
    val url: String
    val feedUpdated: Flow<Unit>

    fun update(forceParse: Boolean = false)
    fun preload()
}
