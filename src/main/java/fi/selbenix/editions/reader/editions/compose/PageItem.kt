/*
 * Draws one edition page as stacked bitmap layers and, when the page is shown alone at zoom 1 or
 * more, adds puzzle, link, text-selection and article-outline overlays that share one tap handler.
 * PageItem keeps a PageItemImageState whose position, size, scale and zoomability are refreshed
 * from layout callbacks and zoom changes, and each refresh bumps a counter that the Canvas reads
 * so it redraws. drawPage clips the item to the window and fills that area from the zoom layer,
 * then the base layer, then the thumbnail layer, with each layer painting only what is still
 * uncovered. Whatever no layer covers is filled grey; rectangle subtraction and item-to-bitmap
 * coordinate mapping support this loop.
 */
package fi.selbenix.editions.reader.editions.compose

import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.key
import fi.selbenix.editions.reader.reflow.EditionsReflowPageInteraction
import fi.selbenix.editions.reader.reflow.EditionsReflowPageInteractionKt
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.LocalResources
import androidx.compose.ui.unit.IntSize
import fi.selbenix.editions.reader.editions.EditionsLink
import fi.selbenix.editions.reader.editions.Page
import fi.selbenix.editions.reader.editions.rendering.EditionsReaderImageProvider
import fi.selbenix.editions.reader.editions.rendering.PageBitmap
import kotlinx.coroutines.CoroutineScope
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Composes one page and keeps its image state in step with layout and zoom. Every path that
 * changes the state's geometry (size change, global position change, zoom or mode change) calls
 * update with the same zoom, zoomable flag, window size and insets, then increments drawState so
 * the canvas draws again.
 */
