/*
 * Draws a reflowed article in Compose: a scene canvas fixed behind a vertically scrolling column,
 * figure bitmaps placed from layout rectangles given in points, canvas-drawn picture flights and a
 * gradient under the top chrome. One state object is shared by all of it: the composable writes
 * the top inset and measured root origins into it, launches effects that load, follow the view
 * width, restore the reading place and close the gallery once scrolling starts, and reads scroll,
 * gallery and flight data back from it. Plan points become content pixels by adding columnLeftPt
 * and topPt and multiplying by density. While a scene shows, figures are masked against its
 * frontier, and any figure being flown is hidden so that drawPictureFlights can paint it instead.
 */
package fi.selbenix.editions.reader.reflow

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculateCentroid
import androidx.compose.foundation.gestures.calculateCentroidSize
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.max
import androidx.compose.ui.zIndex
import kotlin.math.roundToInt
import kotlinx.coroutines.launch

/**
 * Space left below the bottom safe-drawing inset at the end of the scrolled content.
 */
private val BOTTOM_PAD = 12.dp
/**
 * Gap kept under the top chrome; topPt always includes it once.
 */
private val CHROME_PAD = 26.dp

/**
 * fadeStops produces FADE_STOPS + 1 colour stops, and the fade's height is fadeTop times
 * FADE_EXTENT.
 */
private const val FADE_STOPS = 10
private const val FADE_EXTENT = 1.2f

private const val PAPER_RGB = 0xFFFFFF

/** Duration of the figure and scrim fades when the gallery opens or closes. */
private const val GALLERY_FADE_MILLIS = 300

/** How far (in points) a non-landing picture falls while it fades out. */
private const val PICTURE_DROP_PT = 120.0

/** The article surface: the scene canvas under the column, the scrollable column of figures on
 *  top of it, the picture flights and a fade under the top chrome. */
