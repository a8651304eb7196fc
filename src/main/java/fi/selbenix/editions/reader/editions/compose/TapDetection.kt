package fi.selbenix.editions.reader.editions.compose

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.pointerInput

/** A layer over the page that hands each tap's position, in the page's own pixels, to [onTap], and each long press's to [onLongPress]. */
@Composable
internal fun TapDetection(onLongPress: (Offset) -> Unit = {}, onTap: (Offset) -> Unit) {
    // The detector outlives recompositions (a long press lasts through some), calling the latest lambdas.
    val longPress by rememberUpdatedState(onLongPress)
    val tap by rememberUpdatedState(onTap)
    Box(Modifier.fillMaxSize().pointerInput(Unit) { detectTapGestures(onLongPress = { longPress(it) }, onTap = { tap(it) }) })
}
