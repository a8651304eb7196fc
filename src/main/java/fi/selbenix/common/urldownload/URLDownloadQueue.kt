/*
 * Runs a bounded-concurrency download queue over Cronet: downloads wait in a deque,
 * startNextDownload starts them until the running list reaches the concurrency cap, and they leave
 * the running list when completion callbacks arrive. Almost every state change is posted to
 * backgroundExecutor, so with the default single-thread executor the deque, the running list and
 * the cancel-waiting fields are touched by one thread, in posting order. The Cronet engine and
 * request factory are built in an init task that runs later, and downloads queued before it
 * finishes wait in the deque. shutDown cancels everything, suspends until every cancelled running
 * download reports back, then releases the engine and the request executor.
 */
package fi.selbenix.common.urldownload

import android.content.Context

import fi.selbenix.common.Log
import fi.selbenix.common.coroutines.withOuterScopeContext
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.interfaces.UrlDownloadFactory

import java.util.ArrayDeque
import java.util.Deque
import java.util.Objects
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.asCoroutineDispatcher

import org.chromium.net.CronetEngine

/**
 * A basic download queue implementation. This class probably shouldn't be used directly but instead
 * through [fi.selbenix.common.interfaces.IUrlDownloadQueue] interface.
 *
 * @param name is the name of the queue (used in logging).
 * @param context is the host application context for Cronet.
 * @param urlDownloadFactory is the factory that will produce instances of URLDownload whenever
 * this queue starts a new download.
 * @param backgroundExecutor is the executor the queue will use internally.
 * @param cacheConfig optional config that defines caching in Cronet engine.
 */
