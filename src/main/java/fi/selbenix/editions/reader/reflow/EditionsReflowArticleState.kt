package fi.selbenix.editions.reader.reflow

import android.graphics.Bitmap
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import fi.selbenix.common.CoroutineContexts
import fi.selbenix.common.Log
import java.io.Closeable
import java.util.UUID
import kotlin.math.max
import kotlin.math.min
import kotlin.coroutines.CoroutineContext
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The state of one open reflow article: the plan and layout module (prepared
 * off the main thread), one native rendering context for the whole article,
 * the laid-out document with its figures, the gallery, and the word-morph
 * show from a page into the article.
 */
class EditionsReflowArticleState internal constructor(
    private val session: EditionsReflowReaderSession,
    val meta: EditionsReflowArticleMeta,
    private val scope: CoroutineScope,
    internal val density: Double,
    private val ioContext: CoroutineContext = CoroutineContexts.fs,
    internal val layoutContext: CoroutineContext = CoroutineContexts.cpuPool,
) : Closeable {
    /** The root-space position of the scene the words fly into. */
    var sceneOriginInRoot: ReflowPoint = ReflowPoint(0.0, 0.0)

    /** Where article content (0,0 in layout space) sits in root coordinates. */
    var articleOriginInRoot: ReflowPoint = ReflowPoint(0.0, 0.0)

    data class Figure(val file: String, val dest: ReflowRect)

    var plan by mutableStateOf<ReflowPlan?>(null)
        private set
    var layout by mutableStateOf<ReflowLayoutResult?>(null)
        private set
    var failed by mutableStateOf(false)
        private set
    var figures by mutableStateOf<List<Figure>>(emptyList())
        internal set

    /** Decoded figure images, keyed by asset file. */
    var figureImages by mutableStateOf<Map<String, ImageBitmap>>(emptyMap())
        private set
    private var figureBitmaps: List<Bitmap> = emptyList()
    private var figuresJob: Job? = null

    /** The enlarged figure: the block the gallery covers, and the file it
     * paints. null = no active gallery. */
    var galleryBlockId by mutableStateOf<String?>(null)
        private set
    var galleryFile by mutableStateOf<String?>(null)
        private set
    var galleryScrim by mutableStateOf<Color?>(null)
        private set

    val scrollState = ScrollState(0)

    private var module: ReflowLayoutModule? = null
    var contextId: String? = null
        private set
    private var storeIndexByLabel: Map<String, Int> = emptyMap()

    var pictureFlights by mutableStateOf<List<PictureFlight>>(emptyList())
        private set

    val scene = EditionsReflowSceneState(scope)

    /** The reading place captured before a size change, restored once the
     * next layout has settled. */
    private var pendingAnchor: ReadingAnchor? = null

    /** The scroll offset to restore the reading place to, in pixels. */
    private var pendingScrollPx: Int? = null
    private var loadJob: Job? = null
    private var layoutJob: Job? = null
    private var closed = false
    private var laidOutWidthPt = 0.0

    private var viewWidthPt = 0.0

    var topInsetPt = 0.0

    /**
     * The body text size. Every change re-lays the document out: the
     * reading-top word is captured first and scrolled back to afterwards.
     */
    var bodyPt: Double = 0.0
        set(value) {
            if (value == field) return
            // The anchor is taken from the old layout before the size changes. The relayout is
            // forced because a new body size changes the text even when the capped width stays the
            // same.
            captureReadingAnchor()
            field = value
            relayout(force = true)
        }

    /**
     * The view width. A change that moves the laid-out content width captures
     * the reading-top word first, so the relayout can restore it.
     */
    fun setViewWidth(viewWidthPt: Double) {
        if (viewWidthPt == this.viewWidthPt) return
        // The anchor is captured only when the content width really moves; past the measure cap, a
        // wider view lays out the same and the scroll position still holds.
        if (layout != null && contentWidthPt(viewWidthPt) != laidOutWidthPt) {
            captureReadingAnchor()
        }
        this.viewWidthPt = viewWidthPt
        relayout(force = false)
    }

    /** The width the content is laid out to: the view's, capped at
     * [MEASURE_EM] ems of the body size. */
    fun contentWidthPt(viewWidthPt: Double): Double =
        min(viewWidthPt, bodyPt * MEASURE_EM)

    fun isFirstScreenReady(): Boolean = layout != null && scene.visibleContentReady

    private fun fail(message: String) {
        Log.error("reflow: article " + meta.id + " " + message + " \u2014 not shown")
        failed = true
    }

    /** Enter the block's gallery: clear any active one first, derive the
     * scrim from the treatment, and focus the scene on the block's frames. */
    private fun enterGallery(block: ReflowBlock, box: ReflowBlockBox) {
        exitGallery()
        val white = block.treatment.galleryScrim == "white"
        val scrim = if (white) Color.White else Color.Black
        galleryBlockId = block.id
        galleryFile = block.asset?.file
        galleryScrim = scrim
        scene.setGalleryFocus(box.satelliteFrames, scrim, !white)
    }

    fun exitGallery() {
        if (galleryBlockId == null) return
        galleryBlockId = null
        galleryFile = null
        galleryScrim = null
        scene.clearGalleryFocus()
    }

    /** A tap enters the gallery of the block under [point], or leaves the
     * active gallery. */
    fun galleryTap(point: ReflowPoint) {
        val plan = plan ?: return
        val layout = layout ?: return
        val hit = galleryHit(plan.blocks, layout.blockBoxes, point)
        if (hit != null) {
            val block = hit.first
            // Tapping the active gallery's block, or any place outside a gallery block, leaves the
            // gallery.
            if (block.id != galleryBlockId) {
                enterGallery(block, hit.second)
                return
            }
        }
        exitGallery()
    }

    private fun captureReadingAnchor() {
        val layout = layout ?: return
        pendingAnchor = readingAnchor(layout, scrollState.value, density, topInsetPt)
    }

    /** Scrolls to the reading place found by the last settled layout. */
    suspend fun restoreReadingPlace() {
        val target = pendingScrollPx ?: return
        // The target is cleared first, so each settled layout is restored at most once.
        pendingScrollPx = null
        scrollState.scrollBy((target - scrollState.value).toFloat())
    }

    private fun relayout(force: Boolean) {
        val module = module ?: return
        val contextId = contextId ?: return
        val width = contentWidthPt(viewWidthPt)
        // Widths of 50 pt or less are never laid out.
        if (width <= MIN_WIDTH_PT) return
        if (!force && width == laidOutWidthPt) return
        // laidOutWidthPt is set before the pass starts, so an older pass still in flight sees a
        // different width and drops its result at the staleness checks below.
        laidOutWidthPt = width
        // The body size and label indices are read once here, so the whole pass uses the values
        // from its launch even if the fields change meanwhile.
        val bodyPt = bodyPt
        val indexByLabel = storeIndexByLabel
        layoutJob?.cancel()
        layoutJob = scope.launch {
            val result = module.layout(bodyPt, width)
            if (result == null) {
                // A stale pass failing under a newer width is not reported.
                if (width == laidOutWidthPt) fail("could not be laid out")
                return@launch
            }
            // Pack the ops into renderer records and hand them over on the
            // layout context.
            val ok =
                withContext(layoutContext) {
                    val records = ReflowOpRecords.pack(result.ops, indexByLabel)
                    if (records.unresolvedGlyphs > 0) {
                        val of = records.glyphCount + records.unresolvedGlyphs
                        Log.error(
                            "reflow: $contextId: ${records.unresolvedGlyphs}" +
                                " of $of glyphs have no store for their label " +
                                "(${records.reflowStoreGlyphs} from reflow-only stores)",
                        )
                    }
                    ReflowArticleRenderer.updateReflowOps(
                        contextId,
                        records.glyphRecords,
                        records.glyphRecordsBytes,
                        records.rectRecords,
                        records.rectRecordsBytes,
                        width,
                    )
                }
            // This check comes after the hand-off because the article may have closed or a newer
            // width may have been requested while it ran; a stale result must not replace the
            // published layout.
            if (closed || width != laidOutWidthPt) return@launch
            if (!ok) {
                fail("could not hand its layout to the renderer")
                return@launch
            }
            // The gallery block may have moved or vanished with the relayout.
            exitGallery()
            layout = result
            figures = result.ops.filterIsInstance<ReflowDrawOp.Image>()
                .map { Figure(it.file, it.dest) }
            scene.configure(contextId, result, width, result.height, density)
            // Turn the captured reading place into a scroll target in the
            // new layout.
            val anchor = pendingAnchor
            // If the anchor's word is missing from the new layout, anchorScrollPx gives null and
            // no scroll is restored.
            pendingScrollPx =
                if (anchor != null) {
                    anchorScrollPx(anchor, result, density, topInsetPt)
                } else {
                    null
                }
            pendingAnchor = null
        }
    }

    /**
     * Starts the word-morph show from the page in [context]: the page's words
     * and figures fly into their places in this article's layout. Returns
     * false when there is no layout, store or page scale to morph from.
     */
    suspend fun beginMorphShow(
        context: EditionsReflowMorphPageContext,
        onStart: () -> Unit,
        onEnd: () -> Unit,
    ): Boolean {
        class Candidate(val word: ReflowSceneTile.Word, val source: ReflowRect, val targetY: Double)

        val layout = layout ?: return false
        val store = session.store ?: return false
        val ptToScreenPx = store.ptToScreenPx(context.pageLabel) ?: return false
        // This guard also keeps the scale and k in pictureFlights from dividing by zero.
        if (context.pageWidthScreenPx <= 0.0) return false
        val origins = withContext(ioContext) { store.morphWordOrigins(meta.id) }
        // Page points to root-space pixels.
        val scale = context.pageFrameInRoot.width * ptToScreenPx / context.pageWidthScreenPx
        val top = scrollState.value - density * topInsetPt
        val viewport = scrollState.viewportSize
        // Words may land down to 15% past the viewport's bottom edge.
        val bottom = 1.15 * viewport
        val candidates = ArrayList<Candidate>()
        for ((blockId, words) in layout.wordBoxes) {
            val blockOrigins = origins[blockId] ?: continue
            for ((index, box) in words) {
                val origin = blockOrigins.getOrNull(index)
                    ?.takeIf { it.page == context.pageLabel } ?: continue
                val targetY = density * box.y - top
                // Only words landing in or just above the visible band fly.
                if (targetY >= bottom) continue
                // A word whose bottom is more than 30 pt above the text top is skipped.
                if (box.height * density + targetY <= density * -30.0) continue
                val source = ReflowRect(
                    context.pageFrameInRoot.x + origin.rect.x * scale - sceneOriginInRoot.x,
                    context.pageFrameInRoot.y + origin.rect.y * scale - sceneOriginInRoot.y,
                    origin.rect.width * scale,
                    origin.rect.height * scale,
                )
                candidates.add(Candidate(ReflowSceneTile.Word(blockId, index), source, targetY))
            }
        }
        // Only the 260 words closest to the top fly, top first. The delay is 0 for the first word
        // and 0.132 for the 11th, then stays at 0.204 from the 16th on.
        val requests = candidates.sortedBy { it.targetY }.take(260).mapIndexed { i, candidate ->
            EditionsReflowSceneState.FlightRequest(
                candidate.word,
                candidate.source,
                min(i * 0.022, 0.34) * 0.6,
            )
        }
        // bottom is in pixels; it is compared with pixel positions inside pictureFlights.
        val flights = pictureFlights(context, store, layout, bottom, top)
        return scene.beginShow(
            requests,
            0.66,
            0.06,
            0.6,
            (density * 110.0).toFloat(),
            {
                // Picture flights are published only when the show starts and are cleared when it
                // ends.
                pictureFlights = flights
                onStart()
            },
            {
                pictureFlights = emptyList()
                onEnd()
            },
        )
    }

    /**
     * The article's figures flying in from their boxes on the page in
     * [context]: a figure split over several boxes flies as one share per box.
     */
    private fun pictureFlights(
        context: EditionsReflowMorphPageContext,
        store: EditionsReflowStore,
        result: ReflowLayoutResult,
        bandTopPt: Double,
        top: Double,
    ): List<PictureFlight> {
        val plan = plan ?: return emptyList()
        // Page screen pixels to the page's root-space frame.
        val k = context.pageFrameInRoot.width / context.pageWidthScreenPx
        return buildList {
            for (block in meta.blocks) {
                if (block.kind == "text" || block.kind == "card") continue
                val file = plan.blocks.firstOrNull { it.id == block.id }?.asset?.file ?: continue
                val image = figureImages[file] ?: continue
                val dest = figures.firstOrNull { it.file == file }?.dest ?: continue
                // Boxes are sorted by page order, so the figure's shares follow reading order.
                val boxes = block.boxes.filter { it.of == "figure" }.sortedBy { store.pageOrder(it.page) }
                val area = boxes.sumOf { it.rect.width }
                // A zero total width would divide by zero below.
                if (area <= 0) continue
                var acc = 0.0
                // acc grows for boxes on every page, so a share's span stays correct even when
                // only this page's boxes are shown. Widths 300 and 100 give shares 0–0.75 and
                // 0.75–1.
                for (box in boxes) {
                    val lo = acc / area
                    acc += box.rect.width
                    val hi = acc / area
                    if (box.page != context.pageLabel) continue
                    // A figure with a single box flies whole, with no share.
                    val sourceUV = if (boxes.size > 1) lo.toFloat()..hi.toFloat() else null
                    val destInLayout = ReflowRect(
                        dest.x + dest.width * lo, dest.y, dest.width * (hi - lo),
                        dest.height,
                    )
                    val topPx = destInLayout.y * density - top
                    val tile = ReflowRect(
                        context.pageFrameInRoot.x + box.rect.x * k - articleOriginInRoot.x,
                        context.pageFrameInRoot.y + box.rect.y * k - articleOriginInRoot.y,
                        box.rect.width * k, box.rect.height * k,
                    )
                    add(
                        PictureFlight(
                            file = file,
                            image = image,
                            share = sourceUV,
                            sourceInViewPx = tile,
                            targetPt = destInLayout,
                            lands = topPx < bandTopPt && topPx + destInLayout.height * density > -40.0 * density,
                            delaySeconds = 0.024,
                            flightSeconds = 0.66,
                        ),
                    )
                }
            }
        }
    }

    internal class Prepared(
        val plan: ReflowPlan,
        val planBytes: ByteArray,
        val module: ByteArray,
        val glue: String,
        val labels: List<String>,
        val pageStores: Array<ByteArray?>,
    )

    /**
     * Fetch the article's reflow artifacts and gather the page stores of the
     * labels its atlas places reference. Returns null when any artifact is
     * missing.
     */
    internal fun prepare(): Prepared? {
        val store = session.store ?: return null
        val plan = ReflowPlan.parse(store.articleData(meta) ?: return null) ?: return null
        val planBytes = store.planData(meta) ?: return null
        val bundle = store.layoutModule() ?: return null
        val labels =
            plan.atlasPlaces.keys
                .map { it.substringBefore('/', "") }
                .filter { it.isNotEmpty() && it != COMMON_LABEL }
                .toList()
                .distinct()
        return Prepared(
            plan,
            planBytes,
            bundle.first,
            bundle.second,
            labels,
            labels.map { store.pageStore(it) }.toTypedArray(),
        )
    }

    /**
     * Open the article: fetch + open the reflow artifacts off the main
     * thread, create the native rendering context, lay out at the current
     * width.
     */
    fun load(viewWidthPt: Double, bodyPt: Double) {
        // An article loads only once, and later calls do nothing.
        if (loadJob != null) return
        this.viewWidthPt = viewWidthPt
        // This runs the bodyPt setter, but no layout or module exists yet, so the setter neither
        // captures an anchor nor lays anything out.
        this.bodyPt = bodyPt
        loadJob =
            scope.launch {
                val prepared = withContext(ioContext) { prepare() }
                val opened = prepared?.let { session.openLayoutModule(it.module, it.glue) }
                if (prepared == null || opened == null || !opened.load(prepared.planBytes)) {
                    opened?.close()
                    fail("has no plan or layout module")
                    return@launch
                }
                // close() can run during the suspending calls above; the module opened for a
                // closed article is closed here because close() never saw it.
                if (closed) {
                    opened.close()
                    return@launch
                }
                module = opened
                val common = session.commonStoreId()
                // The random suffix makes the context id unique even when the same article is
                // opened twice.
                val id = "reflow-article/" + meta.id + "/" + UUID.randomUUID()
                // Without a common store, no context is requested and loading fails.
                // NonCancellable outside the switch to ioContext: a cancelled load still returns
                // here, so the closed check below disposes the context.
                val ok = common != null &&
                    withContext(NonCancellable) {
                        withContext(ioContext) {
                            ReflowArticleRenderer.prepareReflowContext(
                                id,
                                prepared.pageStores,
                                common,
                                prepared.plan.background,
                            )
                        }
                    }
                if (!ok) {
                    fail("has no native rendering context")
                    return@launch
                }
                if (closed) {
                    // close() may already have run while contextId was still null, so it could not
                    // dispose this context; it is disposed here instead, before contextId is ever
                    // published.
                    ReflowArticleRenderer.disposeReflowContext(id)
                    return@launch
                }
                contextId = id
                // Index i here matches pageStores[i] passed to the renderer context, so the packed
                // records can point at their page store by index.
                storeIndexByLabel = prepared.labels.withIndex().associate { (i, p) -> p to i }
                plan = prepared.plan
                relayout(force = true)
                loadFigures(prepared.plan)
            }
    }

    /**
     * Decode the plan's figure images, at most twice the pixel width of the
     * widest reading measure.
     */
    private fun loadFigures(plan: ReflowPlan) {
        val widestPt = EditionsReflowTextSize.INSTANCE.steps.last().toDouble() * MEASURE_EM
        // A 200 pt view with density 3 decodes for a 320 pt width: 320 × 3 × 2 = 1920 px, unless
        // widestPt is smaller.
        val maxPixel = (min(max(viewWidthPt, 320.0), widestPt) * density * 2.0).toInt()
        figuresJob =
            scope.launch {
                val assets =
                    withContext(ioContext + NonCancellable) {
                        ReflowRenderResources.decodeAssets(
                            plan,
                            { file: String -> session.store?.assetData(file) },
                            { file: String -> session.pageMdfStream(file) },
                            maxPixel,
                        )
                    }
                // These bitmaps were decoded after close() ran, so close() never recycled them;
                // recycle them here.
                if (closed) {
                    assets.values.forEach { it.recycle() }
                    return@launch
                }
                figureBitmaps = assets.values.toList()
                figureImages = assets.mapValues { (_, bitmap) -> bitmap.asImageBitmap() }
                val wanted = figures.map { it.file }.distinct()
                val missing = wanted.filter { it !in assets }
                if (missing.isNotEmpty()) {
                    Log.error(
                        "reflow: ${meta.id}: ${missing.size} of ${wanted.size}" +
                            " figures have no pixels: ${missing.joinToString()}",
                    )
                }
            }
    }

    override fun close() {
        closed = true
        loadJob?.cancel()
        layoutJob?.cancel()
        figuresJob?.cancel()
        // Bitmaps are recycled and the image map emptied together, so no painter keeps a recycled
        // bitmap.
        figureBitmaps.forEach { it.recycle() }
        figureBitmaps = emptyList()
        figureImages = emptyMap()
        module?.close()
        module = null
        scene.close()
        contextId?.let(ReflowArticleRenderer::disposeReflowContext)
        contextId = null
    }

    /** The place to hold across a size change. */
    sealed interface ReadingAnchor {
        /** The document's top. */
        data object Top : ReadingAnchor

        /** A word, by block and index, with its distance below the text top. */
        data class Word(val blockId: String, val index: Int, val screenYPt: Double) : ReadingAnchor
    }

    /**
     * One figure's flight from its box on the page to its place in the
     * article layout.
     */
    class PictureFlight(
        val file: String,
        val image: ImageBitmap,
        val share: ClosedFloatingPointRange<Float>?,
        val sourceInViewPx: ReflowRect,
        val targetPt: ReflowRect,
        val lands: Boolean,
        val delaySeconds: Double,
        val flightSeconds: Double,
    ) { val fallSeconds: Double get() = flightSeconds * 0.6363636363636362 }

    companion object {
        /** Scroll offsets up to this close to the start anchor at the top. */
        private const val AT_TOP_PT = 2.0

        private const val COMMON_LABEL = "common"

        /** The measure cap, in ems of the body size. */
        const val MEASURE_EM = 32.0

        /** Minimum laid-out width. */
        private const val MIN_WIDTH_PT = 50.0

        /**
         * The gallery block whose laid-out frame contains [point], paired
         * with its box.
         */
        fun galleryHit(
            blocks: List<ReflowBlock>,
            boxes: List<ReflowBlockBox>,
            point: ReflowPoint,
        ): Pair<ReflowBlock, ReflowBlockBox>? {
            for (block in blocks) {
                if (block.treatment.galleryScrim == null) continue
                val box = boxes.firstOrNull { it.id == block.id } ?: continue
                val frame = box.frame
                // Frames are half-open, and the first gallery block in plan order wins.
                if (point.x >= frame.x && point.x < frame.x + frame.width &&
                    point.y >= frame.y && point.y < frame.y + frame.height
                ) {
                    return Pair(block, box)
                }
            }
            return null
        }

        /**
         * The word nearest below the text top that is not fully scrolled out
         * above it, or the top when the view is at the start of the document.
         */
        fun readingAnchor(
            layout: ReflowLayoutResult,
            scrollY: Int,
            density: Double,
            textTopPt: Double,
        ): ReadingAnchor {
            val scrollPt = scrollY / density
            // Within 2 pt of the start, the anchor is the top itself, so the document's start is
            // held exactly.
            if (scrollPt <= AT_TOP_PT) {
                return ReadingAnchor.Top
            }
            val textTopScrollPt = scrollPt - textTopPt
            var candidate: ReadingAnchor.Word? = null
            for ((blockId, words) in layout.wordBoxes) {
                for ((index, box) in words) {
                    // At 600 px scroll, density 2 and a 20 pt inset, the text top is at 280 pt; a
                    // word at y 275 with height 10 is kept with screenYPt -5.
                    if (box.y + box.height <= textTopScrollPt) continue // fully scrolled out
                    if (candidate == null || (box.y - textTopScrollPt) < candidate.screenYPt) {
                        candidate =
                            ReadingAnchor.Word(blockId, index, (box.y - textTopScrollPt))
                    }
                }
            }
            return candidate ?: ReadingAnchor.Top
        }

        /**
         * The scroll offset in pixels that puts the anchor's word back at the
         * same distance below the text top; null when the word is not in the
         * layout.
         */
        fun anchorScrollPx(
            anchor: ReadingAnchor,
            layout: ReflowLayoutResult,
            density: Double,
            textTopPt: Double,
        ): Int? =
            when (anchor) {
                is ReadingAnchor.Top -> 0
                is ReadingAnchor.Word ->
                    layout.wordBoxes[anchor.blockId]
                        ?.get(anchor.index)
                        ?.let { box ->
                            val targetPt = box.y - anchor.screenYPt + textTopPt
                            // This reverses readingAnchor: that word, now at y 400, gives 400 + 5
                            // + 20 = 425 pt, which is 850 px at density 2. The result is clamped
                            // at 0.
                            max(0, (targetPt * density).roundToInt())
                        }
            }
    }
}