@Suppress("CyclomaticComplexMethod", "LongMethod")
@Composable
fun PageItem(
    modifier: Modifier = Modifier,
    provider: EditionsReaderImageProvider,
    page: Page,
    zoom: Float,
    windowSize: IntSize,
    onPuzzle: () -> Unit,
    onLink: (EditionsLink) -> Unit,
    transition: LayoutTransition,
) {
    val resources = LocalResources.current
    val densityDpi = resources.displayMetrics.densityDpi
    val scope = rememberCoroutineScope()
    // The state object is recreated when the page id, provider, screen density or scope changes,
    // so the dispose effect below must follow the same instance.
    val state = rememberPageItemImageState(page = page, provider = provider, densityDpi = densityDpi, scope = scope)

    // Change counter only: its value carries no meaning beyond forcing the draw lambda to re-run
    // after an update.
    val drawState = remember { mutableIntStateOf(0) }

    val density = LocalDensity.current
    val layoutDirection = LocalLayoutDirection.current
    // The Rect holds the four safe-drawing inset sizes in pixels (left, top, right, bottom), not a
    // rectangle's corners; calculateVisibleRectInPageCoordinates adds them to the window size.
    val insets = with(density) {
        val safeDrawing = WindowInsets.safeDrawing
        Rect(
            left = safeDrawing.getLeft(density, layoutDirection).toFloat(),
            top = safeDrawing.getTop(density).toFloat(),
            right = safeDrawing.getRight(density, layoutDirection).toFloat(),
            bottom = safeDrawing.getBottom(density).toFloat(),
        )
    }

    val isSinglePageItem = transition.state == LayoutTransition.State.Pages
    val isZoomedOut = zoom < 1f
    // Full-resolution layers and all overlays are used only in the single-page state at zoom 1 or
    // more; for example zoom 0.8, or any other transition state, gives thumbnails only.
    val onlyThumbnails = !isSinglePageItem || isZoomedOut

    // Re-applies zoom and zoomability when either changes, but only after a layout callback has
    // given the state a non-zero draw size, because update needs a real size to work from.
    LaunchedEffect(key1 = zoom, key2 = onlyThumbnails) {
        if (state.value.drawSize != IntSize.Zero) {
            state.value.update(
                position = state.value.position,
                drawSize = state.value.drawSize,
                scale = zoom,
                zoomable = !onlyThumbnails,
                viewSize = windowSize,
                screenRect = insets,
            )
            drawState.intValue += 1
        }
    }

    // Disposes the old state when the page id changes, when a new state instance replaces it, or
    // when the item leaves composition.
    DisposableEffect(key1 = page.id, key2 = state.value) {
        onDispose {
            state.value.dispose()
        }
    }

    Box(
        modifier = modifier
            .fillMaxSize()
            .onSizeChanged {
                // A size change keeps the last known position and updates only the draw size.
                state.value.update(
                    position = state.value.position,
                    drawSize = it,
                    scale = zoom,
                    zoomable = !onlyThumbnails,
                    viewSize = windowSize,
                    screenRect = insets,
                )
                drawState.intValue += 1
            }
            .onGloballyPositioned {
                // The item's top-left in root coordinates is what the visible-rect calculation
                // compares against the window.
                state.value.update(
                    position = it.localToRoot(Offset.Zero),
                    drawSize = it.size,
                    scale = zoom,
                    zoomable = !onlyThumbnails,
                    viewSize = windowSize,
                    screenRect = insets,
                )
                drawState.intValue += 1
            },
        contentAlignment = Alignment.TopStart,
    ) {
        Canvas(
            modifier = Modifier
                .fillMaxSize()
                .clipToBounds(),
        ) {
            // Reading drawState here makes the canvas redraw after each state update
            drawPage(
                state = state.value,
                transformVersion = drawState.intValue,
                windowRectInRoot = windowSize,
                insetsPxInRoot = insets,
                thumbnailsOnly = onlyThumbnails,
            )
        }

        // Overlays and tap handling exist only when full-resolution layers are in use, so
        // thumbnail and zoomed-out views take no taps here.
        if (!onlyThumbnails) {
            val puzzleState = rememberPuzzleManager(page = page, onChange = onPuzzle)

            if (puzzleState != null) {
                CrosswordsOverlay(
                    containerSize = windowSize,
                    manager = puzzleState,
                )
            }

            val linksState = rememberLinksOverlayState(page = page, onLinkClick = onLink)

            LinksOverlay(
                state = linksState,
            )

            // A long press selects the page's text (from its text store) under it; a tap ends the selection.
            val text = rememberPageTextModel(page)
            // Keyed by page id and saved across recreation, so a selection stays with its page and
            // starts empty on another page.
            val selection = rememberSaveable(page.id, saver = TextSelectionState.Saver) { TextSelectionState() }
            text?.let { PageTextSelectionLayer(page, it, selection) }

            // In reader mode the page outlines its articles (in the manifest's page pixels), and a tap on one opens it reflowed.
            val reflow = LocalReflowSession.current
            // Interaction object is rebuilt only when the reflow session or page changes; it stays
            // null when there is no reflow session.
            val articles = reflow?.let { remember(it, page.id) { EditionsReflowPageInteraction(it, page.id) } }
            // Width of the page in the reflow store's screen units, or 0 when there is no session
            // or no label for the page; it scales tap positions for article hits.
            val screenWidth = reflow?.store?.run { label(page.id)?.let(::pageScreenSize)?.width } ?: 0f
            // Outlines appear only while the session is selecting articles; the key restarts them
            // whenever the session's outline version changes.
            if (articles != null && reflow.isSelectingArticles) key(reflow.outlinesVersion) {
                EditionsReflowPageInteractionKt.EditionsReflowPageOutlines(articles, 0, screenWidth.toInt(), Modifier, currentComposer, 0, 8)
            }

            TapDetection(onLongPress = { offset ->
                text?.let { selection.selectWord(page, it, offset * (page.size.width / state.value.drawSize.width.toFloat())) }
            }) { offset ->
                val toScreen = screenWidth / state.value.drawSize.width
                // An opened article consumes the tap, so selection, puzzle and links are left
                // untouched.
                if (articles?.openArticle(offset.x * toScreen.toDouble(), offset.y * toScreen.toDouble(), density.density.toDouble(), null) == true) return@TapDetection
                // Any other tap ends the selection and is then offered to both the puzzle and the
                // links overlays.
                selection.clear()
                puzzleState?.handleTap(offset.packed())
                linksState.handleTap(offset.packed())
            }
        }
    }
}

