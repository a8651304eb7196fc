/*
 * Downloads a news feed through a shared download queue and hands the result to a listener,
 * falling back to a locally cached copy. The cache is loaded once at construction, and download
 * requests wait on a subject that succeeds after that load, so a cached feed can be delivered
 * before any network result. Each download first sets the Authorization header, then either
 * prioritizes or queues the request. On completion the body is optionally mapped, merged,
 * transformed, parsed and saved, and the saved feed goes to the listener; failures and other
 * statuses report the cached feed instead.
 */
package fi.selbenix.maggio.library.news

import fi.selbenix.common.ExecutorPool
import fi.selbenix.common.Log
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.rx.disposeIn
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.common.urldownload.URLDownload
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.disposables.CompositeDisposable
import fi.selbenix.rxjava.schedulers.Schedulers
import fi.selbenix.rxjava.subjects.SingleSubject

import java.util.concurrent.Executor

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

class NewsFeedDownloader @JvmOverloads constructor(
    private val downloadQueue: IUrlDownloadQueue,
    private val feedDownload: URLDownload,
    private val feedCache: NewsFeedCache,
    private val listener: Listener,
    private val mergeCaller: Single<MergeCaller>?,
    private val listenerExecutor: Executor,
    private val feedTransFormer: FeedTransformer?,
    private val feedId: String?,
    private val cacheCallbackExecutor: Executor = ExecutorPool.cpuExecutor,
    private val fsExecutor: Executor = ExecutorPool.fsExecutor,
    private val disposeBag: CompositeDisposable,
    private val scope: CoroutineScope,
    private val responseMapper: ((FeedHttpResponse) -> FeedHttpResponse?)? = null,
    private val authTokenProvider: suspend () -> String?,
) : URLDownload.Listener() {

    fun interface Listener {
        fun onNewsFeedDownloaded(feed: NewsFeed?)
    }

    /**
     * Succeeds once, when the cache load callback finishes; later subscribers receive that value
     * immediately, so download calls made after loading start without waiting.
     */
    private val feedCacheLoaded = SingleSubject.create<Unit>()

    init {
        feedDownload.setListener(this)
        // A cached feed is delivered only when both an etag and a parsed feed were loaded.
        feedCache.load(cacheCallbackExecutor) {
            // Deliver the cached feed right away when a cached response is available
            if (feedCache.cachedResponseEtag != null && feedCache.cachedFeed != null) {
                notifyListener(feedCache.cachedFeed)
            }
            // Signalled after the cached notification has been handed to the listener executor, so
            // queued downloads start only after that.
            feedCacheLoaded.onSuccess(Unit)
        }
    }

    private fun notifyListener(feed: NewsFeed?) {
        // Every listener callback goes through listenerExecutor, whichever thread produced the
        // feed.
        listenerExecutor.execute {
            listener.onNewsFeedDownloaded(feed)
        }
    }

    private fun performDownload(prioritize: Boolean) {
        // The returned Deferred is not kept, so the download step runs or is cancelled with the
        // scope.
        scope.async {
            suspendingPerformDownload(prioritize)
        }
    }

    private suspend fun suspendingPerformDownload(prioritize: Boolean) {
        val token = authTokenProvider()
        if (token != null) {
            feedDownload.setBearerToken(token)
        } else {
            // feedDownload is the same object on every run, so the Authorization header is written
            // each time, with null when the provider returns no token.
            feedDownload.setRequestHeader("Authorization", null)
        }
        if (prioritize) {
            downloadQueue.prioritizeDownloadWithCancellationOfPreviousInstances(feedDownload)
        } else {
            downloadQueue.queueDownload(feedDownload)
        }
    }

    fun clearCache() {
        feedCache.clear()
    }

    fun download(prioritize: Boolean) {
        // Wait until the cache has been loaded before starting the download
        val disposable = feedCacheLoaded.subscribe { _, _ ->
            performDownload(prioritize)
        }
        disposable.disposeIn(disposeBag)
    }

    override fun onCompletion(download: URLDownload, isSuccess: Boolean, t: Exception?) {
        // All completion handling runs on fsExecutor, off the thread that reports completion.
        fsExecutor.execute {
            if (isSuccess) {
                try {
                    // A null response string makes the !! throw, which the outer catch turns into
                    // delivery of the cached feed.
                    var mappedResponse = FeedHttpResponse(
                        status = download.httpStatusCode,
                        body = download.responseAsUTF8String!!
                    )
                    // A mapper that returns null leaves the original response in use.
                    responseMapper?.let { mapper ->
                        mappedResponse = mapper(mappedResponse) ?: mappedResponse
                    }
                    // Only 200 and 206 are processed; any other status, such as 304, reports the
                    // cached feed.
                    if (mappedResponse.status == 200 || mappedResponse.status == 206) {
                        val mergeObservable: Single<String> = if (mergeCaller != null) {
                            // The merged string returned by tryMerge replaces the downloaded body
                            // for everything that follows.
                            mergeCaller.flatMap { caller ->
                                caller.tryMerge(mappedResponse.body)
                            } ?: run {
                                Log.debug("No mergeCaller found in NewsFeedDownloader, using feed as-is")
                                Single.just(mappedResponse.body)
                            }
                        } else {
                            Log.debug("No mergeCaller found in NewsFeedDownloader, using feed as-is")
                            Single.just(mappedResponse.body)
                        }
                        // Switches back to fsExecutor so parsing and saving run there, whatever
                        // thread the merge finished on.
                        mergeObservable.observeOn(Schedulers.from(fsExecutor)).subscribeBy(
                            onError = {
                                Log.error("Unexpected error from MergeCaller: " + it)
                            },
                            onSuccess = { mergedFeedBody: String ->
                                val transformedFeedBody =
                                    feedTransFormer?.transform(mergedFeedBody, feedId) ?: mergedFeedBody
                                try {
                                    val newsFeed = NewsFeedParser.parseNewsFeed(transformedFeedBody)
                                    // Stores both the merged and the transformed body with the
                                    // response etag, and the listener receives the feed returned
                                    // by save.
                                    val saved = feedCache.save(
                                        newsFeed!!,
                                        mergedFeedBody,
                                        transformedFeedBody!!,
                                        download.etag
                                    )
                                    notifyListener(saved)
                                } catch (e: Exception) {
                                    Log.error(e)
                                    // A parse failure or a null parsed feed falls back to whatever
                                    // the cache currently holds.
                                    notifyListener(feedCache.cachedFeed)
                                }
                            }
                        ).disposeIn(disposeBag)
                    } else {
                        notifyListener(feedCache.cachedFeed)
                    }
                } catch (e: Exception) {
                    Log.error(e)
                    notifyListener(feedCache.cachedFeed)
                }
            } else {
                notifyListener(feedCache.cachedFeed)
            }
        }
    }
}
