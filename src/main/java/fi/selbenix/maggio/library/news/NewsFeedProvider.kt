/*
 * Exposes one feed with its URL and a flow of updates, plus triggers to update or preload it.
 */
package fi.selbenix.maggio.library.news

import kotlinx.coroutines.flow.Flow

interface NewsFeedProvider {

    val feed: NewsFeed?
    val url: String
    val feedUpdated: Flow<NewsFeed?>

    fun update(forceParse: Boolean = false)
    fun preload()
}
