package fi.selbenix.editions.reader.reflow

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ColorMatrix
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import java.util.HashSet
import kotlin.math.abs
import kotlin.math.round
import kotlin.math.roundToInt

private const val SUBPIXEL_EPSILON = 0.001f

/**
 * Canvas for the reflow scene. Keeps the scene's viewport in sync with the scroll offset and the measured height, drives the show and
 * gallery animations frame by frame while they run, and draws the scene on every frame.
 */
@Composable
public fun EditionsReflowSceneCanvas(
    state: EditionsReflowSceneState,
    scrollPx: () -> Float,
    background: Color,
    modifier: Modifier = Modifier,
) {
    val height = remember { mutableIntStateOf(0) }
    val currentScrollPx = rememberUpdatedState(scrollPx)

    // Pushes the scroll offset and the measured height into the scene as they change.
    LaunchedEffect(state) {
        snapshotFlow { Pair(currentScrollPx.value(), height.intValue) }
            .collect { viewport -> state.setViewport(viewport.first.toDouble(), viewport.second.toDouble()) }
    }

    // Advances the show once per frame while it lasts.
    val showing = state.isShowing
    LaunchedEffect(state, showing) {
        while (showing && state.show != null) {
            withFrameNanos { frameTime: Long -> state.showFrame(frameTime) }
        }
    }

    // Advances the gallery animation once per frame while it lasts.
    val galleryAnimating = state.isGalleryAnimating
    LaunchedEffect(state, galleryAnimating) {
        while (galleryAnimating && state.isGalleryAnimating) {
            withFrameNanos { frameTime: Long -> state.galleryFrame(frameTime) }
        }
    }

    Canvas(modifier.onSizeChanged { size: IntSize -> height.intValue = size.height }) {
        drawScene(this, state, currentScrollPx.value(), background)
    }
}

/**
 * Draws the scene scrolled by [scrollPx]: the show while one is running, otherwise the baked tiles over [background] followed by the
 * gallery overlay.
 */
public fun drawScene(vh: DrawScope, state: EditionsReflowSceneState, scrollPx: Float, background: Color) {
    // Read so that every draw request invalidates this draw.
    state.drawRequestCount

    val show = state.show
    if (show != null) {
        drawShow(vh, state, show, scrollPx)
        return
    }

    vh.drawRect(background)

    // Filter only when the scroll offset falls between whole pixels.
    val filterQuality = if (abs(round(scrollPx) - scrollPx) > SUBPIXEL_EPSILON) FilterQuality.Low else FilterQuality.None
    // Kept as a set, so a page shared by several tiles reaches didDraw once.
    val drawn = HashSet<Int>()
    val dy = -scrollPx
    vh.drawContext.transform.translate(0f, dy)
    // The finally undoes the translation even if a draw throws, so later drawing such as the
    // gallery is not shifted.
    try {
        // The visible range is in scene coordinates, from scrollPx to scrollPx plus the viewport
        // height.
        for (index in state.visibleTileIndices(scrollPx, vh.size.height + scrollPx)) {
            val tile = state.tiles[index]
            // Tiles not yet baked, or baked without a slot, are skipped and leave the background
            // showing.
            val baked = tile.bakeState as? ReflowSceneTile.BakeState.Baked ?: continue
            val slot = baked.slot ?: continue
            val rectPx = tile.rectPx
            // Source and destination share one size, so tiles are copied 1:1 from the page image.
            val size = IntSize(rectPx.width.toInt(), rectPx.height.toInt())
            vh.drawImage(
                state.pageImage(slot.page),
                IntOffset(slot.origin.x.toInt(), slot.origin.y.toInt()),
                size,
                IntOffset(rectPx.x.toInt(), rectPx.y.toInt()),
                size,
                filterQuality = filterQuality,
            )
            drawn.add(slot.page)
        }
    } finally {
        vh.drawContext.transform.translate(-0f, -dy)
    }

    state.didDraw(drawn)

    // Drawn last so the scrim and the pieces cover the tiles.
    drawGallery(vh, state, scrollPx)
}

/** The gallery overlay: a scrim faded in with the eased progress, then the gallery pieces cut from their tiles. */
private fun drawGallery(
    vh: DrawScope,
    state: EditionsReflowSceneState,
    scrollPx: Float,
) {
    val gallery = state.gallery
    // Progress at or below zero draws nothing, not even the scrim.
    if (gallery == null || gallery.progress <= 0f) return

    val t = EditionsReflowSceneState.easeInOut(gallery.progress.toDouble()).toFloat()
    vh.drawRect(gallery.scrim.copy(alpha = t))

    // When inverting, t is carried by the ink filter's alpha, so the draw is passed 1f instead of
    // t.
    val ink: ColorFilter? = if (gallery.invert) whiteInkFilter(t) else null

    val dy = -scrollPx
    vh.drawContext.transform.translate(0f, dy)
    try {
        for (piece in gallery.pieces) {
            val tile = state.tiles[piece.tile]
            val baked = tile.bakeState as? ReflowSceneTile.BakeState.Baked ?: continue
            val slot = baked.slot ?: continue
            val subPx = piece.subPx
            val size = IntSize(subPx.width.toInt(), subPx.height.toInt())

            // The source offset is the slot origin plus the piece's offset within its tile.
            // Example: slot x 100, tile x 40, piece x 60 gives sx = 120.
            val sx = (slot.origin.x + subPx.x - tile.rectPx.x).toInt()
            val sy = (slot.origin.y + subPx.y - tile.rectPx.y).toInt()

            // The destination is the piece's own scene position, so it lands over the tile it was
            // cut from.
            vh.drawImage(
                state.pageImage(slot.page),
                IntOffset(sx, sy),
                size,
                IntOffset(subPx.x.toInt(), subPx.y.toInt()),
                size,
                alpha = if (gallery.invert) 1f else t,
                colorFilter = ink,
                filterQuality = FilterQuality.None,
            )
        }
    } finally {
        vh.drawContext.transform.translate(-0f, -dy)
    }
}