@Composable
public fun EditionsReflowArticle(
    state: EditionsReflowArticleState,
    modifier: Modifier = Modifier,
    topInsetPt: Dp = 0.dp,
) {
    val context = LocalContext.current
    val density = LocalDensity.current.density
    val insets = WindowInsets.safeDrawing.asPaddingValues()

    // Plan space starts under the system bars, with at least the chrome pad above it.
    val topPt = max(insets.calculateTopPadding(), topInsetPt - CHROME_PAD) + CHROME_PAD
    val bottomPt = insets.calculateBottomPadding() + BOTTOM_PAD
    // Copied into state after each composition. For example, a 24 dp status bar with topInsetPt 0
    // gives max(24, −26) + 26 = 50 dp, and topInsetPt 60 gives max(24, 34) + 26 = 60 dp.
    SideEffect { state.topInsetPt = topPt.value.toDouble() }

    val cssBackground = state.plan?.background ?: PAPER_RGB
    val paper = Color(cssBackground or 0xff000000.toInt())
    // Decides between a full paper background and the frontier canvas, whether figures get the
    // printedIn mask, and whether the top fade is drawn.
    val sceneActive = state.scene.isShowing

    BoxWithConstraints(
        (if (sceneActive) modifier else modifier.background(paper))
            .onGloballyPositioned {
                val origin = it.positionInRoot()
                // positionInRoot is in pixels, so both origins are stored in pixels.
                state.articleOriginInRoot = ReflowPoint(origin.x.toDouble(), origin.y.toDouble())
            },
    ) {
        // While the scene shows, the paper fades in below the scene's frontier.
        if (sceneActive) {
            // Declared first, so it sits behind the scene canvas and the column.
            Canvas(Modifier.fillMaxSize()) {
                val show = state.scene.show ?: return@Canvas
                val frontierPx = show.frontierPx(size.height)
                // Paints opaque paper down to frontierPx and transparency from frontierPx +
                // featherPx on, using the gradient's default clamped ends.
                drawRect(
                    Brush.verticalGradient(
                        listOf(paper, Color.Transparent),
                        startY = frontierPx,
                        endY = show.featherPx + frontierPx,
                    ),
                )
            }
        }

        val viewWidthPt = maxWidth.value.toDouble()
        // Keyed only on state, so loading runs once, using the width and body text size known at
        // first composition.
        LaunchedEffect(state) { state.load(viewWidthPt, EditionsReflowTextSize.INSTANCE.bodyPt(context)) }
        LaunchedEffect(state, viewWidthPt) { state.setViewWidth(viewWidthPt) }
        val layout = state.layout
        // Keyed on the layout object, so the reading place is restored after every new layout is
        // published.
        LaunchedEffect(state, layout) { state.restoreReadingPlace() }
        LaunchedEffect(state) {
            // Any scroll that begins closes the gallery.
            snapshotFlow { state.scrollState.isScrollInProgress }.collect { scrolling ->
                if (scrolling) state.exitGallery()
            }
        }

        val contentWidthPt = state.contentWidthPt(viewWidthPt).toFloat()
        // The column is centred and its left edge snapped to whole pixels.
        val columnLeftPt = ((maxWidth.value - contentWidthPt) / 2f * density).toInt() / density
        val topPx = topPt.value * density
        // The canvas lies outside the scrolling box, so it gets a lambda that reads the scroll
        // position minus topPx at draw time rather than a value captured now.
        EditionsReflowSceneCanvas(
            state.scene,
            { state.scrollState.value - topPx },
            paper,
            Modifier
                .align(Alignment.TopStart)
                .offset(columnLeftPt.dp, 0.dp)
                .width(contentWidthPt.dp)
                .fillMaxHeight()
                .onGloballyPositioned {
                    val origin = it.positionInRoot()
                    state.sceneOriginInRoot = ReflowPoint(origin.x.toDouble(), origin.y.toDouble())
                },
        )

        // Before a layout exists, the content is only the top and bottom pads tall.
        Box(Modifier.fillMaxSize().verticalScroll(state.scrollState)) {
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(((layout?.height ?: 0.0).toFloat() + topPt.value + bottomPt.value).dp)
                    .pointerInput(state) {
                        // Tap positions are content pixels. Dividing by density and subtracting
                        // the column and top origins turns them into plan points: 105 px at
                        // density 2.5 with columnLeftPt 20 gives 22 pt.
                        detectTapGestures { tap ->
                            state.galleryTap(
                                ReflowPoint(
                                    (tap.x / density - columnLeftPt).toDouble(),
                                    (tap.y / density - topPt.value).toDouble(),
                                ),
                            )
                        }
                    },
            ) {
                val galleryOn = state.galleryBlockId != null
                val galleryFile = state.galleryFile
                for (figure in state.figures) {
                    // Figures whose bitmap is not loaded yet are skipped entirely, with no
                    // placeholder.
                    val image = state.figureImages[figure.file] ?: continue
                    // Keying by figure keeps each figure's fade and zoom state attached to that
                    // figure when the list changes.
                    key(figure) {
                        // While the gallery is open only its own figure stays visible.
                        val onGallery = galleryFile != null && figure.file == galleryFile
                        // Other figures fade to 0 while a gallery is open and back to 1 when it
                        // closes.
                        val presence by animateFloatAsState(
                            if (galleryOn && !onGallery) 0f else 1f,
                            tween(GALLERY_FADE_MILLIS),
                            label = "figurePresence",
                        )
                        val zoom = if (onGallery) {
                            // The zoom ceiling is at least 1.5, or the bitmap's pixel width over
                            // its on-screen pixel width: a 2000 px image shown 300 pt wide at
                            // density 2 allows 3.33.
                            Modifier.galleryZoom(
                                maxOf(1.5f, image.width / (figure.dest.width.toFloat() * density)),
                            )
                        } else {
                            Modifier
                        }
                        // The zIndex lets the gallery figure draw over its neighbours while
                        // zoomed. Alpha applies before the zoom, flight hiding and frontier mask.
                        Image(
                            image,
                            null,
                            Modifier
                                .offset(
                                    (columnLeftPt + figure.dest.x.toFloat()).dp,
                                    (figure.dest.y.toFloat() + topPt.value).dp,
                                )
                                .size(figure.dest.width.toFloat().dp, figure.dest.height.toFloat().dp)
                                .zIndex(if (onGallery) 1f else 0f)
                                .graphicsLayer { alpha = presence }
                                .then(zoom)
                                .hiddenWhileFlying(state, figure.file)
                                .then(
                                    if (sceneActive) {
                                        // The figure's top in scroll-content pixels, which
                                        // printedIn uses to convert the frontier into local
                                        // coordinates.
                                        Modifier.printedIn(state, figure.dest.y.toFloat() * density + topPx)
                                    } else {
                                        Modifier
                                    },
                                ),
                            contentScale = ContentScale.FillBounds,
                        )
                    }
                }

                // The canvas matches the scroll content box, so flights are drawn in content
                // pixels, and it is only composed while flights exist.
                if (state.pictureFlights.isNotEmpty()) {
                    val columnLeftPx = columnLeftPt * density
                    Canvas(Modifier.matchParentSize()) {
                        drawPictureFlights(state, columnLeftPx, topPx, density)
                    }
                }
            }
        }

        // Uses the raw topInsetPt without CHROME_PAD.
        val fadeTop = max(insets.calculateTopPadding(), topInsetPt)
        // Fades to the gallery scrim colour when there is one, otherwise back to paper.
        val fadeColor by animateColorAsState(
            state.galleryScrim ?: paper,
            tween(GALLERY_FADE_MILLIS),
            label = "fadeColor",
        )
        if (!sceneActive) {
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(fadeTop * FADE_EXTENT)
                    .background(Brush.verticalGradient(*fadeStops(fadeColor))),
            )
        }
    }
}

