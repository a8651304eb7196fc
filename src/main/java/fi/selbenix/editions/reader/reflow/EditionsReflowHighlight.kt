package fi.selbenix.editions.reader.reflow

import android.graphics.PathMeasure

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.keyframes
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.asAndroidPath
import androidx.compose.ui.graphics.asComposePath
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.unit.dp

import java.util.ArrayList

import kotlin.math.max
import kotlin.math.min

import kotlinx.coroutines.launch

/**
 * Renders a reflow highlight over [outline]: a brightened fill, a sheen band that repeatedly sweeps
 * across the span, a stroke that draws itself along the outline with a glow behind it, and a short
 * pop. Everything fades in while [visible] is true and fades out otherwise.
 *
 * The path, its stroke segments and its bounds are remembered, so only the rendering is animated.
 */
@Composable
internal fun EditionsReflowHighlight(
    outline: ReflowOutline,
    rect: ReflowRect,
    scale: Double,
    visible: Boolean,
    modifier: Modifier = Modifier,
) {
    // Outline points are multiplied by rect.width / scale; for a rect 300 wide and scale 1.5, each
    // unit becomes 200 px.
    val path = remember(outline, rect, scale) { outline.toPath(rect = rect, scale = rect.width / scale) }
    val strokeSegments = remember(path) { path.strokeSegments() }
    val bounds = remember(path) { path.getBounds() }
    val alpha = remember { Animatable(0f) }
    // A quarter of the outline is already drawn on the first frame.
    val drawn = remember { Animatable(STROKE_START) }
    val pop = remember { Animatable(0f) }
    // Keyed on Unit, the stroke and pop run once when the highlight enters composition, not again
    // when visible changes.
    LaunchedEffect(Unit) {
        launch { drawn.animateTo(1f, tween(STROKE_DRAW_MILLIS, easing = FastOutSlowInEasing)) }
        launch {
            pop.animateTo(
                1f,
                // Rises to POP_SCALE partway through, then settles back at 1.
                keyframes {
                    durationMillis = POP_MILLIS
                    // 176 ms is 0.55 of POP_MILLIS (320), the POP_PEAK fraction.
                    POP_SCALE at 176 using LinearOutSlowInEasing
                },
            )
        }
    }
    LaunchedEffect(visible) {
        alpha.animateTo(
            targetValue = if (visible) 1f else 0f,
            animationSpec = tween(if (visible) FADE_IN_MILLIS else FADE_OUT_MILLIS),
        )
    }
    val sheen by rememberInfiniteTransition().animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(SHEEN_MILLIS, easing = FastOutSlowInEasing)),
    )
    Canvas(modifier = modifier.fillMaxSize()) {
        val currentAlpha = alpha.value
        // Nothing is drawn until the fade-in starts or after the fade-out ends.
        if (currentAlpha <= 0f) return@Canvas
        // The keyframes start from 0, so values below 1 are clamped to keep the span from
        // shrinking before it pops.
        val popScale = max(1f, pop.value)
        withTransform({ scale(popScale, popScale, pivot = bounds.center) }) {
            drawPath(path, color = Color.White.copy(alpha = BRIGHTEN_ALPHA * currentAlpha))
            val sheenStart = Offset(0f, size.height * SHEEN_DIAGONAL_TOP)
            val sheenEnd = Offset(size.width, size.height * SHEEN_DIAGONAL_BOTTOM)
            // Position of the sheen band along the diagonal, running from SHEEN_FROM to SHEEN_TO.
            val sheenStart01 = sheen * 1.9f + SHEEN_FROM
            // Fractions outside 0 to 1 extrapolate past the diagonal's ends, so at the extremes
            // the band lies wholly off the canvas; 1.9 is SHEEN_TO minus SHEEN_FROM.
            fun at(fraction: Float): Offset = sheenStart + (sheenEnd - sheenStart) * fraction
            drawPath(
                path = path,
                brush = Brush.linearGradient(
                    colors = listOf(
                        Color.Transparent,
                        Color.White.copy(alpha = SHEEN_ALPHA * currentAlpha),
                        Color.Transparent,
                    ),
                    start = at(sheenStart01),
                    end = at(sheenStart01 + SHEEN_WIDTH),
                ),
            )
            val strokePath = strokeSegments(drawn.value)
            // Halos are drawn widest first, and the edge stroke below goes on top of them.
            for ((width, glowAlpha) in GLOW) {
                drawPath(
                    path = strokePath,
                    color = Color.White.copy(alpha = glowAlpha * currentAlpha),
                    style = Stroke(width = width.dp.toPx(), join = StrokeJoin.Round),
                )
            }
            drawPath(
                path = strokePath,
                color = Color.White.copy(alpha = currentAlpha),
                style = Stroke(width = EDGE_WIDTH.dp.toPx(), join = StrokeJoin.Round),
            )
        }
    }
}

