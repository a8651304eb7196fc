package fi.selbenix.editions.reader.editions.compose

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** The grid button's icon: a plain placeholder of four white squares, two by two. */
@Composable
internal fun GridIcon() {
    Canvas(Modifier.size(24.dp)) {
        val cell = size.width * 0.4f
        val gap = size.width - 2 * cell
        for (x in 0..1) for (y in 0..1) {
            drawRect(Color.White, Offset(x * (cell + gap), y * (cell + gap)), Size(cell, cell))
        }
    }
}
