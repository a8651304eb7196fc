package fi.selbenix.editions.reader.reflow

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import fi.selbenix.common.CoroutineContexts
import fi.selbenix.common.Log
import java.io.Closeable
import kotlin.coroutines.CoroutineContext
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.exp
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The reflow's scene: the tiling of the article, the bake queue, the atlas page bitmaps and the
 * Compose state that drawing observes. [requestDraw] is the seam where a controller schedules
 * the next frame.
 */
class EditionsReflowSceneState(
    private val scope: CoroutineScope,
    private val renderContext: CoroutineContext = CoroutineContexts.cpuPool,
) : Closeable {

    /** The current tiling (origin top-left, px) — geometry only; the ink is in the atlas. */
    var tiles: List<ReflowSceneTile> = emptyList()
        private set

    /** Tile indices sorted by tile top, for viewport lookups. */
    private var tilesByY = IntArray(0)

    private var contextId: String? = null // The render context; no bakes happen without one.
    private var articleWidthPx = 0 // The tiling's raster size.
    private var articleHeightPx = 0
    private var scale = 1.0
    private var generation = 0 // Bumped on every retile; stale bake results are dropped and rebaked.
    private var bakeJob: Job? = null // The in-flight background bake — at most one.
    private var bakeRetries = 0 // Consecutive retry windows in the current stall.
    private var closed = false // Once set, nothing bakes or lands.
    private var lastBakeScanTopPx = 0.0 // Where the last bake window was scanned; drives rescans.

    /** The atlas pages, growing on demand. */
    private val pages = ArrayList<Page>()

    /** Bumped on every state change that should draw. */
    private val drawRequests = mutableIntStateOf(0)

    /** Drawing flags — Compose state, so observers recompose when they change. */
    private val showActive = mutableStateOf(false)
    private val galleryAnimating = mutableStateOf(false)

    private var viewportTopPx = 0.0
    private var viewportHeightPx = 0.0

    private var drawCounter = 0 // Counts draws; stamps lastDrawn for page eviction.

    private var showSettled: (() -> Unit)? = null

    var show: Show? = null
        private set

    var gallery: Gallery? = null
        private set

    val drawRequestCount: Int
        get() = drawRequests.intValue

    /** Whether every visible inked tile is baked, or the bake has given up on the rest. */
    val visibleContentReady: Boolean
        get() {
            drawRequests.intValue // Read so observers re-evaluate on every draw request.
            if (viewportHeightPx <= 0.0 || tiles.isEmpty()) return false
            val visible = visibleTileIndices(viewportTopPx.toFloat(), (viewportTopPx + viewportHeightPx).toFloat())
            for (index in visible) {
                if (tiles[index].bakeState !is ReflowSceneTile.BakeState.Baked &&
                    tiles[index].failedClaims < MAX_FAILED_CLAIMS
                ) {
                    // Once the retries are spent and no bake is running, the missing tiles will
                    // not arrive, so report ready rather than keep observers waiting.
                    if (bakeRetries >= MAX_BAKE_RETRIES) {
                        val job = bakeJob
                        if (job == null || !job.isActive) return true
                    }
                    return false
                }
            }
            return true
        }

    val isGalleryAnimating: Boolean
        get() = galleryAnimating.value

    val isShowing: Boolean
        get() = showActive.value

    private class Page(
        val atlas: ReflowAtlasPage,
        val bitmap: Bitmap,
    ) {
        val image: ImageBitmap = bitmap.asImageBitmap()
    }

    /**
     * Swap in a new tiling: geometry only — the atlas pages are kept but their claims reset,
     * so every tile bakes again as it comes into reach.
     */
    fun configure(
        contextId: String,
        result: ReflowLayoutResult,
        widthDp: Double,
        heightDp: Double,
        scale: Double,
    ) {
        if (!widthDp.isFinite() || !heightDp.isFinite() || !scale.isFinite() ||
            widthDp < 0 || heightDp < 0) return // Not yet measured.
        // Ends any running show, firing its settled callback, before the tiling it refers to is
        // replaced.
        finishShow()
        gallery = null
        galleryAnimating.value = false
        this.contextId = contextId
        this.scale = scale
        articleWidthPx = (widthDp * scale).roundToInt()
        articleHeightPx = (heightDp * scale).roundToInt()
        generation++
        bakeJob?.cancel() // Its result is for the old tiling.
        bakeJob = null
        tiles = partition(result, articleWidthPx.toDouble(), articleHeightPx.toDouble(), scale)
        tilesByY = tiles.indices.sortedBy { tiles[it].rectPx.y }.toIntArray()
        // The page bitmaps are kept and only their claims are cleared. The new tiles overwrite the
        // old ink as they bake.
        for (page in pages) page.atlas.reset()
        ensureBakedAroundVisible()
        requestDraw()
    }

    /** Moves the viewport; rescans the bake window when the height changes or the top travels far enough. */
    fun setViewport(viewportTopPx: Double, viewportHeightPx: Double) {
        val sameHeight = viewportHeightPx == this.viewportHeightPx
        this.viewportTopPx = viewportTopPx
        this.viewportHeightPx = viewportHeightPx
        // Example: with the height unchanged and the last scan at top 0, moving to 100 skips the
        // rescan, while moving to 130 passes the 120 px travel and rescans.
        if (sameHeight && abs(viewportTopPx - lastBakeScanTopPx) <= BAKE_SCAN_TRAVEL_PX) return
        lastBakeScanTopPx = viewportTopPx
        ensureBakedAroundVisible()
    }

    /** The band to keep baked: the viewport extended by [BAKE_REACH_VIEWPORTS] on each side. */
    private fun bakeWindow(): Pair<Double, Double> {
        val reach = viewportHeightPx * BAKE_REACH_VIEWPORTS
        // Example: a 1000 px viewport at top 2000 gives a reach of 600 and a window of 1400..3600.
        return (viewportTopPx - reach) to (viewportTopPx + viewportHeightPx + reach)
    }

    /**
     * Bake pending tiles in the bake window, nearest to the viewport center first, at most
     * [BAKE_BATCH] per job. Does nothing while a bake is running; its landing rescans.
     */
    private fun ensureBakedAroundVisible() {
        if (closed || contextId == null || tiles.isEmpty()) return
        val job = bakeJob
        // Only one bake runs at a time. When it lands it calls back here, so pending tiles are
        // picked up then.
        if (job != null && job.isActive) return
        val (windowTopPx, windowBottomPx) = bakeWindow()
        val pending = ArrayList<Int>()
        for (index in tiles.indices) {
            val tile = tiles[index]
            if (tile.hasInk && tile.bakeState is ReflowSceneTile.BakeState.Pending &&
                tile.failedClaims < MAX_FAILED_CLAIMS &&
                tile.rectPx.maxY > windowTopPx && tile.rectPx.y < windowBottomPx
            ) pending.add(index)
        }
        if (pending.isEmpty()) {
            bakeRetries = 0 // This window settled.
            return
        }
        val centerPx = viewportHeightPx / 2.0 + viewportTopPx
        // Distance from each tile's center to the viewport's center, so the tiles nearest the
        // middle bake first.
        pending.sortBy { abs(tiles[it].rectPx.height / 2.0 + tiles[it].rectPx.y - centerPx) }
        bake(pending.take(BAKE_BATCH))
    }

    /** One bake job for a batch of tiles: a single render call, then [land] places the results. */
    private fun bake(indices: List<Int>) {
        val contextId = contextId ?: return
        for (index in indices) tiles[index].bakeState = ReflowSceneTile.BakeState.Baking
        // Four ints per tile (x, y, width, height). slot shl 2 is slot × 4.
        val rects = IntArray(indices.size shl 2)
        for ((slot, index) in indices.withIndex()) {
            val padded = paddedRect(tiles[index].rectPx)
            rects[slot shl 2] = padded.x.roundToInt()
            rects[(slot shl 2) + 1] = padded.y.roundToInt()
            rects[(slot shl 2) + 2] = padded.width.roundToInt()
            rects[(slot shl 2) + 3] = padded.height.roundToInt()
        }
        val width = articleWidthPx
        val height = articleHeightPx
        val generation = generation
        bakeJob = scope.launch {
            val job = coroutineContext.job
            // The render finishes even when cancelled, so its bitmaps are always recycled below.
            val rendered = withContext(renderContext + NonCancellable) {
                ReflowArticleRenderer.renderReflowSprites(
                    contextId,
                    rects,
                    width,
                    height,
                )
            }
            // Clear the handle only if it still points at this job, so a newer bake started after
            // a configure keeps its handle.
            if (bakeJob == job) bakeJob = null
            try {
                // A cancelled job (configure or close) never lands, but the finally block still
                // recycles what the render returned.
                if (job.isActive) {
                    // A result of the wrong size lands as nothing, so the batch is retried.
                    land(indices, if (rendered != null && rendered.size == indices.size) rendered else null, generation)
                }
            } finally {
                rendered?.forEach { it?.recycle() }
            }
        }
    }

    /** Copy each rendered sprite into the atlas, largest first; failed claims are counted and retried. */
    private fun land(indices: List<Int>, bitmaps: Array<Bitmap?>?, generation: Int) {
        if (closed) return
        if (generation != this.generation) { // Raced a configure: old geometry, rebake.
            ensureBakedAroundVisible()
            return
        }
        // Every batch tile goes back to Pending first, so one that fails to claim a slot stays
        // eligible for the next scan. Upload moves the ones that succeed to Baked.
        for (index in indices) tiles[index].bakeState = ReflowSceneTile.BakeState.Pending
        val ordered =
            indices.indices.mapNotNull { slot ->
                bitmaps?.get(slot)?.let { indices[slot] to it }
            }.sortedByDescending { it.second.height } // Tall sprites first.
        var failures = 0
        for ((index, bitmap) in ordered) {
            if (upload(index, bitmap)) tiles[index].failedClaims = 0 else {
                failures++
                tiles[index].failedClaims++
                if (tiles[index].failedClaims == MAX_FAILED_CLAIMS) {
                    val tile = tiles[index].rectPx
                    Log.error(
                        "reflow: a ${tile.width.toInt()}×${tile.height.toInt()} tile at y=${tile.y.toInt()}" +
                            " gave up after $MAX_FAILED_CLAIMS failed atlas claims",
                    )
                }
            }
        }
        // Resetting here means the retry budget only limits consecutive windows without a single
        // successful upload.
        if (ordered.size > failures) bakeRetries = 0 // Progress was made; a later stall waits anew.
        requestDraw()
        if (ordered.size > failures) ensureBakedAroundVisible() // Keep draining past the batch cap.
        // A render that returned nothing (or the wrong count) leaves ordered empty for a non-empty
        // batch, and that also counts as a stall.
        if (failures > 0 || (ordered.isEmpty() && indices.isNotEmpty())) scheduleBakeRetry()
    }

    /** Rescan after a pause, at most [MAX_BAKE_RETRIES] times per stall. */
    private fun scheduleBakeRetry() {
        if (closed) return
        if (bakeRetries >= MAX_BAKE_RETRIES) return
        bakeRetries++
        val generation = generation
        scope.launch {
            delay(BAKE_RETRY_DELAY_MILLIS)
            if (generation == this@EditionsReflowSceneState.generation) {
                requestDraw()
                ensureBakedAroundVisible()
            }
        }
    }

    /** Copy one sprite into a claimed atlas slot and mark its tile baked. */
    private fun upload(index: Int, bitmap: Bitmap): Boolean {
        val slot = claimSlot(bitmap.width, bitmap.height) ?: return false
        val page = pages[slot.page]
        Canvas(page.bitmap).drawBitmap(
            bitmap,
            slot.origin.x.toFloat(),
            slot.origin.y.toFloat(),
            Paint().apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC) },
        )
        val tile = tiles[index]
        val padded = paddedRect(tile.rectPx)
        val instanceOrigin =
            ReflowPoint(
                x = tile.rectPx.x - padded.x + slot.origin.x,
                y = tile.rectPx.y - padded.y + slot.origin.y,
            )
        tile.bakeState =
            ReflowSceneTile.BakeState.Baked(
                ReflowAtlasSlot(
                    page = slot.page,
                    origin = instanceOrigin,
                ),
            )
        page.atlas.tiles.add(index)
        return true
    }

    /** First page with room; grow to the cap; then evict the off-window page drawn longest ago. */
    private fun claimSlot(width: Int, height: Int): ReflowAtlasSlot? {
        for ((index, page) in pages.withIndex()) {
            val origin = page.atlas.claim(width, height)
            if (origin != null) return ReflowAtlasSlot(index, origin)
        }
        if (pages.size < MAX_PAGES) {
            pages.add(Page(ReflowAtlasPage(), Bitmap.createBitmap(ATLAS_SIDE, ATLAS_SIDE, Bitmap.Config.ARGB_8888)))
            val origin = pages.last().atlas.claim(width, height)
            // A 1021 px word tile padded by a pixel on each side is 1023 px, and a 512 px slice is
            // 514 px, both within the 1024 px page side.
            if (origin != null) return ReflowAtlasSlot(pages.size - 1, origin)
        } else if (show == null) {
            // Never evict during a show. Only pages idle for a few draws and holding no tile
            // in the bake window are candidates.
            val (windowTopPx, windowBottomPx) = bakeWindow()
            // Example: at draw 10, only pages last drawn before draw 7 qualify.
            val recent = drawCounter - PAGE_IDLE_DRAWS
            val victim = pages.indices
                .filter { index ->
                    pages[index].atlas.lastDrawn < recent &&
                        pages[index].atlas.tiles.none { slot ->
                            tiles[slot].rectPx.maxY > windowTopPx && tiles[slot].rectPx.y < windowBottomPx
                        }
                }
                .minByOrNull { pages[it].atlas.lastDrawn }
            if (victim != null) {
                // Tiles on the evicted page lose their ink and return to Pending, so they bake
                // again when they come back into the window.
                for (slot in pages[victim].atlas.tiles) tiles[slot].bakeState = ReflowSceneTile.BakeState.Pending
                pages[victim].atlas.reset()
                val fresh = pages[victim].atlas.claim(width, height)
                // The page was just reset, so this claim can only fail if the sprite does not fit
                // an empty page.
                if (fresh != null) return ReflowAtlasSlot(victim, fresh)
            }
        }
        return null
    }

    /** The tile grown by a pixel on every side, clipped to the article raster. */
    private fun paddedRect(rect: ReflowRect): ReflowRect =
        ReflowRect(rect.x - 1.0, rect.y - 1.0, rect.width + 2.0, 2.0 + rect.height)
            .intersection(ReflowRect(0.0, 0.0, articleWidthPx.toDouble(), articleHeightPx.toDouble())) ?: rect

    private fun requestDraw() {
        drawRequests.intValue++
    }

    private fun finishShow() {
        show = null
        showActive.value = false
        val settled = showSettled
        // The callback is cleared and the show dropped before onSettled runs, so the callback can
        // start another show.
        showSettled = null
        requestDraw()
        ensureBakedAroundVisible()
        settled?.invoke()
    }

    /**
     * Starts a show: each requested word's tiles fly in from its source rect. Waits (up to
     * [SHOW_BAKE_TIMEOUT_NANOS]) for the visible and flying tiles to bake; returns false if
     * they don't, or if the scene is closed, unconfigured, already showing or retiled meanwhile.
     */
    suspend fun beginShow(
        requests: List<FlightRequest>,
        flightSeconds: Double,
        wipeDelaySeconds: Double,
        wipeSeconds: Double,
        featherPx: Float,
        onStarted: () -> Unit,
        onSettled: () -> Unit,
    ): Boolean {
        if (closed || contextId == null || show != null) return false
        val tilesByWord = HashMap<ReflowSceneTile.Word, MutableList<Int>>()
        tiles.forEachIndexed { index, tile ->
            val word = tile.word
            if (word != null) tilesByWord.getOrPut(word) { ArrayList() }.add(index)
        }
        val flights = ArrayList<Flight>()
        for (request in requests) {
            val wordTiles = tilesByWord[request.word] ?: continue
            // The union of the word's tiles is mapped onto the source rect. Example: bounds 100 px
            // wide and a source 50 px wide give scaleX 0.5, so a tile 40 px into the word starts
            // 20 px into the source.
            val bounds = wordTiles.map { tiles[it].rectPx }.reduce { acc, rect -> acc.union(rect) }
            for (index in wordTiles) {
                val rect = tiles[index].rectPx
                val source = request.sourcePx
                val scaleX = source.width / bounds.width
                val scaleY = source.height / bounds.height
                val sourcePx = ReflowRect(
                    (rect.x - bounds.x) * scaleX + source.x,
                    (rect.y - bounds.y) * scaleY + source.y,
                    rect.width * scaleX,
                    rect.height * scaleY,
                )
                flights.add(Flight(index, sourcePx, request.delaySeconds))
            }
        }
        val generation = generation
        val flightTiles = flights.map { it.tile }
        val needed = (visibleTileIndices(viewportTopPx.toFloat(), (viewportTopPx + viewportHeightPx).toFloat()) + flightTiles)
            .distinct()
            .filter { tiles[it].hasInk }
        val deadline = System.nanoTime() + SHOW_BAKE_TIMEOUT_NANOS
        // The wait ends early if the scene closes or a configure retiles it. In that case the
        // flights refer to stale indices, so it returns false.
        while (!closed && generation == this.generation) {
            val pending = needed.filter {
                tiles[it].bakeState is ReflowSceneTile.BakeState.Pending && tiles[it].failedClaims < MAX_FAILED_CLAIMS
            }
            // Until everything needed is baked or the deadline passes: join a running bake, start
            // one for the pending tiles, or poll while tiles are Baking or have given up.
            if (!needed.all { tiles[it].bakeState is ReflowSceneTile.BakeState.Baked } && System.nanoTime() <= deadline) {
                val job = bakeJob
                if (job != null) {
                    job.join()
                } else if (pending.isNotEmpty()) {
                    bake(pending.take(BAKE_BATCH))
                } else {
                    delay(SHOW_BAKE_POLL_MILLIS)
                }
                continue
            }
            // The deadline passed with tiles still unbaked.
            if (!needed.all { tiles[it].bakeState is ReflowSceneTile.BakeState.Baked }) return false
            if (show != null) return false // Another show started while this one waited.
            showSettled = onSettled
            val flying = flights.mapTo(HashSet()) { it.tile }
            // The show settles when the last-delayed flight completes its flight time.
            val lastDelaySeconds = flights.maxOfOrNull { it.delaySeconds } ?: 0.0
            show = Show(flights, flying, flightSeconds, wipeDelaySeconds, wipeSeconds, featherPx, lastDelaySeconds + flightSeconds)
            showActive.value = true
            requestDraw()
            onStarted()
            return true
        }
        return false
    }

    /** Fades the gallery out; it is dropped once its progress reaches 0. */
    fun clearGalleryFocus() {
        val gallery = gallery ?: return
        gallery.target = 0f
        galleryAnimating.value = true
        requestDraw()
    }

    /** Focuses the gallery on the given rects (in points), keeping the current fade progress. */
    fun setGalleryFocus(rects: List<ReflowRect>, scrim: Color, invert: Boolean) {
        val scaled = rects.map { ReflowRect(it.x * scale, it.y * scale, it.width * scale, it.height * scale) }
        val pieces = ArrayList<Gallery.Piece>()
        for (index in tiles.indices) {
            val tile = tiles[index]
            if (!tile.hasInk) continue
            for (rect in scaled) {
                val sub = tile.rectPx.intersection(rect)
                // Slivers thinner than a pixel are dropped.
                if (sub != null && sub.width >= 1.0 && sub.height >= 1.0) pieces.add(Gallery.Piece(index, sub))
            }
        }
        // The new gallery keeps the old one's progress, so refocusing mid-fade continues from
        // where it is instead of starting again at 0.
        val progress = gallery?.progress ?: 0f
        val next = Gallery(pieces, scrim, invert)
        next.progress = progress
        gallery = next
        galleryAnimating.value = true
        requestDraw()
    }

    /**
     * A running bake is cancelled, and its finally block recycles its own sprites. land also
     * checks closed, so nothing lands into the recycled pages.
     */
    override fun close() {
        closed = true
        bakeJob?.cancel()
        for (page in pages) page.bitmap.recycle()
        pages.clear()
    }

    /** The inked tile indices overlapping a vertical band, for hit testing and drawing. */
    fun visibleTileIndices(topPx: Float, bottomPx: Float): List<Int> =
        buildList {
            for (index in tilesByY) {
                val rect = tiles[index].rectPx
                // Tiles with no ink are skipped, even when they lie in the band.
                if (rect.y > bottomPx) break // Sorted by top: nothing below can intersect.
                if (rect.maxY > topPx && tiles[index].hasInk) add(index)
            }
        }

    /** Calls [block] for every visible tile that has ink in the atlas. */
    fun forEachVisibleBaked(topPx: Float, bottomPx: Float, block: (ReflowSceneTile, ReflowAtlasSlot) -> Unit) {
        for (index in visibleTileIndices(topPx, bottomPx)) {
            val tile = tiles[index]
            val slot = (tile.bakeState as? ReflowSceneTile.BakeState.Baked)?.slot ?: continue
            block(tile, slot)
        }
    }

    fun pageBitmap(page: Int): Bitmap = pages[page].bitmap

    fun pageImage(page: Int): ImageBitmap = pages[page].image

    /** Stamps the drawn pages, so eviction prefers the ones drawn longest ago. */
    fun didDraw(pages: Collection<Int>) {
        drawCounter++
        for (page in pages) this.pages[page].atlas.lastDrawn = drawCounter
    }

    /** Advances the show's clock; the first frame starts it, and it finishes once over. */
    fun showFrame(frameTimeNanos: Long) {
        val show = show ?: return
        // A zero start marks a show that has not had a frame yet, so the first frame's time
        // becomes time 0.
        if (show.startNanos == 0L) show.startNanos = frameTimeNanos
        show.elapsedSeconds = (frameTimeNanos - show.startNanos) / 1_000_000_000.0
        if (show.isOver) finishShow()
    }

    /** Moves the gallery's progress toward its target over [GALLERY_FADE_SECONDS]. */
    fun galleryFrame(frameTimeNanos: Long) {
        // With no gallery left there is nothing to animate.
        val gallery = gallery ?: return run { galleryAnimating.value = false }
        val delta =
            if (gallery.lastFrameNanos == 0L) {
                0f
            } else {
                // The step is capped at 1/30 s, so a long pause between frames cannot jump the
                // fade. Example: the cap moves progress by at most 0.0333 / 0.3 ≈ 0.111 per frame.
                minOf((frameTimeNanos - gallery.lastFrameNanos) / 1_000_000_000f, 1f / 30f)
            }
        gallery.lastFrameNanos = frameTimeNanos
        val step = delta / GALLERY_FADE_SECONDS
        gallery.progress =
            if (gallery.progress < gallery.target) {
                minOf(gallery.target, gallery.progress + step)
            } else {
                maxOf(gallery.target, gallery.progress - step)
            }
        // Faded fully out toward a zero target: the gallery is dropped.
        if (gallery.progress <= 0f && gallery.target <= 0f) this.gallery = null
        if (this.gallery == null || gallery.progress == gallery.target) galleryAnimating.value = false
        requestDraw()
    }

    /** One word tile flying in from [sourcePx] after [delaySeconds]. */
    class Flight(val tile: Int, val sourcePx: ReflowRect, val delaySeconds: Double)

    class FlightRequest(val word: ReflowSceneTile.Word, val sourcePx: ReflowRect, val delaySeconds: Double)

    /**
     * One show in flight. Its clock is advanced by [showFrame]; the flights' and the wipe's
     * progress derive from the elapsed time.
     */
    class Show(
        val flights: List<Flight>,
        val flying: Set<Int>,
        val flightSeconds: Double,
        val wipeDelaySeconds: Double,
        val wipeSeconds: Double,
        val featherPx: Float,
        val settleSeconds: Double,
    ) {
        internal var startNanos = 0L // Set on the first frame.
        internal var elapsedSeconds by mutableDoubleStateOf(0.0)

        /** The wipe's frontier across [extentPx], eased, with the feather leading it in and out. */
        fun frontierPx(extentPx: Float): Float {
            val eased = easeInOut((elapsedSeconds - wipeDelaySeconds) / wipeSeconds).toFloat()
            // The frontier runs from -featherPx to extentPx, so the feather starts wholly before
            // the edge. Example: extent 1000 and feather 50 give -50 at the start, 475 halfway and
            // 1000 at the end.
            return (extentPx + featherPx) * eased - featherPx
        }

        /** Each flight's spring progress through the shared time. */
        fun progress(flight: Flight): Float = springProgress((elapsedSeconds - flight.delaySeconds) / flightSeconds).toFloat()

        /**
         * The show ends after both its flights and its wipe are over, plus the slack.
         */
        val isOver: Boolean get() = elapsedSeconds > max(settleSeconds, wipeDelaySeconds + wipeSeconds) + SHOW_SLACK_SECONDS
    }

    /**
     * The gallery crossfade: `progress` chases `target` over [GALLERY_FADE_SECONDS]. It is born
     * at progress 0 with target 1, so it fades in.
     */
    class Gallery(
        val pieces: List<Piece>,
        val scrim: Color,
        val invert: Boolean,
    ) {
        var progress by mutableFloatStateOf(0f)
        internal var lastFrameNanos = 0L // The previous frame's time; 0 before the first frame.
        var target = 1f

        class Piece(
            /** The tile index. */
            val tile: Int,
            /** The piece's extent within its tile. */
            val subPx: ReflowRect,
        )
    }

    /** Draw-op boxes bucketed into horizontal strips — tells whether a residue rect has any ink. */
    private class InkRows(ops: List<ReflowDrawOp>, heightPx: Double, scale: Double) {
        /**
         * At least one row, so a zero-height raster still has a strip to look up.
         */
        private val rowCount = max(1, ceil(heightPx / INK_ROW_HEIGHT).toInt())
        private val rows = List(rowCount) { ArrayList<ReflowRect>() }

        init {
            for (op in ops) {
                if (op is ReflowDrawOp.Image) continue
                // Op boxes are scaled to px and grown by a pixel on each side, matching the
                // padding the sprites are baked with.
                val dest = ReflowRect(
                    op.dest.x * scale - 1.0,
                    op.dest.y * scale - 1.0,
                    op.dest.width * scale + 2.0,
                    2.0 + op.dest.height * scale,
                )
                // A box is listed in every strip it spans, so a lookup only needs the strips of
                // the rect being tested.
                for (row in rowsOf(dest)) rows[row] += dest
            }
        }

        private fun rowsOf(dest: ReflowRect): IntRange =
            (dest.y / INK_ROW_HEIGHT).toInt().coerceIn(0, rowCount - 1)..(dest.maxY / INK_ROW_HEIGHT).toInt().coerceIn(0, rowCount - 1)

        fun touch(rect: ReflowRect): Boolean = rowsOf(rect).any { row -> rows[row].any { it.intersects(rect) } }
    }

    private class PlacedWord(val word: ReflowSceneTile.Word, val rectPt: ReflowRect, var rectPx: ReflowRect)

    companion object {
        private const val BAKE_BATCH = 48
        private const val BAKE_REACH_VIEWPORTS = 0.6 // Viewports baked ahead on each side.
        private const val BAKE_RETRY_DELAY_MILLIS = 150L
        private const val BAKE_SCAN_TRAVEL_PX = 120.0
        private const val GALLERY_FADE_SECONDS = 0.3f
        private const val INK_ROW_HEIGHT = 256.0
        private const val MAX_BAKE_RETRIES = 8
        private const val MAX_FAILED_CLAIMS = 20
        private const val MAX_PAGES = 24
        private const val ATLAS_SIDE = 1024
        private const val MAX_SPRITE_SIDE = 1021.0
        private const val PAGE_IDLE_DRAWS = 3
        private const val RESIDUE_MAX_HEIGHT = 512.0
        private const val RESIDUE_MAX_WIDTH = 512.0
        private const val SHOW_BAKE_POLL_MILLIS = 16L
        private const val SHOW_BAKE_TIMEOUT_NANOS = 3_000_000_000L
        private const val SHOW_SLACK_SECONDS = 0.05 // A show's linger past its last motion.

        /** Cosine ease in and out, clamped to 0..1. */
        fun easeInOut(t: Double): Double {
            if (t <= 0.0) return 0.0
            if (t >= 1.0) return 1.0
            // Example: t = 0.5 gives (1 - cos(π/2)) / 2 = 0.5.
            return (1.0 - cos(t * PI)) / 2.0
        }

        /** An underdamped spring's progress from 0 toward 1, clamped to 0..1. */
        fun springProgress(t: Double): Double {
            if (t <= 0.0) return 0.0
            if (t >= 1.0) return 1.0
            // About 3.7525. The sine term's coefficient, 6.952 divided by this, makes the curve
            // start with zero slope.
            val dampedFrequency = sqrt(0.22560000000000002) * 7.9
            // At t = 1 the decay is about e^-6.952 ≈ 0.00096, so clamping to 1 there barely jumps.
            val decay = exp(-6.952 * t)
            val phase = t * dampedFrequency
            return 1.0 - (cos(phase) + sin(phase) * (6.952 / dampedFrequency)) * decay
        }

        /**
         * Tiles the raster: one tile per word box (clipped, overlaps trimmed, oversized words
         * sliced), then the uncovered residue sliced into tiles whose ink is looked up in the
         * draw ops.
         */
        fun partition(result: ReflowLayoutResult, widthPx: Double, heightPx: Double, scale: Double): List<ReflowSceneTile> {
            val raster = ReflowRect(0.0, 0.0, widthPx, heightPx)
            val placed = ArrayList<PlacedWord>()
            for ((word, boxes) in result.wordBoxes) for ((part, box) in boxes) {
                // Snap outward to whole pixels.
                val left = floor(box.x * scale)
                val top = floor(box.y * scale)
                val rect = ReflowRect(
                    left,
                    top,
                    ceil(box.maxX * scale) - left,
                    ceil(box.maxY * scale) - top,
                ).intersection(raster)
                if (rect != null && rect.width >= 1 && rect.height >= 1) placed += PlacedWord(ReflowSceneTile.Word(word, part), box, rect)
            }
            placed.sortWith(compareBy({ it.rectPx.y }, { it.rectPx.x }))
            // No two tiles may share a pixel: a later overlapping box sheds its covered front.
            for (a in placed.indices) for (b in a + 1 until placed.size) {
                // The boxes are sorted by top, so once one starts below a's bottom, no later box
                // can overlap a.
                if (placed[b].rectPx.y >= placed[a].rectPx.maxY) break
                val front = placed[a].rectPx
                val back = placed[b].rectPx
                if (front.intersects(back)) {
                    // Only the left side is trimmed. Example: a front box spanning 0..50 and a
                    // back box starting at 40 and 30 px wide give a shed of 10, so the back box
                    // becomes 50..70. A back box that ends inside the front one is left with a
                    // width under 1 and removed below.
                    val shed = front.maxX - back.x
                    placed[b].rectPx = ReflowRect(back.x + shed, back.y, back.width - shed, back.height)
                }
            }
            placed.removeAll { it.rectPx.width < 1.0 || it.rectPx.height < 1.0 } // Shed away entirely.
            val residueInk = InkRows(result.ops, heightPx, scale)
            val word = ArrayList<ReflowSceneTile>()
            for (slot in placed) {
                // Words up to 1021 px on each side stay whole. Larger ones are sliced into
                // residue-sized pieces.
                if (slot.rectPx.width <= MAX_SPRITE_SIDE && slot.rectPx.height <= MAX_SPRITE_SIDE) {
                    word += ReflowSceneTile(slot.rectPx, slot.word, slot.rectPt, true)
                    continue
                }
                // A word larger than a sprite is sliced, each piece keeping the word.
                for (sliced in slot.rectPx.split(RESIDUE_MAX_WIDTH, RESIDUE_MAX_HEIGHT)) {
                    word += ReflowSceneTile(
                        sliced,
                        slot.word,
                        ReflowRect(sliced.x / scale, sliced.y / scale, sliced.width / scale, sliced.height / scale),
                        true,
                    )
                }
            }

            val occupied = placed.map { it.rectPx }
            // The residue is taken around the trimmed rects, so it fills exactly the pixels no
            // word tile holds.
            for (slot in residue(occupied, widthPx, heightPx)) {
                for (sliced in slot.split(RESIDUE_MAX_WIDTH, RESIDUE_MAX_HEIGHT)) {
                    word += ReflowSceneTile(
                        sliced,
                        null,
                        ReflowRect(sliced.x / scale, sliced.y / scale, sliced.width / scale, sliced.height / scale),
                        residueInk.touch(sliced),
                    )
                }
            }
            return word
        }

        /**
         * The raster area no box covers, as rects: rows cut at every box edge, and within each
         * row the horizontal gaps between the boxes spanning it.
         */
        internal fun residue(boxes: List<ReflowRect>, widthPx: Double, heightPx: Double): List<ReflowRect> {
            val edges = boxes.flatMap { box -> listOf(box.y, box.maxY) }
            // Example: boxes spanning y 10..20 and 15..30 in a 40 px raster give rows 0..10,
            // 10..15, 15..20, 20..30 and 30..40.
            val bounds = (listOf(0.0, heightPx) + edges).distinct().sorted()
            val byTop = boxes.sortedBy { it.y }
            val spans = ArrayList<ReflowRect>()
            val out = ArrayList<ReflowRect>()
            var index = 0
            for (row in 0 until bounds.size - 1) {
                val top = bounds[row]
                val bottom = bounds[row + 1]
                val height = bottom - top
                if (height < 1) continue // A hairline row is a boundary, not residue.
                // Boxes join the active spans as the rows reach their tops.
                while (index < byTop.size && byTop[index].y <= top) spans += byTop[index++]
                // Because rows are cut at every edge, a box still spanning the row ends at or
                // below its bottom. A box ending above the bottom has been passed.
                spans.removeAll { it.maxY < bottom }
                val intervals = spans.map { it.x to it.maxX }
                var gap = 0.0
                for ((start, end) in intervals.sortedBy { it.first }) {
                    if (start > gap) out += ReflowRect(gap, top, start - gap, height)
                    // gap is the furthest right edge covered so far. Example: spans 10..30 and
                    // 20..50 in a 100 px row leave residue at 0..10 and 50..100.
                    gap = max(gap, end)
                }
                if (gap < widthPx) out += ReflowRect(gap, top, widthPx - gap, height) // A right margin.
            }
            return out
        }
    }
}
