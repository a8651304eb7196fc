/*
 * Ties one issue's reading session to the reflow engine. Construction opens a reading with the
 * reflow object and starts loading the store's common store into the renderer in the background;
 * close undoes both. open and openFromOverview build a single pager from a hit. For article-body
 * openings they also wire a dynamic ads updater to that pager through two collecting jobs, which
 * closePager cancels. A lock and the closed flag decide whether close or the loading coroutine
 * releases the loaded common store. Selection outlines load on the scope and bump a version
 * counter when each load finishes.
 */
package fi.selbenix.editions.reader.reflow

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import fi.selbenix.common.CoroutineContexts
import fi.selbenix.common.Log
import fi.selbenix.editions.reader.model.Issue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import java.io.InputStream
import java.util.UUID
import kotlin.coroutines.CoroutineContext

/**
 * Owns the reflow-backed compose state for one reading session of an issue: the pager, the
 * dynamic ads, the selection outlines and the common store loaded into the renderer.
 */
class EditionsReflowReaderSession internal constructor(
    private val reflow: EditionsReflow,
    val issueId: UUID,
    internal val store: EditionsReflowStore?,
    private val issue: Issue?,
    private val scope: CoroutineScope,
    context: CoroutineContext = CoroutineContexts.fs,
) {
    /**
     * Holds the first valid width passed to prepareSelectionOutlines. Later calls reuse it, so
     * every outline load in the session uses the same reference width.
     */
    private var outlineReferenceWidth: Double? = null

    var isSelectingArticles: Boolean by mutableStateOf(false)

    // Bumped each time a set of selection outlines has finished loading.
    var outlinesVersion: Int by mutableIntStateOf(0)
        internal set

    /**
     * Only open reads this, and only for article-body openings, so changing it does not affect a
     * pager that is already open.
     */
    var dynamicAdsConfiguration: EditionsReflowDynamicAdsConfiguration? = null

    var pager: EditionsReflowPagerState? by mutableStateOf(null)
        private set

    private var dynamicAdsUpdater: EditionsReflowDynamicAdsUpdater? = null

    private var dynamicAdsJobs: List<Job> = emptyList()

    var adsEnabled: Boolean = true
        set(value) {
            field = value
            // Forwards the change to a running updater. An updater created later takes the current
            // value when it is constructed.
            dynamicAdsUpdater?.setAdsEnabled(value)
        }

    private val lock: Any = Any()

    private var closed: Boolean = false
    /**
     * Guarded by lock. It is non-null only while the common store is loaded and close has not yet
     * claimed it for release.
     */
    private var loadedCommonStoreId: String? = null

    /**
     * Yields null when there is no store, the store has no common-store bytes, or the renderer
     * reports the load failed; otherwise it yields the loaded id.
     */
    private val commonStore: Deferred<String?> = scope.async(context = context) {
        val store = this@EditionsReflowReaderSession.store ?: return@async null
        val bytes = store.commonStore() ?: return@async null
        val loaded = ReflowArticleRenderer.loadCommonStore(
            store.commonStoreId,
            bytes,
        )
        if (!loaded) return@async null

        // Checking closed and recording the id in one locked step with close means exactly one
        // side, either close or this coroutine, releases the store.
        synchronized(lock) {
            if (!closed) {
                loadedCommonStoreId = store.commonStoreId
                return@async store.commonStoreId
            }
        }
        // The session was closed while the common store was loading, so [close] couldn't
        // release it; release it here instead.
        ReflowArticleRenderer.releaseCommonStore(store.commonStoreId)
        null
    }

    // Opened at construction and closed in [close].
    private val reading = reflow.sessionDidOpen(issueId)

    fun close() {
        closePager()
        reflow.sessionDidClose(reading)

        // Claims the loaded id and marks the session closed atomically. The release itself happens
        // outside the lock.
        val release = synchronized(lock) {
            closed = true
            val id = loadedCommonStoreId
            loadedCommonStoreId = null
            id
        }
        commonStore.cancel()
        if (release != null) ReflowArticleRenderer.releaseCommonStore(release)
    }

    fun closePager() {
        pager?.close()
        pager = null
        stopDynamicAds()
    }

    /**
     * Suspends until the load settles. If close cancels the load before it completes, await throws
     * a cancellation exception instead of returning.
     */
    suspend fun commonStoreId(): String? = commonStore.await()

    fun hitTest(x: Double, y: Double, pageId: UUID): EditionsReflowHit? =
        store?.hitTest(x, y, pageId)

    fun open(
        hit: EditionsReflowHit,
        isArticleBodyOpening: Boolean = false,
        scale: Double,
    ) {
        // Only one pager exists at a time, so further opens are ignored until closePager clears
        // it.
        if (pager != null) return

        // An updater is built only for body openings, and only when both a configuration and a
        // store are present.
        val updater = if (isArticleBodyOpening) dynamicAdsConfiguration?.let { configuration ->
            store?.let { store ->
                EditionsReflowDynamicAdsUpdater(
                    store,
                    configuration.pages,
                    configuration.dynamicAdProvider,
                    adsEnabled,
                )
            }
        } else null

        // For body openings the pressed page and morph context are dropped, and the pager is
        // seeded with the updater's current items.
        val state = EditionsReflowPagerState.make(
            this,
            hit.articleId,
            if (isArticleBodyOpening) null else hit.pageId,
            scope,
            scale,
            if (isArticleBodyOpening) null else hit.morphPageContext,
            updater?.currentItems,
        )
        if (state == null) {
            Log.info("reflow: pager not presented — no articles on the pressed spread")
            return
        }

        pager = state
        if (updater != null) startDynamicAds(updater, state)
    }

    fun openFromOverview(articleId: String, scale: Double) {
        val store = this.store ?: return
        val article = store.article(articleId) ?: return
        // Uses the first of the article's pages that the store can map to a page id; if none maps,
        // nothing opens.
        val pageId = article.pages.firstNotNullOfOrNull { store.pageId(it) } ?: return
        open(
            hit = EditionsReflowHit(
                pageId,
                articleId,
                emptyList(),
            ),
            isArticleBodyOpening = true,
            scale = scale,
        )
    }

    suspend fun openLayoutModule(proto: ByteArray, issueIdentifier: String): ReflowLayoutModule? =
        reflow.openLayoutModule(proto, issueIdentifier)

    fun pageMdfStream(pageId: String): InputStream? {
        val path = store?.pageMdfPath(pageId) ?: return null
        // Returns null when there is no store, no path for the page, or no issue file source.
        return issue?.issueFileSource?.fileStream(path)
    }

    fun prepareSelectionOutlines(outlineReferenceWidth: Double) {
        // Widths such as 0.0, negatives, NaN or infinity are ignored.
        if (!outlineReferenceWidth.isFinite() || outlineReferenceWidth <= 0) return

        val reference = this.outlineReferenceWidth ?: run {
            this.outlineReferenceWidth = outlineReferenceWidth
            outlineReferenceWidth
        }
        val loader = store?.prepareSelectionOutlines(
            reference,
            scope,
        ) ?: return
        // Each call launches its own load. The version bumps only after that load completes, which
        // lets compose readers react.
        scope.launch {
            loader.load()
            outlinesVersion++
        }
    }

    private fun startDynamicAds(
        updater: EditionsReflowDynamicAdsUpdater,
        state: EditionsReflowPagerState,
    ) {
        dynamicAdsUpdater = updater

        // Ad items flow from the updater into the pager, and the pager's navigation flows back to
        // the updater.
        dynamicAdsJobs = listOf(
            scope.launch { updater.items.collect { state.updateItems(it) } },
            scope.launch { state.navigation.collect(updater::handleNavigation) },
        )
    }

    private fun stopDynamicAds() {
        // Clearing the list after cancelling lets a repeated closePager run without touching the
        // already-cancelled jobs.
        for (job in dynamicAdsJobs) job.cancel()
        dynamicAdsJobs = emptyList()
        dynamicAdsUpdater?.stop()
        dynamicAdsUpdater = null
    }
}
