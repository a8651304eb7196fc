package fi.selbenix.editions.reader.editions.compose

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.positionChangeIgnoreConsumed

/** A layer over the page that hands each tap's position, in the page's own pixels, to [onTap], and each long press's to [onLongPress]. */
@Composable
internal fun TapDetection(onLongPress: (Offset) -> Unit = {}, onTap: (Offset) -> Unit) {
    // The detector outlives recompositions (a long press lasts through some), calling the latest lambdas.
    val longPress by rememberUpdatedState(onLongPress)
    val tap by rememberUpdatedState(onTap)
    // A touch that moves past the touch slop is a swipe, not a tap: the pages consume no moves in Pages mode, which alone would cancel it.
    var swiped by remember { mutableStateOf(false) }
    Box(Modifier.fillMaxSize().pointerInput(Unit) {
        awaitEachGesture {
            awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
            swiped = false
            var moved = Offset.Zero
            do {
                val event = awaitPointerEvent(PointerEventPass.Initial)
                event.changes.forEach { moved += it.positionChangeIgnoreConsumed() }
                if (moved.getDistance() > viewConfiguration.touchSlop) swiped = true
            } while (event.changes.any { it.pressed })
        }
    }.pointerInput(Unit) { detectTapGestures(onLongPress = { longPress(it) }, onTap = { if (!swiped) tap(it) }) })
}
