/*
 * Covers a page with a full-size box, stores its measured pixel size in the overlay state and,
 * when showLinks is set, paints each link's rectangle scaled from page units to that size.
 */
package fi.selbenix.editions.reader.editions.compose

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import fi.selbenix.editions.reader.editions.EditionsLink
import fi.selbenix.editions.reader.editions.Page

@Composable
fun LinksOverlay(state: LinksOverlayState, showLinks: Boolean = false) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .onGloballyPositioned {
                // Width is read below from the upper 32 bits of this value and height from the
                // lower 32.
                state.setSize(it.size.packed())
            },
        contentAlignment = Alignment.TopStart
    ) {
        if(showLinks) {
            Canvas(modifier = Modifier.fillMaxSize()) {
                // E.g. overlay width 1080 over page width 540 gives scaleX 2, so a link left of
                // 100 draws at 200.
                val scaleX = (state.getSize() shr 32).toInt() / state.page.size.width.toFloat()
                val scaleY = state.getSize().toInt() / state.page.size.height.toFloat()
                // A null links list draws nothing.
                state.page.links?.forEach { link ->
                    val left = scaleX * link.rect.left
                    val top = scaleY * link.rect.top
                    val width = scaleX * link.rect.width()
                    val height = scaleY * link.rect.height()
                    drawRect(
                        color = Color(0x88ff0000),
                        topLeft = Offset(left, top),
                        size = Size(width, height)
                    )
                }
            }
        }
    }
}

@Composable
fun rememberLinksOverlayState(page: Page, onLinkClick: (EditionsLink) -> Unit): LinksOverlayState {
    // Without keys, later page or callback arguments are ignored and the first state stays.
    return remember { LinksOverlayState(page, onLinkClick) }
}