/**
 * Paints the visible part of the page into the canvas in item-local pixels. rectToDraw is the list
 * of still-uncovered rectangles; each layer draws into it and its covered rectangles are
 * subtracted, so higher-resolution layers win and lower ones only fill gaps. In thumbnail mode the
 * zoom and base layers are skipped.
 */
fun DrawScope.drawPage(
    state: PageItemImageState,
    transformVersion: Int,
    windowRectInRoot: IntSize,
    insetsPxInRoot: Rect,
    thumbnailsOnly: Boolean = false,
    debugTileBounds: Boolean = false,
) {
    val canvas = drawContext.canvas.nativeCanvas
    // The paint is shared by every draw below, so each draw sets style and colour itself rather
    // than relying on what the previous draw left.
    val paint = state.paintContext.paint

    // Calculate visible rect once using everything we have
    val visibleRect = calculateVisibleRectInPageCoordinates(
        itemRectInRoot = state.position,
        itemSize = state.drawSize,
        windowRectInRoot = windowRectInRoot,
        insetsPxInRoot = insetsPxInRoot,
    )

    // An item wholly outside the window yields an empty rect and nothing is drawn.
    if (!visibleRect.isEmpty) {
        // Rounded outward, so the first target fully contains the fractional visible rect.
        var rectToDraw: List<android.graphics.Rect> = listOf(toAndroidCoverageRect(visibleRect))
        val tilesVisible: MutableList<Pair<String, Int>> = mutableListOf()

        var anyLayerDrawn = false

        if (!thumbnailsOnly) {
            if (rectToDraw.isNotEmpty()) {
                state.zoomLayer?.let { highZoomLayer ->
                    val layerDrawResult = drawLayer(
                        canvas = canvas,
                        paint = paint,
                        layer = highZoomLayer,
                        itemSize = state.drawSize,
                        rectToDraw = rectToDraw,
                        debugTileBounds = debugTileBounds,
                        debugBoundsColor = DEBUG_ZOOM_TILE_COLOR,
                    )

                    val layerCoveredRect = layerDrawResult.coveredRects
                    if (layerCoveredRect.isNotEmpty()) {
                        rectToDraw = subtractCoveredRects(
                            targetRects = rectToDraw,
                            coveredRects = layerCoveredRect,
                        )
                        anyLayerDrawn = true
                    }
                    tilesVisible += Pair("zoom", layerDrawResult.visibleTiles)
                }
            }

            if (rectToDraw.isNotEmpty()) {
                state.baseLayer?.let { layer ->
                    val layerResult = drawLayer(
                        canvas = canvas,
                        paint = paint,
                        layer = layer,
                        itemSize = state.drawSize,
                        rectToDraw = rectToDraw,
                        debugTileBounds = debugTileBounds,
                        debugBoundsColor = DEBUG_BASE_TILE_COLOR,
                    )

                    val baseLayerCoveredRects = layerResult.coveredRects
                    if (baseLayerCoveredRects.isNotEmpty()) {
                        rectToDraw = subtractCoveredRects(
                            targetRects = rectToDraw,
                            coveredRects = baseLayerCoveredRects,
                        )
                        anyLayerDrawn = true
                    }
                    tilesVisible += Pair("base", layerResult.visibleTiles)
                }
            }
        }

        if (rectToDraw.isNotEmpty()) {
            state.thumbnailLayer?.let { layer ->
                val layerResult = drawLayer(
                    canvas = canvas,
                    paint = paint,
                    layer = layer,
                    itemSize = state.drawSize,
                    rectToDraw = rectToDraw,
                    debugTileBounds = debugTileBounds,
                )

                val coveredRects = layerResult.coveredRects
                if (coveredRects.isNotEmpty()) {
                    rectToDraw = subtractCoveredRects(
                        targetRects = rectToDraw,
                        coveredRects = coveredRects,
                    )
                    anyLayerDrawn = true
                }
                // Image layers report zero tiles, so the count of covered rectangles is recorded
                // for the thumbnail instead.
                tilesVisible += Pair("thumb", coveredRects.size)
            }
        }

        // draw grey overlay for missing areas
        if (rectToDraw.isNotEmpty()) {
            paint.color = 0xFF444444.toInt()
            paint.style = Paint.Style.FILL

            rectToDraw.forEach { rect ->
                canvas.drawRect(rect, paint)
            }
        } else if (!anyLayerDrawn) {
            paint.color = 0xFF444444.toInt()
            paint.style = Paint.Style.FILL

            canvas.drawRect(
                visibleRect.left,
                visibleRect.top,
                visibleRect.right,
                visibleRect.bottom,
                paint,
            )
        }

        if (debugTileBounds) {
            paint.style = Paint.Style.FILL
            paint.color = 0xFFFFFFFF.toInt()
            paint.textSize = 34f
            // Lines stack downward from the visible top: with text size 34, entry 0 sits at top +
            // 54 and entry 1 at top + 88.
            tilesVisible.forEachIndexed { index, pair ->
                val debugNote = "${pair.first} tiles: ${pair.second}"
                canvas.drawText(
                    debugNote,
                    visibleRect.left + 20f,
                    paint.textSize * (index + 1) + (20f + visibleRect.top),
                    paint,
                )
            }

            paint.apply {
                strokeWidth = 4f
                style = Paint.Style.STROKE
                color = 0xFF00FFFF.toInt()
            }

            // Outlines the visible rect inset by 20 px on each side to show what was judged
            // visible.
            canvas.drawRect(
                visibleRect.left + 20f,
                visibleRect.top + 20f,
                visibleRect.right - 20f,
                visibleRect.bottom - 20f,
                paint,
            )
        }
    }
}

