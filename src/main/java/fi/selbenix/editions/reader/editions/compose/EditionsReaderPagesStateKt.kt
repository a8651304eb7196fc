/*
 * Creates and remembers the reader's pages state. rememberPagesState derives layout info and a
 * start position from the model, then restores or creates the state through rememberSaveable. The
 * fling behaviour is remembered per decay spec, and screenToLayoutCoordinates shifts a point by
 * the state's layout offset.
 */
package fi.selbenix.editions.reader.editions.compose

import android.content.Context
import androidx.compose.animation.rememberSplineBasedDecay
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.NonRestartableComposable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import fi.selbenix.editions.reader.editions.EditionsReaderModel
import fi.selbenix.editions.reader.editions.rendering.EditionsReaderImageProvider
import kotlinx.coroutines.CoroutineScope

@Composable
@NonRestartableComposable
public fun lazyLayoutFlingBehavior(coroutineScope: CoroutineScope, context: Context): LazyLayoutBehavior {
    val tweenSpec = rememberSplineBasedDecay<Float>()
    // Keyed only on the decay spec, so a new LazyLayoutBehavior is built only when that spec
    // changes; a change of coroutineScope or context alone does not rebuild it.
    val flingBehavior = remember(tweenSpec) {
        LazyLayoutBehavior(tweenSpec, coroutineScope, context)
    }
    return flingBehavior
}

public fun screenToLayoutCoordinates(screenCoordinates: Offset, state: EditionsReaderPagesState): Offset {
    // Example: a tap at (10, 20) with layout offset (300, 0) maps to (310, 20).
    return Offset(screenCoordinates.x + state.layoutOffset.x, screenCoordinates.y + state.layoutOffset.y)
}

@Composable
fun rememberPagesState(
    model: EditionsReaderModel,
    swiperSize: IntSize,
    startSpreadIndex: Int = 0,
    flingBehavior: LazyLayoutBehavior = lazyLayoutFlingBehavior(rememberCoroutineScope(), LocalContext.current),
    imageProvider: EditionsReaderImageProvider = EditionsReaderImageProvider(LocalDensity.current.density)
): MutableState<EditionsReaderPagesState> {
    val coroutineScope = rememberCoroutineScope()
    // Reserved ad space in pixels at the current density; for example, 64dp becomes 168px at
    // density 2.625.
    val netAdSpace = with(LocalDensity.current) { 64.dp.toPx() }

    val layoutInfo = LayoutInfo(swiperSize = swiperSize, netAdSpace = netAdSpace, model = model)

    val position = positionForModel(model, startSpreadIndex)

    // The saver gets the model, sizes and runtime objects so it can rebuild the state on restore,
    // and the initializer runs only when nothing was restored.
    val mutableState = rememberSaveable(
        saver = EditionsReaderPagesStateSaver(model, netAdSpace, swiperSize, flingBehavior, coroutineScope, imageProvider)
    ) { mutableStateOf(EditionsReaderPagesState(position, layoutInfo, flingBehavior, coroutineScope, imageProvider)) }

    return mutableState
}

private fun positionForModel(model: EditionsReaderModel, startSpreadIndex: Int): Position {
    // A negative or out-of-range startSpreadIndex falls back to the first content id, and an empty
    // contentIds list makes first() throw.
    return if (startSpreadIndex >= 0 && startSpreadIndex < model.contentIds.size) {
        Position(model.contentIds[startSpreadIndex])
    } else {
        Position(model.contentIds.first())
    }
}