/** Draws every live [EditionsReflowArticleState.PictureFlight] in pixels: landing flights spring
 *  from their source towards their column target, the others fall and fade out. */
private fun DrawScope.drawPictureFlights(
    state: EditionsReflowArticleState,
    columnLeftPx: Float,
    topPx: Float,
    density: Float,
) {
    // Without a show there is no clock, so nothing is drawn.
    val show = state.scene.show ?: return
    val elapsed = show.elapsedSeconds
    // Flight sources are in viewport pixels; adding the scroll places them in this canvas's
    // content pixels.
    val scroll = state.scrollState.value
    for (flight in state.pictureFlights) {
        val image = flight.image
        // A null share means the flight carries the whole width.
        val share = flight.share ?: (0f..1f)
        // Only the horizontal share of the picture that this flight carries.
        val srcOffset = IntOffset((image.width * share.start).toInt(), 0)
        // A share of 0.25..0.75 on an 800 px bitmap gives offset 200 and width 400; the width
        // never drops below 1 px.
        val srcSize = IntSize(
            ((share.endInclusive - share.start) * image.width).toInt().coerceAtLeast(1),
            image.height,
        )
        val source = flight.sourceInViewPx
        val sourceY = source.y + scroll
        if (flight.lands) {
            // Stops drawing at delay + flight time, the same moment hiddenWhileFlying shows the
            // figure again.
            if (elapsed >= flight.delaySeconds + flight.flightSeconds) continue
            // The raw fraction is negative until the delay has passed; springProgress shapes it.
            val progress = EditionsReflowSceneState.springProgress(
                (elapsed - flight.delaySeconds) / flight.flightSeconds,
            )
            val target = flight.targetPt
            // Source and target are blended per axis by progress, with the target turned from
            // points into content pixels first.
            val x = source.x + (target.x * density + columnLeftPx - source.x) * progress
            val y = sourceY + (target.y * density + topPx - sourceY) * progress
            val width = source.width + (target.width * density - source.width) * progress
            val height = source.height + (target.height * density - source.height) * progress
            drawImage(
                image,
                srcOffset,
                srcSize,
                IntOffset(x.roundToInt(), y.roundToInt()),
                IntSize(width.roundToInt().coerceAtLeast(1), height.roundToInt().coerceAtLeast(1)),
                filterQuality = FilterQuality.Low,
            )
        } else {
            // The drop grows with the square of the fall fraction: at 0.5 and density 2 it is 60
            // px at alpha 0.5. Before the delay ends the picture stays at its source.
            val fall = ((elapsed - flight.delaySeconds) / flight.fallSeconds).coerceIn(0.0, 1.0)
            if (fall >= 1.0) continue
            drawImage(
                image,
                srcOffset,
                srcSize,
                IntOffset(source.x.roundToInt(), (density * PICTURE_DROP_PT * fall * fall + sourceY).roundToInt()),
                IntSize(
                    source.width.roundToInt().coerceAtLeast(1),
                    source.height.roundToInt().coerceAtLeast(1),
                ),
                alpha = (1.0 - fall).toFloat(),
                filterQuality = FilterQuality.Low,
            )
        }
    }
}

/** The gradient under the top chrome, sampled `FADE_STOPS + 1` times with a quartic falloff. */
private fun fadeStops(color: Color): Array<Pair<Float, Color>> =
    Array(FADE_STOPS + 1) { i ->
        val t = i / FADE_STOPS.toFloat()
        // Alpha stays near 1 and drops late: t = 0.5 gives 0.9375, t = 0.9 gives 0.3439 and t = 1
        // gives 0.
        t to color.copy(alpha = 1f - t * t * t * t)
    }

