package fi.selbenix.editions.reader.reflow

import android.graphics.ColorMatrixColorFilter
import androidx.compose.runtime.j
import androidx.compose.runtime.l
import java.util.HashSet
import kotlin.coroutines.coroutineContext
import kotlin.math.abs
import unnamed.an1
import unnamed.ar6
import unnamed.awb
import unnamed.bo8
import unnamed.bz1
import unnamed.cqc
import unnamed.dl2
import unnamed.gz1
import unnamed.hq
import unnamed.i97
import unnamed.kld
import unnamed.le7
import unnamed.lpb
import unnamed.nv3
import unnamed.ny1
import unnamed.o82
import unnamed.o87
import unnamed.q82
import unnamed.qm1
import unnamed.qq9
import unnamed.r87
import unnamed.rr4
import unnamed.si5
import unnamed.tu4
import unnamed.vf7
import unnamed.vh3
import unnamed.vp9
import unnamed.w86
import unnamed.wob
import unnamed.wy1
import unnamed.xm1

private const val SUBPIXEL_EPSILON = 0.001f

/**
 * Canvas for the reflow scene. Keeps the scene's viewport in sync with the scroll offset and the measured height, drives the show and
 * gallery animations frame by frame while they run, and draws the scene on every frame.
 */
public fun EditionsReflowSceneCanvas_cf5BqRc(
    state: EditionsReflowSceneState,
    scrollPx: rr4,
    background: Long,
    modifier: r87?,
    composer: q82,
    changed: Int,
    default: Int,
) {
    var dirty = changed
    val tu = composer as tu4
    tu.Y(370173641)
    // Each parameter has its own bits in changed and dirty: state 0x6, scrollPx 0x30, background
    // 0x180, modifier 0xc00.
    if ((changed and 6) == 0) {
        dirty = (if (if ((changed and 8) == 0) tu.g(state) else tu.i(state)) 4 else 2) or changed
    }
    if ((changed and 0x30) == 0) {
        dirty = dirty or (if (tu.i(scrollPx)) 32 else 16)
    }
    if ((changed and 0x180) == 0) {
        dirty = dirty or (if (tu.f(background)) 256 else 128)
    }
    val modifierDefaulted = default and 8
    var mod = modifier
    if (modifierDefaulted != 0) {
        // A defaulted modifier is marked 0xc00 without asking the composer about it.
        dirty = dirty or 0xc00
    } else if ((changed and 0xc00) == 0) {
        dirty = dirty or (if (tu.g(modifier)) 2048 else 1024)
    }
    if (tu.O(dirty and 1, (dirty and 0x493) != 1170)) {
        if (modifierDefaulted != 0) {
            mod = o87.a
        }
        val empty = o82.o

        var heightSlot = tu.L()
        if (heightSlot === empty) {
            heightSlot = j.a(0)
            tu.g0(heightSlot)
        }
        val height = heightSlot as le7
        val currentScrollPx: vf7 = l.c(scrollPx, tu)
        val stateKey = dirty and 0xe

        // Pushes the scroll offset and the measured height into the scene as they change.
        val viewportChanged = tu.g(currentScrollPx) or (stateKey == 4 || (dirty and 8) != 0 && tu.i(state))
        var viewportEffect = tu.L()
        if (viewportChanged || viewportEffect === empty) {
            val effect: suspend dl2.() -> Unit = {
                lpb.e { bo8(currentScrollProvider(currentScrollPx).invoke(), (height as wob).g()) }
                    .collect { viewport ->
                        state.setViewport((viewport.o as Number).toFloat(), (viewport.p as Number).toInt())
                    }
            }
            viewportEffect = effect
            tu.g0(viewportEffect)
        }
        nv3.d(tu, viewportEffect as suspend dl2.() -> Unit, state)

        // Advances the show once per frame while it lasts.
        val showing = state.isShowing
        val showChanged = tu.h(showing) or (stateKey == 4 || (dirty and 8) != 0 && tu.i(state))
        var showEffect = tu.L()
        if (showChanged || showEffect === empty) {
            val effect: suspend dl2.() -> Unit = {
                while (showing && state.show != null) {
                    i97.e(coroutineContext).G { frameTime: Long -> state.showFrame(frameTime) }
                }
            }
            showEffect = effect
            tu.g0(showEffect)
        }
        nv3.e(state, showing, showEffect as suspend dl2.() -> Unit, tu)

        // Advances the gallery animation once per frame while it lasts.
        val galleryAnimating = state.isGalleryAnimating
        val galleryChanged = tu.h(galleryAnimating) or (stateKey == 4 || (dirty and 8) != 0 && tu.i(state))
        var galleryEffect = tu.L()
        if (galleryChanged || galleryEffect === empty) {
            val effect: suspend dl2.() -> Unit = {
                while (galleryAnimating && state.isGalleryAnimating) {
                    i97.e(coroutineContext).G { frameTime: Long -> state.galleryFrame(frameTime) }
                }
            }
            galleryEffect = effect
            tu.g0(galleryEffect)
        }
        nv3.e(state, galleryAnimating, galleryEffect as suspend dl2.() -> Unit, tu)

        var onSizeChanged = tu.L()
        if (onSizeChanged === empty) {
            // Takes the low 32 bits of the packed size, which is the second value in packInts
            // order. A packed (1080, 1920) gives 1920.
            onSizeChanged = { size: si5 -> (height as wob).h((size.a and 0xffffffffL).toInt()) }
            tu.g0(onSizeChanged)
        }
        val sized = kld.c(mod, onSizeChanged as (si5) -> Unit)

        val drawChanged = (stateKey == 4 || (dirty and 8) != 0 && tu.i(state)) or tu.g(currentScrollPx) or
            ((dirty and 0x380) == 256)
        var onDraw = tu.L()
        if (drawChanged || onDraw === empty) {
            onDraw = { scope: vh3 ->
                drawScene_g2O1Hgs(
                    scope,
                    state,
                    (currentScrollProvider(currentScrollPx).invoke() as Number).toFloat(),
                    background,
                )
            }
            tu.g0(onDraw)
        }
        an1.a(sized, onDraw as (vh3) -> Unit, tu, 0)
    } else {
        tu.R()
    }
    val scope: vp9? = tu.s()
    if (scope != null) {
        val finalModifier = mod
        scope.d = { nextComposer: q82, _: Int ->
            EditionsReflowSceneCanvas_cf5BqRc(
                state,
                scrollPx,
                background,
                finalModifier,
                nextComposer,
                cqc.l(changed or 1),
                default,
            )
        }
    }
}