class URLDownloadQueue @JvmOverloads constructor(
    private val name: String,
    context: Context,
    override val urlDownloadFactory: UrlDownloadFactory = defaultUrlDownloadFactory(),
    private val backgroundExecutor: Executor = Executors.newSingleThreadExecutor(),
    private val cacheConfig: CronetFactory.CacheConfig? = null
) : IUrlDownloadQueue, CronetRequestCompletionListener {

    /**
     * Pending downloads; the head is started first, and top-priority entries are pushed onto the
     * head.
     */
    private val urlDownloads: Deque<URLDownload> = ArrayDeque()
    /**
     * Downloads whose request has started; its size is compared against maxConcurrency before each
     * new start.
     */
    private val runningURLDownloads = mutableListOf<URLDownload>()
    /**
     * Cap on running downloads, changed only through setMaxConcurrentDownloads, which rejects
     * values below 1.
     */
    private var maxConcurrency: Int = 10
    /**
     * Null until the init task has run, and again after shutDown.
     */
    private var cronetEngine: CronetEngine? = null
    /**
     * Null before initialisation and after shutDown, and startNextDownload starts nothing while it
     * is null.
     */
    private var requestFactory: CronetRequestFactory? = null
    private var requestExecutor: ExecutorService? = null

    /**
     * Continuation of a suspended shutDown, resumed by checkCancelCompletion once
     * downloadsWaitingForCancel has been emptied.
     */
    private var cancelContinuation: Continuation<Unit>? = null
    private var downloadsWaitingForCancel: MutableList<URLDownload>? = null

    init {
        // Engine setup is posted to backgroundExecutor, so the constructor returns before Cronet
        // exists.
        initHttpClient(context)
    }

    @Synchronized
    override fun queueDownload(urlDownload: URLDownload) {
        queueDownload(urlDownload, false)
    }

    @Synchronized
    override fun queueDownload(urlDownload: URLDownload, topPriority: Boolean) {
        backgroundExecutor.execute {
            urlDownload.setQueue(this)
            // reset runs before queuing, so a download queued again starts over, and setQueue
            // routes its later callbacks here.
            urlDownload.reset()
            // With A and B queued, a top-priority C gives C, A, B, so C is polled next.
            if (topPriority) {
                urlDownloads.addFirst(urlDownload)
            } else {
                urlDownloads.addLast(urlDownload)
            }
            startNextDownload()
        }
    }

    @Synchronized
    override fun prioritizeDownloadWithCancellationOfPreviousInstances(urlDownload: URLDownload) {
        backgroundExecutor.execute {
            // Cancel queued downloads of the same URL before queueing this one first.
            for (queuedDownload in ArrayList(urlDownloads)) {
                if (queuedDownload.url == urlDownload.url) {
                    queuedDownload.cancel()
                }
            }
            // This runs inside the posted task, so the actual enqueue is posted again and happens
            // after this cancellation pass.
            queueDownload(urlDownload, true)
        }
    }

    @Synchronized
    override fun cancelAllDownloads() {
        backgroundExecutor.execute { cancelDownloads() }
    }

    private fun cancelDownloads(): Collection<URLDownload> {
        // Both collections are copied and cleared before any cancel, so callbacks fired by cancel
        // find nothing left to remove or start.
        val urlDownloads = ArrayList(urlDownloads)
        val downloadsToCancel = ArrayList(runningURLDownloads)
        this.urlDownloads.clear()
        runningURLDownloads.clear()
        for (urlDownload in downloadsToCancel) {
            urlDownload.cancel()
        }
        for (urlDownload in urlDownloads) {
            urlDownload.cancel()
        }
        // Only running downloads are returned, because shutDown waits for cancel confirmations
        // from these and queued ones never had a request made.
        return downloadsToCancel
    }

    fun cancelDownload(urlDownload: URLDownload) {
        backgroundExecutor.execute {
            Log.debug("Canceling download for URL: " + urlDownload.url)
            // The download is removed from whichever collection holds it, and a freed running slot
            // is then refilled.
            runningURLDownloads.remove(urlDownload)
            urlDownloads.remove(urlDownload)
            startNextDownload()
        }
    }

    override fun onCancelCompleted(urlDownload: URLDownload) {
        backgroundExecutor.execute { checkCancelCompletion(urlDownload) }
    }

    override fun onDownloadCompleted(urlDownload: URLDownload) {
        backgroundExecutor.execute {
            runningURLDownloads.remove(urlDownload)
            startNextDownload()
        }
    }

    private fun checkCancelCompletion(urlDownload: URLDownload) {
        downloadsWaitingForCancel?.let {
            if (it.contains(urlDownload)) {
                downloadsWaitingForCancel?.remove(urlDownload)
            }
        }
        // This is also true when no shutdown is waiting; both fields are then already null and
        // nothing is resumed.
        if (downloadsWaitingForCancel.isNullOrEmpty()) {
            downloadsWaitingForCancel = null
            cancelContinuation?.resume(Unit)
            cancelContinuation = null
        }
    }

    private fun initHttpClient(context: Context) {
        backgroundExecutor.execute {
            // The pinning setting and cacheConfig are read only here, so later changes affect only
            // a newly built queue.
            val engine = CronetFactory.create(
                context,
                UrlDownloadQueueSettings.isCertificatePinningDisabled,
                cacheConfig
            )
            cronetEngine = engine
            val executor = Executors.newSingleThreadExecutor()
            requestExecutor = executor

            // The queue itself is the CronetRequestCompletionListener, whose onDownloadCompleted
            // and onCancelCompleted it implements.
            requestFactory = CronetRequestFactory(
                engine = engine,
                // Cronet callbacks run on their own single-thread executor.
                requestExecutor = Objects.requireNonNull(executor),
                listener = this
            )
        }
    }

    @Synchronized
    private fun startNextDownload() {
        backgroundExecutor.execute {
            val requestFactory = requestFactory
            // Before initialisation, or with a full running list, nothing starts; the download
            // stays queued until a completion or a later queue call runs this again.
            if (requestFactory == null || runningURLDownloads.size >= maxConcurrency) {
                return@execute
            }
            val urlDownload = urlDownloads.pollFirst() ?: return@execute
            if (urlDownload.isCanceled) {
                // Skip downloads that were canceled while waiting in the queue.
                startNextDownload()
                return@execute
            }
            urlDownload.setQueue(this)
            Log.debug("Starting download for URL: " + urlDownload.url)
            urlDownload.notifyListenerOnStart()
            try {
                // The download joins runningURLDownloads only after start returns, so a failed
                // request never holds a slot and is reported to its listener as unsuccessful, with
                // the exception.
                val request = requestFactory.request(urlDownload)
                request.start()
                runningURLDownloads.add(urlDownload)
            } catch (e: Exception) {
                Log.error(e)
                urlDownload.notifyListenerOnDownloadComplete(false, e)
            }
            // Each pass starts at most one download, so it posts another pass to fill the
            // remaining slots; with cap 10 and 12 queued, ten passes start downloads, the eleventh
            // sees 10 running and stops, and two stay queued until completions arrive.
            startNextDownload()
        }
    }

    override fun setMaxConcurrentDownloads(maxConcurrentDownloads: Int) {
        // A value such as 0 or -3 only logs a warning and keeps the previous cap.
        if (maxConcurrentDownloads < 1) {
            Log.warn("1 is the minimum concurrency for URLDownloadQueue")
            return
        }
        maxConcurrency = maxConcurrentDownloads
    }

    override fun toString(): String {
        return "URLDownloadQueue{" +
                "mURLDownloads=" + urlDownloads +
                ", mRunningURLDownloads=" + runningURLDownloads +
                ", mName='" + name + '\'' +
                ", mUrlDownloadFactory=" + urlDownloadFactory +
                ", mMaxConcurrency=" + maxConcurrency +
                '}'
    }

    /**
     * Shutdown all pending downloads and stop the queue.
     */
    suspend fun shutDown() {
        // The shutdown runs on backgroundExecutor, so its steps are ordered with the queue's other
        // posted tasks.
        withOuterScopeContext(backgroundExecutor.asCoroutineDispatcher()) {
            Log.debug { "Shutting down queue: $name" }
            val cancelledDownloads = cancelDownloads()
            // Suspending frees the executor's thread, which lets the posted onCancelCompleted
            // tasks run and resume this coroutine.
            waitForCancelCompletion(cancelledDownloads)
            // The engine and the request executor are shut down only after all cancellations have
            // been confirmed.
            cronetEngine?.shutdown()
            cronetEngine = null
            requestExecutor?.shutdown()
            requestExecutor = null
            requestFactory = null
            Log.debug { "Shutdown complete" }
        }
    }

    private suspend fun waitForCancelCompletion(cancelledDownloads: Collection<URLDownload>) = suspendCoroutine<Unit> { cont ->
        if (cancelledDownloads.isEmpty()) {
            // Nothing was running, so the shutdown goes on without waiting.
            cont.resume(Unit)
        } else {
            // A copy is stored so checkCancelCompletion can remove entries as confirmations
            // arrive; with three cancelled downloads, the continuation resumes after the third
            // onCancelCompleted.
            downloadsWaitingForCancel = ArrayList(cancelledDownloads)
            cancelContinuation = cont
        }
    }
}