/**
 * Wrapping the state in MutableState lets the caller read it through value while remember
 * recreates it when any key changes.
 */
@Composable
fun rememberPageItemImageState(
    page: Page,
    provider: EditionsReaderImageProvider,
    densityDpi: Int,
    scope: CoroutineScope,
): MutableState<PageItemImageState> = remember(page.id, provider, densityDpi, scope) {
    mutableStateOf(
        PageItemImageState(
            page = page,
            imageProvider = provider,
            densityDpi = densityDpi,
            scope = scope,
        ),
    )
}

/**
 * Removes every covered rectangle from every target in turn. Empty covered rects are skipped, and
 * once nothing remains the result is an empty list, which tells drawPage that all lower layers and
 * the grey fill can be skipped.
 */
private fun subtractCoveredRects(
    targetRects: List<android.graphics.Rect>,
    coveredRects: List<android.graphics.Rect>,
): List<android.graphics.Rect> = coveredRects.fold(targetRects) { remaining, covered ->
    if (covered.isEmpty) {
        return@fold remaining
    }

    buildList {
        remaining.forEach { rect ->
            addAll(subtractRect(rect, covered))
        }
    }.ifEmpty {
        return@fold emptyList()
    }
}

/**
 * Splits original minus toRemove into at most four non-overlapping pieces: full-width bands above
 * and below the overlap, plus left and right pieces limited to the overlap's height. Example:
 * original (0,0,100,100) minus (20,30,60,70) gives (0,0,100,30), (0,70,100,100), (0,30,20,70) and
 * (60,30,100,70).
 */
private fun subtractRect(
    original: android.graphics.Rect,
    toRemove: android.graphics.Rect,
): List<android.graphics.Rect> {
    if (original.isEmpty || toRemove.isEmpty) {
        return listOf(original)
    }

    val intersection = android.graphics.Rect(
        maxOf(original.left, toRemove.left),
        maxOf(original.top, toRemove.top),
        minOf(original.right, toRemove.right),
        minOf(original.bottom, toRemove.bottom),
    )

    // No overlap leaves the original whole.
    if (intersection.isEmpty) {
        return listOf(original)
    }

    val remaining = mutableListOf<android.graphics.Rect>()

    if (original.top < intersection.top) {
        remaining += android.graphics.Rect(
            original.left,
            original.top,
            original.right,
            intersection.top,
        )
    }

    if (intersection.bottom < original.bottom) {
        remaining += android.graphics.Rect(
            original.left,
            intersection.bottom,
            original.right,
            original.bottom,
        )
    }

    if (original.left < intersection.left) {
        remaining += android.graphics.Rect(
            original.left,
            intersection.top,
            intersection.left,
            intersection.bottom,
        )
    }

    if (intersection.right < original.right) {
        remaining += android.graphics.Rect(
            intersection.right,
            intersection.top,
            original.right,
            intersection.bottom,
        )
    }

    // Zero-area pieces appear when the overlap touches an edge and are dropped.
    return remaining.filter { !it.isEmpty }
}

