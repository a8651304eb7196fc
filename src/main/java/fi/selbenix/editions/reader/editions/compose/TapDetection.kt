package fi.selbenix.editions.reader.editions.compose

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.pointerInput

/** A layer over the page that hands each tap's position, in the page's own pixels, to [onTap]. */
@Composable
internal fun TapDetection(onTap: (Offset) -> Unit) {
    Box(Modifier.fillMaxSize().pointerInput(onTap) { detectTapGestures(onTap = onTap) })
}