/**
 * The show: the visible tiles that are not flying, masked in a layer by a gradient running from the show's frontier over its feather,
 * then every flying tile drawn between its source rect and its place in the scene by the flight's progress.
 */
private fun drawShow(
    vh: DrawScope,
    state: EditionsReflowSceneState,
    show: EditionsReflowSceneState.Show,
    scrollPx: Float,
) {
    val frontierPx = show.frontierPx(vh.size.height)
    val drawn = HashSet<Int>()

    val canvas = vh.drawContext.canvas
    // The layer reaches one viewport beyond each edge. For a 1080 × 1920 viewport it starts at
    // (−1080, −1920) with size 3240 × 5760. The gradient below covers the same bounds.
    val layerOrigin = Offset(-vh.size.width, -vh.size.height)
    val layerSize = Size(vh.size.width * 3f, vh.size.height * 3f)
    canvas.saveLayer(Rect(layerOrigin, layerSize), Paint())

    val dy = -scrollPx
    vh.drawContext.transform.translate(0f, dy)
    try {
        for (index in state.visibleTileIndices(scrollPx, vh.size.height + scrollPx)) {
            // Flying tiles are left out here and drawn after the mask at their blended rects.
            if (index in show.flying) continue
            val tile = state.tiles[index]
            val baked = tile.bakeState as? ReflowSceneTile.BakeState.Baked ?: continue
            val slot = baked.slot ?: continue
            val rectPx = tile.rectPx
            val size = IntSize(rectPx.width.toInt(), rectPx.height.toInt())
            vh.drawImage(
                state.pageImage(slot.page),
                IntOffset(slot.origin.x.toInt(), slot.origin.y.toInt()),
                size,
                IntOffset(rectPx.x.toInt(), rectPx.y.toInt()),
                size,
                filterQuality = FilterQuality.Low,
            )
            drawn.add(slot.page)
        }
    } finally {
        vh.drawContext.transform.translate(-0f, -dy)
    }

    // The gradient is drawn after the scroll translation is undone, so frontierPx and featherPx
    // are in viewport coordinates.
    val colors = listOf(Color.Black, Color.Transparent)
    val gradient = Brush.linearGradient(
        colors,
        Offset(0f, frontierPx),
        Offset(0f, show.featherPx + frontierPx),
    )
    // Blend mode DstIn: keep the layer only where the gradient is opaque.
    vh.drawRect(
        gradient,
        Offset(-vh.size.width, -vh.size.height),
        Size(vh.size.width * 3f, vh.size.height * 3f),
        blendMode = BlendMode.DstIn,
    )
    vh.drawContext.canvas.restore()

    for (flight in show.flights) {
        val tile = state.tiles[flight.tile]
        val baked = tile.bakeState as? ReflowSceneTile.BakeState.Baked ?: continue
        val slot = baked.slot ?: continue
        val p = show.progress(flight).toDouble()
        val rectPx = tile.rectPx
        val sourcePx = flight.sourcePx
        // Linear blend from the source rect at p = 0 to the scene rect at p = 1. Only y subtracts
        // scrollPx, because flights are drawn without the scroll translation. Example: source y
        // 500, rect y 1200, scroll 300, p 0.5 gives (900 − 500) × 0.5 + 500 = 700.
        val x = (rectPx.x - sourcePx.x) * p + sourcePx.x
        val y = (rectPx.y - scrollPx - sourcePx.y) * p + sourcePx.y
        val w = (rectPx.width - sourcePx.width) * p + sourcePx.width
        val h = (rectPx.height - sourcePx.height) * p + sourcePx.height
        // The source is always the whole baked tile. Destination width and height are held at 1 or
        // more, so a flight never gets a zero size.
        vh.drawImage(
            state.pageImage(slot.page),
            IntOffset(slot.origin.x.toInt(), slot.origin.y.toInt()),
            IntSize(rectPx.width.toInt(), rectPx.height.toInt()),
            IntOffset(x.roundToInt(), y.roundToInt()),
            IntSize(w.roundToInt().coerceAtLeast(1), h.roundToInt().coerceAtLeast(1)),
            filterQuality = FilterQuality.Low,
        )
        drawn.add(slot.page)
    }

    // Reports the pages of both the masked tiles and the flights, once per draw.
    state.didDraw(drawn)
}

/** Paints white with an alpha of the inverted luminance, scaled by [t]. */
private fun whiteInkFilter(t: Float): ColorFilter {
    // Each row builds R, G, B or A from the source R, G, B, A plus an offset, so the colour is
    // always white and alpha is t × 255 minus t × the weighted luminance. With t = 1 a black pixel
    // gets alpha 255 and a white one 0, since 0.299 + 0.587 + 0.114 = 1; with t = 0.5 black gets
    // 127.5.
    val m = floatArrayOf(
        0f, 0f, 0f, 0f, 255f,
        0f, 0f, 0f, 0f, 255f,
        0f, 0f, 0f, 0f, 255f,
        -0.299f * t, -0.587f * t, -0.114f * t, 0f, t * 255f,
    )
    return ColorFilter.colorMatrix(ColorMatrix(m))
}
