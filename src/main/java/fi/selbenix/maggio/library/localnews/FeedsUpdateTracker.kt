/*
 * Waits until each of a fixed list of feed providers has reported an update, then reads each
 * reported feed's content file on the filesystem executor. The loaded strings are emitted once
 * through a single-value subject. The constructor subscribes to every provider's feedUpdated flow
 * in the given scope. update() asks each provider to refresh and returns that shared subject, and
 * once all providers have reported, the collectors are cancelled.
 */
package fi.selbenix.maggio.library.localnews

import fi.selbenix.common.ExecutorPool
import fi.selbenix.common.Helpers
import fi.selbenix.common.Log
import fi.selbenix.common.coroutines.launchWithOuterScope
import fi.selbenix.maggio.library.news.NewsFeed
import fi.selbenix.maggio.library.news.NewsFeedParser
import fi.selbenix.maggio.library.news.NewsFeedProvider
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.subjects.SingleSubject
import java.io.File
import java.util.concurrent.Executor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class FeedsUpdateTracker(private val feedProviders: List<NewsFeedProvider>, private val scope: CoroutineScope) {
    /**
     * Holds one collector job per provider, replaced by an empty list once all feeds have been
     * handled.
     */
    private var jobs: List<Job>
    private val fsExecutor: Executor = ExecutorPool.fsExecutor
    /**
     * The same subject is returned by every update() call, so all callers observe one shared
     * result.
     */
    private val single: SingleSubject<List<String>> = SingleSubject.create()
    /**
     * Entries are keyed by provider URL, so a repeated report for the same URL overwrites its
     * entry instead of counting twice toward completion.
     */
    private val updatedFeeds: MutableMap<String, NewsFeed> = mutableMapOf()

    init {
        jobs = feedProviders.mapTo(ArrayList(feedProviders.size)) { provider ->
            provider.feedUpdated
                .onEach { this@FeedsUpdateTracker.onNewsFeedUpdated(provider.url, provider.feed) }
                .launchIn(scope)
        }
    }

    private fun removeAsListener(): Job {
        return scope.launchWithOuterScope {
            jobs.forEach { it.cancel(null) }
            jobs = emptyList()
        }
    }

    fun onNewsFeedUpdated(url: String, feed: NewsFeed?) {
        val emptyFeed = NewsFeedParser.emptyFeed(url)
        // A null feed is stored as an empty feed so that the provider still counts toward
        // completion.
        val feedFinal = feed ?: emptyFeed
        updatedFeeds[url] = feedFinal

        // Once every provider has reported, load the feed contents and emit them
        if (updatedFeeds.size == feedProviders.size) {
            // Disk reads run on the filesystem executor, and the results follow the order of
            // feedProviders rather than the order in which reports arrived.
            fsExecutor.execute {
                val data: MutableList<String> = ArrayList()
                for (feedProvider: NewsFeedProvider in feedProviders) {
                    var feedData: String? = null
                    val updatedFeed: NewsFeed? = updatedFeeds[feedProvider.url]
                    if (updatedFeed != null) {
                        val path: String? = updatedFeed.contentFilePath
                        if (path != null) {
                            feedData = Helpers.loadStringFromDisk(File(path))
                            if (feedData == null) {
                                Log.warn("LocalNews: Data for feed @$path couldn't be loaded")
                            }
                        } else {
                            Log.warn("LocalNews: Feed doesn't have content file")
                        }
                    }

                    // Feeds with no stored entry, no content path or unreadable data are skipped,
                    // so three providers with one unreadable file yield two strings.
                    if (feedData != null) {
                        data.add(feedData)
                    }
                }

                if (data.isEmpty()) {
                    Log.warn("LocalNews: Data for feeds couldn't be loaded")
                }

                // Cancels the collectors before emitting, so no further reports are recorded after
                // the result is delivered.
                removeAsListener()

                Log.debug("LocalNews: data size ${data.size}")

                single.onSuccess(data)
            }
        } else {
            Log.debug("LocalNews: waiting for feeds to finish, completed: ${updatedFeeds.size} of ${feedProviders.size}")
        }
    }

    fun update(): Single<List<String>> {
        for (provider in feedProviders) {
            provider.update()
        }
        return single
    }
}
