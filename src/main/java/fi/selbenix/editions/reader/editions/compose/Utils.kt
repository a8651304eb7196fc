/*
 * Compose helpers that pass on flow values after the first, map a screen Configuration to an
 * orientation, scale one IntSize to fit in another, pack offsets and sizes into a Long, and test
 * two rectangles for overlap. The two collectors differ only in where the skip flag lives, which
 * decides whether the first value is dropped again after the composition is recreated.
 */
package fi.selbenix.editions.reader.editions.compose

import android.content.res.Configuration

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.unit.IntSize

import fi.selbenix.editions.reader.editions.analytics.EditionsReaderOrientation

import kotlin.math.min

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged

@Composable
internal fun <T> CollectChanges(flow: Flow<T>, onCollect: (T) -> Unit) {
    // Kept with remember, so a fresh composition skips again. A restart of the effect for a new
    // flow instance keeps the flag false and delivers that flow's first value.
    val skip = remember { mutableStateOf(true) }
    LaunchedEffect(flow) {
        flow.distinctUntilChanged()
            .collect { value ->
                if (skip.value) {
                    skip.value = false
                } else {
                    onCollect(value)
                }
            }
    }
}

@Composable
internal fun <T> CollectWithInitialSkip(flow: Flow<T>, onCollect: (T) -> Unit) {
    // rememberSaveable keeps the flag through saved-state restoration, so after an activity is
    // recreated the first emitted value is delivered instead of dropped.
    val skip = rememberSaveable { mutableStateOf(true) }
    LaunchedEffect(flow) {
        flow.distinctUntilChanged()
            .collect { value ->
                if (skip.value) {
                    skip.value = false
                } else {
                    onCollect(value)
                }
            }
    }
}

internal fun isPortrait(configuration: Configuration): Boolean {
    // A square screen counts as landscape.
    return configuration.screenWidthDp < configuration.screenHeightDp
}

internal fun analyticsOrientation(configuration: Configuration) = if (isPortrait(configuration)) {
    EditionsReaderOrientation.Portrait
} else {
    EditionsReaderOrientation.Landscape
}

/**
 * Calculates the largest dimensions of an inside size that would fit in an outside size
 */
internal fun IntSize.fitIn(size: IntSize): IntSize {
    val horizontalRatio = size.width.toDouble() / width.toDouble()
    val verticalRatio = size.height.toDouble() / height.toDouble()
    // The smaller ratio keeps both sides within bounds: 100x200 into 300x300 gives ratios 3 and
    // 1.5, so the result is 150x300.
    val ratio = min(horizontalRatio, verticalRatio)
    return IntSize((width * ratio).toInt(), (height * ratio).toInt())
}

/** The packed form (x/width in the upper 32 bits) that the Java classes of this package take for an Offset or IntSize. */
internal fun Offset.packed(): Long = (x.toRawBits().toLong() shl 32) or (y.toRawBits().toLong() and 0xffffffffL)

/**
 * The mask keeps a negative height from setting the upper 32 bits.
 */
internal fun IntSize.packed(): Long = (width.toLong() shl 32) or (height.toLong() and 0xffffffffL)

@JvmName("fitInSize")
internal fun fitIn(inner: IntSize, outer: IntSize): IntSize = inner.fitIn(outer)

internal infix fun Rect.intersects(rect: Rect): Boolean {
    // Strict comparisons mean rectangles that only share an edge do not intersect.
    return left < rect.right
        && right > rect.left
        && top < rect.bottom
        && bottom > rect.top
}