/**
 * Draws one layer into the given item-space rectangles and returns the item-space areas it painted
 * plus the number of tiles touched.
 */
private fun drawLayer(
    canvas: android.graphics.Canvas,
    paint: Paint,
    layer: PageBitmap,
    itemSize: IntSize,
    rectToDraw: List<android.graphics.Rect>,
    debugTileBounds: Boolean,
    debugBoundsColor: Int = DEBUG_BASE_TILE_COLOR,
): LayerDrawResult {
    // A single image always covers every non-empty requested rectangle, so after it the remaining
    // list is empty.
    return when (layer) {
        is PageBitmap.Image -> {
            val paintCoverRect = mutableListOf<android.graphics.Rect>()

            rectToDraw.forEach { subRect ->
                if (!subRect.isEmpty) {
                    val visibleCoverRect = RectF(subRect)

                    val itemWidth = itemSize.width.toFloat()
                    val itemHeight = itemSize.height.toFloat()

                    // Maps item pixels to bitmap pixels proportionally: with item width 1000 and
                    // bitmap width 500, an item left of 200 becomes source left 100.
                    val sourceRect = android.graphics.Rect(
                        (subRect.left * layer.bitmap.width / itemWidth).roundToInt(),
                        (subRect.top * layer.bitmap.height / itemHeight).roundToInt(),
                        (subRect.right * layer.bitmap.width / itemWidth).roundToInt(),
                        (subRect.bottom * layer.bitmap.height / itemHeight).roundToInt(),
                    )

                    paint.style = Paint.Style.FILL
                    canvas.drawBitmap(
                        layer.bitmap,
                        sourceRect,
                        visibleCoverRect,
                        paint,
                    )

                    if (debugTileBounds) {
                        paint.strokeWidth = 2f
                        paint.style = Paint.Style.STROKE
                        // Single images always outline in the thumbnail debug colour, whatever
                        // colour the caller passes.
                        paint.color = DEBUG_THUMBNAIL_TILE_COLOR
                        canvas.drawRect(visibleCoverRect, paint)
                    }

                    paintCoverRect.add(android.graphics.Rect(subRect))
                }
            }

            LayerDrawResult(
                visibleTiles = 0,
                coveredRects = paintCoverRect,
            )
        }

        is PageBitmap.TiledImage -> {
            val tiles = layer.tiledBitmap.tiles
            val originalBitmapWidth = layer.tiledBitmap.width
            val originalBitmapHeight = layer.tiledBitmap.height

            val paintCoverRect = mutableListOf<android.graphics.Rect>()
            var visibleTiles = 0

            rectToDraw.forEach { subRect ->
                if (!subRect.isEmpty) {
                    val itemWidth = itemSize.width
                    val itemHeight = itemSize.height

                    // The requested area in the coordinates of the full tiled bitmap, using the
                    // same proportional mapping as the single image.
                    val visibleCoverRect = android.graphics.Rect(
                        (subRect.left * originalBitmapWidth / itemWidth.toFloat()).roundToInt(),
                        (subRect.top * originalBitmapHeight / itemHeight.toFloat()).roundToInt(),
                        (subRect.right * originalBitmapWidth / itemWidth.toFloat()).roundToInt(),
                        (subRect.bottom * originalBitmapHeight / itemHeight.toFloat()).roundToInt(),
                    )

                    // Every tile is tested, and only those intersecting the requested area are
                    // drawn.
                    tiles.forEach { tile ->
                        val tileBitmapRect = tile.rect

                        val overlap = android.graphics.Rect(
                            maxOf(tileBitmapRect.left, visibleCoverRect.left),
                            maxOf(tileBitmapRect.top, visibleCoverRect.top),
                            minOf(tileBitmapRect.right, visibleCoverRect.right),
                            minOf(tileBitmapRect.bottom, visibleCoverRect.bottom),
                        )

                        if (overlap.isEmpty) return@forEach

                        visibleTiles += 1

                        // Overlap mapped back to item pixels with integer division, which rounds
                        // down; a one-pixel sliver lost this way stays in rectToDraw and is filled
                        // by a lower layer or the grey fill.
                        val inCanvasScaledOverlap = android.graphics.Rect(
                            (overlap.left * itemWidth) / originalBitmapWidth,
                            (overlap.top * itemHeight) / originalBitmapHeight,
                            (overlap.right * itemWidth) / originalBitmapWidth,
                            (overlap.bottom * itemHeight) / originalBitmapHeight,
                        )
                        if (inCanvasScaledOverlap.isEmpty) return@forEach

                        // The source rect is relative to the tile's own bitmap, so the tile's
                        // origin in the full bitmap is subtracted.
                        val sourceRect = android.graphics.Rect(
                            overlap.left - tileBitmapRect.left,
                            overlap.top - tileBitmapRect.top,
                            overlap.right - tileBitmapRect.left,
                            overlap.bottom - tileBitmapRect.top,
                        )

                        paint.style = Paint.Style.FILL
                        canvas.drawBitmap(
                            tile.bitmap,
                            sourceRect,
                            inCanvasScaledOverlap,
                            paint,
                        )

                        if (debugTileBounds) {
                            // debug-rect for overlap area
                            paint.strokeWidth = 2f
                            paint.style = Paint.Style.STROKE
                            paint.color = debugBoundsColor
                            canvas.drawRect(inCanvasScaledOverlap, paint)
                        }

                        // Only painted areas count as covered, so parts with no tile stay for the
                        // next layer.
                        paintCoverRect.add(android.graphics.Rect(inCanvasScaledOverlap))
                    }
                }
            }

            LayerDrawResult(
                visibleTiles = visibleTiles,
                coveredRects = paintCoverRect,
            )
        }
    }
}

