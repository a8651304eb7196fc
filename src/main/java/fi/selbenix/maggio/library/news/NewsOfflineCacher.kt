/*
 * Queues offline downloads for each registered news feed and runs them one at a time. A feed
 * update from a provider added with addFeed replaces that feed's manifest with a fresh task list:
 * section front photos first, then three asset downloads per article. The shared isExecutingTask
 * flag serialises the work, and each task's done callback clears the flag and starts the next
 * task. Feeds are served in feedQueue's insertion order, and updates for URLs never passed to
 * addFeed queue nothing.
 */
package fi.selbenix.maggio.library.news

import fi.selbenix.common.Log
import fi.selbenix.common.networking.NetworkStateProvider
import fi.selbenix.maggio.library.news.model.NewsOfflineDownloadMode
import nl.komponents.kovenant.Promise
import nl.komponents.kovenant.ui.alwaysUi

class NewsOfflineCacher(
    private val networkStateProvider: () -> NetworkStateProvider,
    private val offlineDownloadModeProvider: () -> NewsOfflineDownloadMode
) : NewsFeedProvider.NewsFeedUpdateListener {

    internal var isExecutingTask: Boolean = false
    private val newsFeedProviders: HashMap<String, NewsFeedProvider> = HashMap()
    private val feedQueue = LinkedHashMap<String, NewsOfflineCacheManifest>()

    private fun createCacheManifest(id: String, feed: NewsFeed?) {
        val manifest = feedQueue[id]
        // An equal feed keeps the existing manifest and its remaining tasks, so repeated identical
        // updates don't restart the downloads.
        if (manifest != null && manifest.feed == feed) {
            return
        }

        // A null feed drops the whole queue entry, including any pending tasks.
        if (feed == null) {
            feedQueue.remove(id)
            return
        }

        newsFeedProviders[id]?.let { newsFeedProvider ->
            NewsOfflineCacheManifest(feed).also { manifest -> feedQueue[id] = manifest }.apply {
                pushTask(createTask { done ->
                    newsFeedProvider.downloadSectionFrontPhotos(showIndeterminateHUD = false).guarantee(done)
                })
                // A feed with 2 articles yields 1 + 2 × 3 = 7 tasks.
                feed.articles?.forEach { article ->
                    pushTask(createTask {
                        newsFeedProvider.downloadArticleAssets(
                            article,
                            type = NewsArticleAssetType.ASSETS,
                            showIndeterminateHUD = false
                        ).guarantee(it)
                    })
                    pushTask(createTask {
                        newsFeedProvider.downloadArticleAssets(
                            article,
                            type = NewsArticleAssetType.PHOTOS_REQUIRED_BY_HTML,
                            showIndeterminateHUD = false
                        ).guarantee(it)
                    })
                    pushTask(createTask {
                        newsFeedProvider.downloadArticleAssets(
                            article,
                            type = NewsArticleAssetType.GALLERY_PHOTOS,
                            showIndeterminateHUD = false
                        ).guarantee(it)
                    })
                }
            }
        }
    }

    private fun createTask(task: (done: () -> Unit) -> Unit): NewsOfflineCacheTask {
        return NewsOfflineCacheTask(task = {
            if (isExecutingTask) {
                Log.warn { "Is already executing task" }
            }
            isExecutingTask = true
            // When the task finishes, release the lock and continue with the next queued task
            task {
                isExecutingTask = false
                startNextCacheTask()
            }
        })
    }

    private val shouldCache: Boolean
        get() {
            // This is read on every call, so mode or network changes apply at the next scheduling
            // attempt.
            return when (offlineDownloadModeProvider()) {
                NewsOfflineDownloadMode.ALWAYS -> true
                NewsOfflineDownloadMode.WIFI -> networkStateProvider().isWifiAvailable
                NewsOfflineDownloadMode.NEVER -> false
            }
        }

    private fun Promise<Unit, Exception>?.guarantee(done: () -> Unit) {
        when (this) {
            // With no promise, done runs at once, which starts the next task synchronously;
            // otherwise alwaysUi runs done after success or failure.
            null -> done()
            else -> alwaysUi(done)
        }
    }

    internal fun startNextCacheTask() {
        // When caching is blocked, tasks stay queued until a later call finds caching allowed.
        if (!shouldCache || isExecutingTask) {
            return
        }

        // The first non-empty manifest in insertion order wins, so earlier feeds are fully drained
        // before later ones start.
        feedQueue.entries.firstOrNull { !it.value.isEmpty() }?.let { entry ->
            entry.value.popTask().start()
        }
    }

    fun addFeed(url: String, feedProvider: NewsFeedProvider) {
        newsFeedProviders[url] = feedProvider
        // Calling this twice for one provider registers the listener again.
        feedProvider.addListener(this)
    }

    override fun onNewsFeedUpdated(url: String, feed: NewsFeed?) {
        createCacheManifest(url, feed)
        // Rebuilding first means the kick picks up the new tasks. When a task is already running,
        // its done callback continues the queue instead.
        startNextCacheTask()
    }

    // --- Tasks
    internal class NewsOfflineCacheManifest(val feed: NewsFeed) {
        private val tasks = arrayListOf<NewsOfflineCacheTask>()

        fun isEmpty(): Boolean {
            return tasks.isEmpty()
        }

        /**
         * This throws on an empty list, so callers check isEmpty first.
         */
        fun popTask(): NewsOfflineCacheTask = tasks.first().also { tasks.removeAt(0) }

        fun pushTask(task: NewsOfflineCacheTask) {
            tasks.add(task)
        }
    }

    internal class NewsOfflineCacheTask(
        private val task: () -> Unit
    ) {
        fun start() {
            task()
        }
    }
}