/** Pinch-to-zoom around the gesture's centroid; springs back to 1 when the fingers lift. */
@Composable
private fun Modifier.galleryZoom(maxZoom: Float): Modifier {
    // Remembered per figure through the surrounding key, so zoom and anchor survive recomposition.
    val zoom = remember { Animatable(1f) }
    var anchor by remember { mutableStateOf(Offset.Zero) }
    val scope = rememberCoroutineScope()
    return graphicsLayer {
        val z = zoom.value
        scaleX = z
        scaleY = z
        val shrink = 1f - z
        // Scaling happens about the centre, and translating by (1 − z) keeps the anchor fixed.
        // With width 300, anchor x 50 and z 2, the translation is +100, so x 50 maps to 150 − 200
        // + 100 = 50.
        translationX = (anchor.x - size.width / 2f) * shrink
        translationY = (anchor.y - size.height / 2f) * shrink
    }.pointerInput(maxZoom) {
        awaitEachGesture {
            // The gesture starts even if another handler has already consumed the first down.
            awaitFirstDown(requireUnconsumed = false)
            do {
                val event = awaitPointerEvent()
                // Single-finger events are left alone, so they still reach scrolling and tap
                // detection.
                if (event.changes.size > 1) {
                    anchor = event.calculateCentroid(useCurrent = true)
                    val current = zoom.value
                    val now = event.calculateCentroidSize(useCurrent = true)
                    val before = event.calculateCentroidSize(useCurrent = false)
                    // The change in finger spread multiplies the current zoom, and a zero spread
                    // counts as no change. A spread from 100 to 150 at zoom 1.2 gives 1.8, clamped
                    // to maxZoom.
                    val target = ((if (now != 0f && before != 0f) now / before else 1f) * current)
                        .coerceIn(1f, maxZoom)
                    // snapTo suspends, so it is launched to keep the pointer loop free.
                    scope.launch { zoom.snapTo(target) }
                    // Consuming the changes keeps the pinch from also scrolling the column.
                    event.changes.forEach { it.consume() }
                }
            } while (event.changes.any { it.pressed })
            // When every finger has lifted, the zoom springs back to 1.
            scope.launch { zoom.animateTo(1f, spring(dampingRatio = 0.85f)) }
        }
    }
}

/** Hides the parts of a figure that are currently in flight: nothing while a flight carries the
 *  whole picture, otherwise only the horizontal strips that no flight's share covers. */
private fun Modifier.hiddenWhileFlying(state: EditionsReflowArticleState, file: String): Modifier =
    drawWithContent {
        val show = state.scene.show
        val flights = state.pictureFlights.filter { it.file == file }
        val airborne = if (show == null) {
            emptyList()
        } else {
            // Falling flights count as airborne for as long as they are listed, and landing
            // flights only until delay + flight time.
            flights.filter { !it.lands || show.elapsedSeconds < it.flightSeconds + it.delaySeconds }
        }
        if (airborne.isEmpty()) {
            drawContent()
            return@drawWithContent
        }
        // Any whole-picture flight hides the entire figure.
        if (airborne.any { it.share == null }) return@drawWithContent
        // Sweeps the shares left to right, drawing each uncovered gap. The 1..1 sentinel closes
        // the last gap, and maxOf handles overlapping shares: 0.2..0.5 and 0.4..0.7 leave 0..0.2
        // and 0.7..1 visible.
        val shares = airborne.mapNotNull { it.share }.sortedBy { it.start }
        var covered = 0f
        for (share in shares + listOf(1f..1f)) {
            if (share.start > covered) {
                clipRect(size.width * covered, 0f, size.width * share.start, size.height) {
                    this@drawWithContent.drawContent()
                }
            }
            covered = maxOf(covered, share.endInclusive)
        }
    }

/** Masks a figure so it appears only above the scene's frontier, in step with the printed page. */
private fun Modifier.printedIn(state: EditionsReflowArticleState, topPx: Float): Modifier =
    graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen }
        .drawWithContent {
            drawContent()
            val show = state.scene.show ?: return@drawWithContent
            val scroll = state.scrollState.value.toFloat()
            // Converts the frontier from viewport pixels to figure-local pixels: a frontier of 800
            // with scroll 1200 and a figure top of 1500 gives 500.
            val frontierPx = show.frontierPx(state.scrollState.viewportSize.toFloat()) + scroll - topPx
            // DstIn keeps the figure where the gradient is opaque black and removes it where it is
            // transparent, with the feather band blending between the two.
            drawRect(
                Brush.verticalGradient(
                    listOf(Color.Black, Color.Transparent),
                    startY = frontierPx,
                    endY = show.featherPx + frontierPx,
                ),
                blendMode = BlendMode.DstIn,
            )
        }
