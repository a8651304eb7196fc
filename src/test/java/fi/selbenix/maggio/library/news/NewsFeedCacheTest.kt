/*
 * Covers two parts of the feed pipeline. The first test saves a feed to disk with NewsFeedCache,
 * then loads it back into a fresh cache and checks the URL, ETag, articles and content file. The
 * second test wires NewsFeedProviderImpl to a NewsFeedDownloader over a fake queue. It checks what
 * listeners receive when a download fails, with and without a prior feed. It also checks when
 * preload and update queue a new download.
 */
package fi.selbenix.maggio.library.news

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.interfaces.UrlDownloadFactory
import fi.selbenix.common.urldownload.URLDownload
import fi.selbenix.rxjava.disposables.CompositeDisposable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import java.io.File
import java.net.URL
import java.util.concurrent.Executor

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class NewsFeedCacheTest {
    @get:Rule val folder = TemporaryFolder()

    /**
     * Runs each task on the calling thread, so saving and loading finish before the next line
     * runs.
     */
    private val direct = Executor { it.run() }
    private val feedJson = """{"section":{"name":"Front"},"articles":[
        |{"id":"7c1e4a4e-0a53-4b0e-8a8c-8f0f3c7b2d01","publisher_id":"p1","title":"One","list_layout_style":"featured"}]}""".trimMargin()

    @Test
    fun aSavedFeedLoadsBackFromDiskWithItsUrlEtagAndContentFile() {
        val path = File(folder.root, "feeds/front").absolutePath
        val feed = NewsFeedParser.parseNewsFeed(feedJson)!!
        NewsFeedCache("https://feeds.test/front", path, direct, null, null).save(feed, feedJson, feedJson, "etag-1")

        // A second cache instance holds nothing in memory, so everything asserted below must have
        // been read back from disk.
        val cache = NewsFeedCache("https://feeds.test/front", path, direct, null, null)
        cache.load(direct) {}

        val loaded = cache.cachedFeed!!
        assertEquals("etag-1", cache.cachedResponseEtag)
        assertEquals("https://feeds.test/front", loaded.url)
        assertEquals(listOf("p1"), loaded.articles!!.map { it.publisherId })
        assertEquals(feedJson, File(loaded.contentFilePath!!).readText())
    }

    @Test
    fun aFailedDownloadKeepsTheLastFeedAndWithoutOneListenersGetAnEmptyFeed() {
        val queued = mutableListOf<URLDownload>()
        val queue = object : IUrlDownloadQueue {
            // The fake queue records downloads instead of running them, so a queued download stays
            // pending for the rest of the test. The factory fails if it is ever used.
            override val urlDownloadFactory: UrlDownloadFactory get() = error("not used")
            override fun queueDownload(urlDownload: URLDownload) { queued.add(urlDownload) }
            override fun queueDownload(urlDownload: URLDownload, topPriority: Boolean) { queued.add(urlDownload) }
            override fun prioritizeDownloadWithCancellationOfPreviousInstances(urlDownload: URLDownload) { queued.add(urlDownload) }
            override fun cancelAllDownloads() {}
            override fun setMaxConcurrentDownloads(maxConcurrentDownloads: Int) {}
        }
        val path = File(folder.root, "front").absolutePath
        val provider = NewsFeedProviderImpl("https://feeds.test/front", false, false, { false }, { true }) { listener ->
            NewsFeedDownloader(
                queue, URLDownload(URL("https://feeds.test/front")), NewsFeedCache("https://feeds.test/front", path, direct, null, null),
                listener, null, direct, null, null, direct, direct, CompositeDisposable(),
                CoroutineScope(Dispatchers.Unconfined), null, { null },
            )
        }
        val seen = mutableListOf<NewsFeed?>()
        provider.addListener { _, newsFeed -> seen.add(newsFeed) }

        provider.onNewsFeedDownloaded(null)
        // With no earlier feed, a null download reaches listeners as an empty NewsFeed rather than
        // as null.
        assertEquals(NewsFeed(), seen.single())

        val feed = NewsFeedParser.parseNewsFeed(feedJson)!!
        provider.onNewsFeedDownloaded(feed)
        provider.onNewsFeedDownloaded(null)
        // assertSame shows that the null download passed on the very instance kept from before,
        // not a copy.
        assertSame(feed, seen.last())
        assertSame(feed, provider.feed)

        // A preload runs while none is pending; a forced update always runs.
        provider.preload()
        provider.preload()
        // The second preload adds nothing because the first download is still pending.
        assertEquals(1, queued.size)
        provider.update(false)
        // The count goes from 1 to 2 while the first download is still pending.
        assertEquals(2, queued.size)
    }
}
