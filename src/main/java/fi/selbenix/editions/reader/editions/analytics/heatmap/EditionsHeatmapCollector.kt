/*
 * Records how a reader views edition spreads and turns that viewing into heatmap payloads.
 * Visibility changes are debounced, and each settled change adds a RectData entry for the current
 * spread. An entry's view time is filled in when the next entry starts or when the batch is
 * emitted. Moving to another spread, or calling either end method, packs the entries into a
 * payload, sends it through a shared flow and clears the per-spread state.
 */
package fi.selbenix.editions.reader.editions.analytics.heatmap

import fi.selbenix.editions.reader.editions.EditionsSpreadModel
import java.util.Objects
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

class EditionsHeatmapCollector @JvmOverloads constructor(
    private val sessionIdentifier: String = heatmapSessionIdFactory(),
    private val editionId: String,
    private val scope: CoroutineScope
) {

    private var debounceJob: Job? = null
    /**
     * Set once at construction and never reassigned, so the null check in emitHeatmap never stops
     * an emit.
     */
    private var currentSessionStartTime: Long? = System.currentTimeMillis()
    private var currentSpreadId: UUID? = null

    /**
     * Start time of the newest entry; updateLastEntryViewTime measures that entry's duration from
     * it.
     */
    private var lastSnapshotTime: Long? = null
    private var accumulatedRectData: MutableList<RectData> = mutableListOf()
    /**
     * With replay 0, collectors that subscribe later never see earlier payloads. The single extra
     * buffer slot lets one emit go through without waiting for a slow collector.
     */
    private val _heatmapPayloadFlow = MutableSharedFlow<EditionsHeatmapPayload>(
        replay = 0,
        extraBufferCapacity = 1
    )
    val heatmapPayloadFlow: SharedFlow<EditionsHeatmapPayload> = _heatmapPayloadFlow.asSharedFlow()
    
    companion object {
        private const val DEBOUNCE_DELAY_MS = 150L
    }

    fun visibilityDidChange(change: SpreadVisibilityChange) {
        // Cancelling the pending job means only the last change within 150 ms is processed. For
        // example, changes at 0, 100 and 200 ms lead to one processing, of the 200 ms change, at
        // about 350 ms.
        debounceJob?.cancel()
        debounceJob = scope.launch {
            delay(DEBOUNCE_DELAY_MS)
            processVisibilityChange(change)
        }
    }

    private fun processVisibilityChange(change: SpreadVisibilityChange) {
        val spread = change.spreadModel
        // Leaving a spread flushes the old spread's entries first. emitHeatmap resets
        // currentSpreadId to null, so the check below then adopts the new spread.
        if (currentSpreadId != null && currentSpreadId != spread.id) {
            emitHeatmap()
        }

        if (currentSpreadId != spread.id) {
            currentSpreadId = spread.id
            lastSnapshotTime = null
            accumulatedRectData = mutableListOf()
        }
        // Must run before lastSnapshotTime is overwritten below. For example, a snapshot at 1000
        // and a new change at 1600 give the previous entry a viewTime of 600. After a spread
        // switch the list is empty, so nothing is updated.
        updateLastEntryViewTime()

        val currentTime = System.currentTimeMillis()
        lastSnapshotTime = currentTime

        val screenDim = ScreenDimensions(
            w = change.screenWidth,
            h = change.screenHeight
        )
        val leftPageViewport: PageViewport?
        val rightPageViewport: PageViewport?
        
        when (spread) {
            is EditionsSpreadModel.Cover -> {
                // Cover and back spreads only track a left page; the right viewport stays null.
                leftPageViewport = change.leftPageVisibility?.let {
                    PageViewport(
                        pageNumber = it.page.pageNumber,
                        assetId = Objects.requireNonNull(it.page.id.toString()),
                        normalizedRect = it.normalizedRect
                    )
                }
                rightPageViewport = null
            }
            is EditionsSpreadModel.Back -> {
                leftPageViewport = change.leftPageVisibility?.let {
                    PageViewport(
                        pageNumber = it.page.pageNumber,
                        assetId = Objects.requireNonNull(it.page.id.toString()),
                        normalizedRect = it.normalizedRect
                    )
                }
                rightPageViewport = null
            }
            is EditionsSpreadModel.Spread -> {
                leftPageViewport = change.leftPageVisibility?.let {
                    PageViewport(
                        pageNumber = it.page.pageNumber,
                        assetId = Objects.requireNonNull(it.page.id.toString()),
                        normalizedRect = it.normalizedRect
                    )
                }
                rightPageViewport = change.rightPageVisibility?.let {
                    PageViewport(
                        pageNumber = it.page.pageNumber,
                        assetId = Objects.requireNonNull(it.page.id.toString()),
                        normalizedRect = it.normalizedRect
                    )
                }
            }
            is EditionsSpreadModel.Ad -> return
        }

        // No entry is added when neither page is visible. An Ad spread returns above without
        // adding one, though the snapshot time has already advanced.
        if (leftPageViewport != null || rightPageViewport != null) {
            // The zoom is taken from the left page if present, then the right page, else 1.
            // viewTime stays 0 until a later call closes the entry.
            val rectData = RectData(
                screenDimensions = screenDim,
                leftPageViewport = leftPageViewport,
                rightPageViewport = rightPageViewport,
                pagePair = change.pagePair,
                zoomScale = change.leftPageVisibility?.zoomScale ?: change.rightPageVisibility?.zoomScale ?: 1f,
                startViewTime = currentTime,
                viewTime = 0L
            )
            accumulatedRectData.add(rectData)
        }
    }

    private fun emitHeatmap() {
        // The payload's pages come from the first entry. With no entries, nothing is emitted and
        // reset is not reached.
        val pagePair = accumulatedRectData.firstOrNull()?.pagePair ?: return
        val sessionTime = currentSessionStartTime ?: return

        updateLastEntryViewTime()

        // toList copies the entries, because reset below clears the live list.
        val payload = EditionsHeatmapPayload(
            sessionIdentifier = sessionIdentifier,
            sessionStartTimeMS = sessionTime,
            editionId = editionId,
            pages = pagePair,
            rectDataEntries = accumulatedRectData.toList(),
        )

        // Emitting in a coroutine keeps this method non-suspending for its callers.
        scope.launch {
            _heatmapPayloadFlow.emit(payload)
        }

        reset()
    }

    private fun reset() {
        //clear accumulated data here and refresh other state variables
        accumulatedRectData.clear()
        currentSpreadId = null
        lastSnapshotTime = null
    }

    private fun updateLastEntryViewTime() {
        if(accumulatedRectData.isEmpty())
            return
        lastSnapshotTime?.let {
            val time = System.currentTimeMillis() - it
            accumulatedRectData[accumulatedRectData.size - 1].viewTime = time
        }
    }

    fun endSession() {
        // Cancelling first stops a still-pending change from starting a new batch after this
        // flush. endSpreadSession does not cancel it.
        debounceJob?.cancel()
        emitHeatmap()
    }

    fun endSpreadSession() {
        emitHeatmap()
    }
}