/**
 * The glow halos behind the edge stroke, back to front: stroke width in dp and alpha.
 */
private val GLOW = listOf(
    10f to 0.12f,
    6f to 0.25f,
)

private const val BRIGHTEN_ALPHA = 0.10f
private const val SHEEN_MILLIS = 1350
private const val SHEEN_WIDTH = 0.30f
private const val SHEEN_FROM = -0.60f
private const val SHEEN_TO = 1.30f
private const val SHEEN_ALPHA = 0.38f
private const val SHEEN_DIAGONAL_TOP = 0.3f
private const val SHEEN_DIAGONAL_BOTTOM = 0.7f
private const val FADE_IN_MILLIS = 160
private const val FADE_OUT_MILLIS = 220
private const val STROKE_DRAW_MILLIS = 240
private const val EDGE_WIDTH = 2.5f
private const val POP_SCALE = 1.012f
private const val POP_MILLIS = 320
private const val POP_PEAK = 0.55f
private const val STROKE_START = 0.25f

/**
 * Maps the planned outline into canvas coordinates: each point is scaled, then offset by the rect.
 */
private fun ReflowOutline.toPath(rect: ReflowRect, scale: Double): Path {
    fun x(value: Double): Float = (value * scale + rect.x).toFloat()
    fun y(value: Double): Float = (value * scale + rect.y).toFloat()

    val path = Path()
    elements.forEach { element ->
        when (element) {
            is ReflowOutline.Element.Move ->
                path.moveTo(x(element.point.x), y(element.point.y))
            is ReflowOutline.Element.Line ->
                path.lineTo(x(element.point.x), y(element.point.y))
            is ReflowOutline.Element.Quad -> path.quadraticTo(
                x(element.control.x),
                y(element.control.y),
                x(element.end.x),
                y(element.end.y),
            )
            ReflowOutline.Element.Close -> path.close()
        }
    }
    return path
}

/**
 * Measures the path's contours and returns a function that gives the part of the path drawn up to a
 * progress fraction of its total length, filling the contours one after another in order.
 */
private fun Path.strokeSegments(): (Float) -> Path {
    val measure = PathMeasure(asAndroidPath(), false)
    val lengths = ArrayList<Float>()
    // The measure starts on the first contour, so its length is taken before advancing; an empty
    // path gives a single zero length, and every progress below 1 then yields an empty path.
    do {
        lengths += measure.length
    } while (measure.nextContour())
    val total = lengths.sum()
    return { progress ->
        if (progress >= 1f) {
            this
        } else {
            val out = android.graphics.Path()
            // The first PathMeasure has already been advanced past every contour and cannot
            // rewind, so each call measures with a fresh one.
            val contours = PathMeasure(asAndroidPath(), false)
            var remaining = total * progress
            for (length in lengths) {
                // Starting each segment with a move keeps contours separate instead of joining
                // them; with lengths 100 and 50 and progress 0.5, remaining is 75, so the first
                // contour is drawn to 75 and the second not at all.
                if (remaining > 0f) contours.getSegment(0f, min(length, remaining), out, true)
                remaining -= length
                // Advance even when a contour is skipped, so the measure stays on the contour
                // matching the current entry of lengths.
                contours.nextContour()
            }
            out.asComposePath()
        }
    }
}