private fun currentScrollProvider(currentScrollPx: awb): rr4 = currentScrollPx.value as rr4

/**
 * Draws the scene scrolled by [scrollPx]: the show while one is running, otherwise the baked tiles over [background] followed by the
 * gallery overlay.
 */
public fun drawScene_g2O1Hgs(vh: vh3, state: EditionsReflowSceneState, scrollPx: Float, background: Long) {
    // Read so that every draw request invalidates this draw.
    state.drawRequestCount

    val show = state.show
    if (show != null) {
        drawShow(vh, state, show, scrollPx)
        return
    }

    vh3.K(vh, background, 0L, 0L, 0f, null, null, 126)

    // Filter only when the scroll offset falls between whole pixels.
    val filterQuality = if (abs(ar6.g(scrollPx) - scrollPx) > SUBPIXEL_EPSILON) 1 else 0
    // Kept as a set, so a page shared by several tiles reaches didDraw once.
    val drawn = HashSet<Int>()
    val dy = -scrollPx
    (vh.e0().a as xm1).c(0f, dy)
    // The finally undoes the translation even if a draw throws, so later drawing such as the
    // gallery is not shifted.
    try {
        // The visible range is in scene coordinates, from scrollPx to scrollPx plus the viewport
        // height.
        for (index in state.visibleTileIndices(scrollPx, heightOf(vh.d()) + scrollPx)) {
            val tile = state.tiles[index]
            // Tiles not yet baked, or baked without a slot, are skipped and leave the background
            // showing.
            val baked = tile.bakeState as? ReflowSceneTile.BakeState.Baked ?: continue
            val slot = baked.slot ?: continue
            val rectPx = tile.rectPx
            // Source and destination share one size, so tiles are copied 1:1 from the page image.
            val size = packInts(rectPx.width.toInt(), rectPx.height.toInt())
            vh3.W(
                vh,
                state.pageImage(slot.page),
                packInts(slot.origin.x.toInt(), slot.origin.y.toInt()),
                size,
                packInts(rectPx.x.toInt(), rectPx.y.toInt()),
                size,
                0f,
                null,
                filterQuality,
                480,
            )
            drawn.add(slot.page)
        }
    } finally {
        (vh.e0().a as xm1).c(-0f, -dy)
    }

    state.didDraw(drawn)

    // Drawn last so the scrim and the pieces cover the tiles.
    drawGallery(vh, state, scrollPx)
}

/** The gallery overlay: a scrim faded in with the eased progress, then the gallery pieces cut from their tiles. */
private fun drawGallery(
    vh: vh3,
    state: EditionsReflowSceneState,
    scrollPx: Float,
) {
    val gallery = state.gallery
    // Progress at or below zero draws nothing, not even the scrim.
    if (gallery == null || gallery.progress <= 0f) return

    val t = EditionsReflowSceneState.Companion.easeInOut(gallery.progress).toFloat()
    vh3.K(vh, wy1.b(t, gallery.scrim), 0L, 0L, 0f, null, null, 126)

    // When inverting, t is carried by the ink filter's alpha, so the draw is passed 1f instead of
    // t.
    val ink: bz1? = if (gallery.invert) whiteInkFilter(t) else null

    val dy = -scrollPx
    (vh.e0().a as xm1).c(0f, dy)
    try {
        for (piece in gallery.pieces) {
            val tile = state.tiles[piece.tile]
            val baked = tile.bakeState as? ReflowSceneTile.BakeState.Baked ?: continue
            val slot = baked.slot ?: continue
            val subPx = piece.subPx
            val size = packInts(subPx.width.toInt(), subPx.height.toInt())

            // The source offset is the slot origin plus the piece's offset within its tile.
            // Example: slot x 100, tile x 40, piece x 60 gives sx = 120.
            val sx = (slot.origin.x + subPx.x - tile.rectPx.x).toInt()
            val sy = (slot.origin.y + subPx.y - tile.rectPx.y).toInt()

            // The destination is the piece's own scene position, so it lands over the tile it was
            // cut from.
            vh3.W(
                vh,
                state.pageImage(slot.page),
                packInts(sx, sy),
                size,
                packInts(subPx.x.toInt(), subPx.y.toInt()),
                size,
                if (gallery.invert) 1f else t,
                ink,
                0,
                320,
            )
        }
    } finally {
        (vh.e0().a as xm1).c(-0f, -dy)
    }
}