/**
 * Clamps the item's root-space rectangle to the window and returns it in item-local coordinates.
 * The window extends from 0 to its size plus both insets on each axis. Example: item at y = -300
 * with height 2000, window height 1800 and no insets gives top 0 and bottom 1700, which become 300
 * and 2000 after translation. An item entirely outside gives right below left, which counts as an
 * empty rect.
 */
internal fun calculateVisibleRectInPageCoordinates(
    itemRectInRoot: Offset,
    itemSize: IntSize,
    windowRectInRoot: IntSize,
    insetsPxInRoot: Rect,
): Rect {
    val windowRight = windowRectInRoot.width + insetsPxInRoot.left + insetsPxInRoot.right
    val windowBottom = windowRectInRoot.height + insetsPxInRoot.top + insetsPxInRoot.bottom

    return Rect(
        left = max(itemRectInRoot.x, 0f),
        top = max(itemRectInRoot.y, 0f),
        right = min(itemRectInRoot.x + itemSize.width, windowRight),
        bottom = min(itemRectInRoot.y + itemSize.height, windowBottom),
    ).translate(-itemRectInRoot.x, -itemRectInRoot.y)
}

/**
 * Tile outline colours used only when debugTileBounds is on; tiled thumbnail layers fall back to
 * the base colour because drawPage passes no colour for them.
 */
private const val DEBUG_ZOOM_TILE_COLOR = Color.GREEN

private const val DEBUG_THUMBNAIL_TILE_COLOR = Color.YELLOW

private const val DEBUG_BASE_TILE_COLOR = Color.RED

/**
 * floor on the left and top edges and ceil on the right and bottom round outward, so fractional
 * edges are not lost: 10.4 to 99.2 becomes 10 to 100.
 */
private fun toAndroidCoverageRect(rect: Rect): android.graphics.Rect = android.graphics.Rect(
    floor(rect.left).toInt(),
    floor(rect.top).toInt(),
    ceil(rect.right).toInt(),
    ceil(rect.bottom).toInt(),
)
