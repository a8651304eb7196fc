/*
 * Keeps a page's three drawable layers (a thumbnail bitmap, a base tiled image and a set of zoom
 * tiles) in Compose state, and requests them from the image provider as the page's layout changes.
 * The caller passes position, draw size, scale and viewport to update. update works out the render
 * sizes and the visible tiles of an 8x8 grid, ignores calls whose request signature is unchanged,
 * and starts thumbnail, base and debounced zoom requests as coroutines in the given scope.
 * Rendering runs on CoroutineContexts.cpuPool, and a result is stored only if the size or revision
 * it was started for is still current. dispose cancels all of this and clears the layers.
 */
package fi.selbenix.editions.reader.editions.compose

import android.graphics.Rect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.IntSize
import fi.selbenix.common.CoroutineContexts
import fi.selbenix.editions.reader.editions.Page
import fi.selbenix.editions.reader.editions.rendering.EditionsReaderImageProvider
import fi.selbenix.editions.reader.editions.rendering.PageBitmap
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Page state handling consumes the page's position and size information and turns
 * them into drawable layers
 */
class PageItemImageState(
    val page: Page,
    internal val imageProvider: EditionsReaderImageProvider,
    private val densityDpi: Int,
    private val scope: CoroutineScope
) {
    // layers are composed on a composable:
    // 1) thumbnailLayer is always rendered as a bitmap (EditionsReaderImageProvider.requestThumbnail)
    // 2) baseLayer is rendered as a tiled image (EditionsReaderImageProvider.requestTiledImage)
    // 3) zoomLayer tiled image set (EditionsReaderImageProvider.requestTiles)
    var thumbnailLayer by mutableStateOf<PageBitmap.Image?>(null)
        private set
    var baseLayer by mutableStateOf<PageBitmap.TiledImage?>(null)
        private set
    var zoomLayer by mutableStateOf<PageBitmap.TiledImage?>(null)
        private set

    /**
     * Plain fields rather than Compose state, so changing them alone does not trigger
     * recomposition.
     */
    var position: Offset = Offset.Zero
        private set
    var drawSize: IntSize = IntSize.Zero
        private set

    val paintContext = PageItemImagePaintContext()

    fun update(
        position: Offset,
        drawSize: IntSize,
        scale: Float,
        zoomable: Boolean,
        viewSize: IntSize,
        screenRect: androidx.compose.ui.geometry.Rect
    ) {
        this.position = position
        this.drawSize = drawSize

        // Position and size are stored before this check, so a zero-size layout is still recorded
        // but requests nothing.
        if (drawSize == IntSize.Zero) return

        val baseRenderSize = calculateBaseRenderSize(scale, drawSize)
        val zoomRenderSize = calculateRenderSize(scale, drawSize)
        // Zoom tiles are only worth rendering when they would be sharper than the base layer.
        // Example: if both sizes come out 1000x1294, there is no zoom layer.
        val needsZoomLayer = zoomable && scale > 1.0f && zoomRenderSize != baseRenderSize
        val priorityTiles = if (needsZoomLayer) {
            calculateTiles(position, drawSize, scale, zoomRenderSize, viewSize, screenRect, 0)
        } else {
            emptySet()
        }
        val allTiles = if (needsZoomLayer) {
            calculateTiles(position, drawSize, scale, zoomRenderSize, viewSize, screenRect, prefetchRingTiles)
        } else {
            emptySet()
        }
        // Scale enters the signature only as zoomed or not zoomed, so zoom steps that leave sizes
        // and tiles unchanged cause no new requests.
        val requestSignature = PageItemRequestSignature(
            zoomable,
            if (scale > 1.0f) 1 else 0,
            drawSize,
            baseRenderSize,
            zoomRenderSize,
            allTiles
        )
        if (requestSignature == lastSignature) return

        lastSignature = requestSignature
        // Every accepted update bumps the revision, so zoom results started under an older
        // revision are discarded in requestZoomLayer.
        requestRevision += 1
        val revision = requestRevision

        // The thumbnail is requested whether or not the page is zoomable.
        requestThumbnail()

        if (!zoomable) {
            clearZoomLayer()
            return
        }

        requestBaseLayer(baseRenderSize)
        // An empty priority set means no tile overlaps the viewport, so any previous zoom layer is
        // dropped instead of kept.
        if (!needsZoomLayer || priorityTiles.isEmpty()) {
            clearZoomLayer()
            return
        }
        scheduleZoomLayerRequest(revision, priorityTiles, allTiles, zoomRenderSize)
    }

    /**
     * Resetting lastSignature lets the next update request everything again. Bumping the revision
     * makes in-flight zoom jobs drop their results.
     */
    fun dispose() {
        lastSignature = null
        requestRevision += 1
        // A base job still running would no longer match this size, so it would not store its
        // image.
        baseRenderSize = IntSize.Zero
        thumbnailJob?.cancel()
        baseLayerJob?.cancel()
        clearZoomLayer()
        imageProvider.disposeTileRenderingContext(page)
        thumbnailLayer = null
        baseLayer = null
    }

    /**
     * At scale 1 or below, the draw size is returned unchanged. When zoomed in, the result depends
     * only on the page and the density, not on how far the user has zoomed.
     */
    fun calculateRenderSize(scale: Float, size: IntSize): IntSize {
        if (scale <= 1f)
            return size

        // scale the original page size (given at originalDpi) to the screen density
        return if (page.originalSize != IntSize.Zero) {
            val targetDpi = densityDpi
            // Example: an original width of 612 at 440 dpi gives 612 * 440 / 72 = 3740. The float
            // result is truncated toward zero.
            val renderWidth = (page.originalSize.width * targetDpi / originalDpi).toInt()
            val renderHeight = (page.originalSize.height * targetDpi / originalDpi).toInt()
            IntSize(renderWidth, renderHeight)
        } else {
            page.size
        }
    }

    /**
     * Returns the grid tiles, in render coordinates, that overlap the viewport widened by ring
     * tiles on each side. Tiles come in row-major order from the top left.
     */
    fun calculateTiles(
        position: Offset,
        drawSize: IntSize,
        scale: Float,
        renderSize: IntSize,
        viewSize: IntSize,
        screenRect: androidx.compose.ui.geometry.Rect,
        ring: Int = 0
    ): Set<Rect> {
        val viewPortRect = calculateVisibleRectInPageCoordinates(position, drawSize, viewSize, screenRect)
        if (scale <= 1f || renderSize == IntSize.Zero || viewPortRect.isEmpty)
            return emptySet()

        val renderWidth = renderSize.width
        val renderHeight = renderSize.height
        // Maps the viewport from draw-size space to render space. Example: a left edge of 250 in a
        // 1000-wide draw and a 3740-wide render becomes 935.
        val visibleRectInRenderCoordinates = Rect(
            (viewPortRect.left * renderWidth / drawSize.width.toFloat()).roundToInt(),
            (viewPortRect.top * renderHeight / drawSize.height.toFloat()).roundToInt(),
            (viewPortRect.right * renderWidth / drawSize.width.toFloat()).roundToInt(),
            (viewPortRect.bottom * renderHeight / drawSize.height.toFloat()).roundToInt()
        )

        // the page is split into an 8x8 grid of tiles
        val tileWidth = renderWidth / 8
        val tileHeight = renderHeight / 8
        // Each ring widens the band by one tile, or by at least one pixel when tiles are under a
        // pixel wide. The band is clamped to the render bounds.
        val visibleRectWithGuardBand = Rect(
            (visibleRectInRenderCoordinates.left - maxOf(1, tileWidth) * ring).coerceAtLeast(0),
            (visibleRectInRenderCoordinates.top - maxOf(1, tileHeight) * ring).coerceAtLeast(0),
            (visibleRectInRenderCoordinates.right + maxOf(1, tileWidth) * ring).coerceAtMost(renderWidth),
            (visibleRectInRenderCoordinates.bottom + maxOf(1, tileHeight) * ring).coerceAtMost(renderHeight)
        )

        val tiles = linkedSetOf<Rect>()
        for (yIndex in 0 until 8) {
            for (xIndex in 0 until 8) {
                // Edges computed as index * size / 8 make tiles abut with no gaps and end exactly
                // at the render edge. Example: for width 3740, tile 1 spans 467 to 935.
                val rect = Rect(
                    xIndex * renderWidth / 8,
                    yIndex * renderHeight / 8,
                    (xIndex + 1) * renderWidth / 8,
                    (yIndex + 1) * renderHeight / 8
                )
                // When a dimension is under 8 pixels, some tiles have zero size and are skipped.
                if (rect.isEmpty)
                    continue
                // The overlap is non-empty only if it has positive width and height, so a tile
                // that only touches the band edge does not count.
                val isVisible = !(
                    Rect(maxOf(rect.left, visibleRectWithGuardBand.left), maxOf(rect.top, visibleRectWithGuardBand.top), minOf(rect.right, visibleRectWithGuardBand.right), minOf(rect.bottom, visibleRectWithGuardBand.bottom)).isEmpty
                    )
                if (isVisible) {
                    tiles.add(rect)
                }
            }
        }
        return tiles
    }

    private fun calculateBaseRenderSize(scale: Float, size: IntSize): IntSize {
        // While zoomed in, the size already in use is kept, so the base layer is not re-rendered
        // on each zoom step. At scale 1 or below, the draw size is used.
        if (scale > 1f && baseRenderSize != IntSize.Zero) {
            return baseRenderSize
        }

        // when not zoomed in, the base layer is rendered at the draw size
        return size
    }

    private fun clearZoomLayer() {
        zoomLayerDebounceJob?.cancel()
        zoomLayerDebounceJob = null
        zoomLayerJob?.cancel()
        zoomLayerJob = null
        zoomLayer = null
        currentSetOfTiles = emptySet()
        // Evicts the cached image at the old zoom size once, then resets the size so a second
        // clear does not evict again.
        if (zoomRenderSize != IntSize.Zero) {
            imageProvider.evictTiledImage(
                page,
                fi.selbenix.common.IntSize(zoomRenderSize.width, zoomRenderSize.height)
            )
            zoomRenderSize = IntSize.Zero
        }
    }

    private fun requestBaseLayer(baseRenderSize: IntSize) {
        if (baseRenderSize == IntSize.Zero) return
        // A request for the same size already running is left alone. A running request for a
        // different size is cancelled.
        if (this.baseRenderSize == baseRenderSize && baseLayerJob?.isActive == true) return
        if (this.baseRenderSize != baseRenderSize) {
            baseLayerJob?.cancel()
        }
        // An existing base image of the right size is reused; only the size is recorded.
        if (
            baseLayer?.tiledBitmap?.width == baseRenderSize.width &&
            baseLayer?.tiledBitmap?.height == baseRenderSize.height
        ) {
            this.baseRenderSize = baseRenderSize
            return
        }

        this.baseRenderSize = baseRenderSize
        baseLayerJob = scope.launch {
            val image = withContext(CoroutineContexts.cpuPool) {
                imageProvider.requestTiledImage(
                    page,
                    fi.selbenix.common.IntSize(baseRenderSize.width, baseRenderSize.height)
                )
            }
            // A result is dropped if a later call has changed the base size, or dispose has reset
            // it, in the meantime.
            if (this@PageItemImageState.baseRenderSize == baseRenderSize) {
                baseLayer = image
            }
        }
    }

    private fun requestThumbnail() {
        // The thumbnail is fetched once. If the provider returns null, the layer stays null and a
        // later update tries again.
        if (thumbnailLayer != null || thumbnailJob?.isActive == true) return
        thumbnailJob = scope.launch {
            val bitmap = withContext(CoroutineContexts.cpuPool) {
                imageProvider.requestThumbnail(page)
            }
            if (bitmap != null && thumbnailLayer == null) {
                thumbnailLayer = PageBitmap.Image(bitmap)
            }
        }
    }

    /**
     * Loads the zoom layer in two phases: the visible tiles first, for a quick picture, then the
     * larger prefetch set if it differs.
     */
    private fun requestZoomLayer(
        revision: Long,
        priorityTiles: Set<Rect>,
        allTiles: Set<Rect>,
        zoomRenderSize: IntSize
    ) {
        if (allTiles.isEmpty()) {
            clearZoomLayer()
            return
        }
        // Skips the request if the same size and tile set are already shown or still loading.
        if (
            this.zoomRenderSize == zoomRenderSize &&
            currentSetOfTiles == allTiles &&
            (zoomLayer != null || zoomLayerJob?.isActive == true)
        ) {
            return
        }

        zoomLayerJob?.cancel()
        this.zoomRenderSize = zoomRenderSize
        zoomLayerJob = scope.launch {
            val priorityImage = withContext(CoroutineContexts.cpuPool) {
                imageProvider.requestTiles(
                    page,
                    priorityTiles.toList(),
                    fi.selbenix.common.IntSize(zoomRenderSize.width, zoomRenderSize.height)
                )
            }
            // A newer update or dispose since scheduling makes this result stale. A null result
            // leaves the previous zoom layer shown.
            if (revision != requestRevision) return@launch
            priorityImage?.let {
                zoomLayer = it
                currentSetOfTiles = priorityTiles
            }

            // When the prefetch ring adds no tiles, the first phase already covered everything.
            if (allTiles == priorityTiles) return@launch
            val fullImage = withContext(CoroutineContexts.cpuPool) {
                imageProvider.requestTiles(
                    page,
                    allTiles.toList(),
                    fi.selbenix.common.IntSize(zoomRenderSize.width, zoomRenderSize.height)
                )
            }
            if (revision == requestRevision) {
                fullImage?.let {
                    zoomLayer = it
                    currentSetOfTiles = allTiles
                }
            }
        }
    }

    /**
     * Debounces zoom requests: each call cancels the pending one, so only the last call in a 60 ms
     * burst of gestures renders.
     */
    private fun scheduleZoomLayerRequest(
        revision: Long,
        priorityTiles: Set<Rect>,
        allTiles: Set<Rect>,
        zoomRenderSize: IntSize
    ) {
        zoomLayerDebounceJob?.cancel()
        zoomLayerDebounceJob = scope.launch {
            delay(zoomLayerDebounceMs)
            // Rechecks the revision after the delay, in case an update or dispose superseded this
            // request.
            if (revision != requestRevision) return@launch
            requestZoomLayer(
                revision = revision,
                priorityTiles = priorityTiles,
                allTiles = allTiles,
                zoomRenderSize = zoomRenderSize
            )
        }
    }

    /**
     * Tracks which tile set the current zoomLayer holds, so requestZoomLayer can skip repeat
     * requests.
     */
    internal var currentSetOfTiles = emptySet<Rect>()
    private val originalDpi = 72f
    private val zoomLayerDebounceMs = 60L
    private var baseRenderSize = IntSize.Zero
    private var zoomRenderSize = IntSize.Zero
    /**
     * Ring width passed to calculateTiles for allTiles. At 0, allTiles equals priorityTiles, so
     * the second zoom phase returns early.
     */
    private var prefetchRingTiles = 0
    private var thumbnailJob: Job? = null
    private var baseLayerJob: Job? = null
    private var zoomLayerJob: Job? = null
    private var zoomLayerDebounceJob: Job? = null
    private var lastSignature: PageItemRequestSignature? = null
    internal var requestRevision = 0L
}