/**
 * The show: the visible tiles that are not flying, masked in a layer by a gradient running from the show's frontier over its feather,
 * then every flying tile drawn between its source rect and its place in the scene by the flight's progress.
 */
private fun drawShow(
    vh: vh3,
    state: EditionsReflowSceneState,
    show: EditionsReflowSceneState.Show,
    scrollPx: Float,
) {
    val frontierPx = show.frontierPx(heightOf(vh.d()))
    val drawn = HashSet<Int>()

    val canvas: qm1 = vh.e0().a()
    // The layer reaches one viewport beyond each edge. For a 1080 × 1920 viewport it starts at
    // (−1080, −1920) with size 3240 × 5760. The gradient below covers the same bounds.
    val layerOrigin = packFloats(-widthOf(vh.d()), -heightOf(vh.d()))
    val layerSize = packFloats(widthOf(vh.d()) * 3f, heightOf(vh.d()) * 3f)
    canvas.r(qq9.b(layerOrigin, layerSize), hq.a())

    val dy = -scrollPx
    (vh.e0().a as xm1).c(0f, dy)
    try {
        for (index in state.visibleTileIndices(scrollPx, heightOf(vh.d()) + scrollPx)) {
            // Flying tiles are left out here and drawn after the mask at their blended rects.
            if (index in show.flying) continue
            val tile = state.tiles[index]
            val baked = tile.bakeState as? ReflowSceneTile.BakeState.Baked ?: continue
            val slot = baked.slot ?: continue
            val rectPx = tile.rectPx
            val size = packInts(rectPx.width.toInt(), rectPx.height.toInt())
            vh3.W(
                vh,
                state.pageImage(slot.page),
                packInts(slot.origin.x.toInt(), slot.origin.y.toInt()),
                size,
                packInts(rectPx.x.toInt(), rectPx.y.toInt()),
                size,
                0f,
                null,
                1,
                480,
            )
            drawn.add(slot.page)
        }
    } finally {
        (vh.e0().a as xm1).c(-0f, -dy)
    }

    // The gradient is drawn after the scroll translation is undone, so frontierPx and featherPx
    // are in viewport coordinates.
    val colors = ny1.k(wy1(wy1.b), wy1(wy1.h))
    val gradient = w86(
        colors,
        null,
        packFloats(0f, frontierPx),
        packFloats(0f, show.featherPx + frontierPx),
    )
    // Blend mode 6: keep the layer only where the gradient is opaque.
    vh3.w(
        vh,
        gradient,
        packFloats(-widthOf(vh.d()), -heightOf(vh.d())),
        packFloats(widthOf(vh.d()) * 3f, heightOf(vh.d()) * 3f),
        0f,
        null,
        6,
        56,
    )
    vh.e0().a().o()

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
        vh3.W(
            vh,
            state.pageImage(slot.page),
            packInts(slot.origin.x.toInt(), slot.origin.y.toInt()),
            packInts(rectPx.width.toInt(), rectPx.height.toInt()),
            packInts(ar6.f(x), ar6.f(y)),
            packInts(ar6.f(w).coerceAtLeast(1), ar6.f(h).coerceAtLeast(1)),
            0f,
            null,
            1,
            224,
        )
        drawn.add(slot.page)
    }

    // Reports the pages of both the masked tiles and the flights, once per draw.
    state.didDraw(drawn)
}

/** Paints white with an alpha of the inverted luminance, scaled by [t]. */
private fun whiteInkFilter(t: Float): bz1 {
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
    val filter = gz1(ColorMatrixColorFilter(m))
    filter.b = m
    return filter
}

/** Packs two ints into one long, the first in the high 32 bits. */
private fun packInts(first: Int, second: Int): Long =
    (first.toLong() shl 32) or (second.toLong() and 0xffffffffL)

/** Packs the raw bits of two floats into one long, the first in the high 32 bits. */
private fun packFloats(first: Float, second: Float): Long =
    (first.toRawBits().toLong() shl 32) or (second.toRawBits().toLong() and 0xffffffffL)

/**
 * Reads the high 32 bits, the first value in packFloats order. heightOf reads the low 32 bits.
 */
private fun widthOf(size: Long): Float = Float.fromBits((size shr 32).toInt())

private fun heightOf(size: Long): Float = Float.fromBits((size and 0xffffffffL).toInt())
