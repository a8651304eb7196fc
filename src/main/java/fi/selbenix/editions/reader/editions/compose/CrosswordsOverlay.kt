/*
 * Embeds the puzzle container view in Compose, sends taps to the manager as packed offsets, and
 * watches the view's position against the container width. Visibility becomes Visible only when
 * the view lies fully within the width, and Invisible only when it lies fully outside. Any partial
 * overlap keeps the previous state, and puzzlesDidAppear runs when the state turns Visible.
 * rememberPuzzleManager returns null for pages without a crosswords model.
 */
package fi.selbenix.editions.reader.editions.compose

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.viewinterop.AndroidView

import fi.selbenix.editions.reader.crosswords.PuzzlesViewContainer
import fi.selbenix.editions.reader.editions.Page

@Composable
fun CrosswordsOverlay(
    containerSize: IntSize,
    manager: ComposePuzzleManager
) {
    // NotShown differs from Invisible, so the first time the view fits fully in the width counts
    // as an appearance.
    var visibility by remember { mutableStateOf(Visibility.NotShown) }
    var puzzlesSize by remember { mutableStateOf<IntSize?>(null) }

    val crosswordsModifier = Modifier
        .fillMaxSize()
        .pointerInput(Unit) {
            detectTapGestures { offset ->
                manager.handleTap(offset.packed())
            }
        }
        .onGloballyPositioned { coordinates ->
            val topLeft = coordinates.localToRoot(Offset.Zero)
            val height = coordinates.size
            // Only the horizontal axis is checked. With a width of 1080 and topLeft.x of -10, the
            // view is neither fully visible nor fully hidden, so the state stays as it was.
            val isCompletelyVisible =
                topLeft.x >= 0 && topLeft.x + coordinates.size.width <= containerSize.width

            val isCompletelyHidden =
                topLeft.x + coordinates.size.width < 0 || topLeft.x > containerSize.width
            when {
                isCompletelyVisible && visibility != Visibility.Visible -> {
                    visibility = Visibility.Visible
                }
                isCompletelyHidden && visibility == Visibility.Visible -> {
                    visibility = Visibility.Invisible
                }
            }
            // The size starts as null, so the first layout always passes the size to the manager.
            // Later layouts do so only when the size changes.
            if (puzzlesSize != height) {
                puzzlesSize = height
                manager.updatePuzzlesLayouts(height.packed())
            }
        }

    AndroidView(
        modifier = crosswordsModifier,
        factory = { context ->
            val container = PuzzlesViewContainer(context,
                { },
                { manager.clearFocus() }
            )
            manager.setContainerView(context, container)
            container
        },
        // The puzzles are dropped when the view goes: an update (run at once after the factory) would drop the
        // controllers that the factory just made, and taps would reach none.
        onRelease = {
            manager.invalidate()
        },
    )

    LaunchedEffect(visibility) {
        if (visibility == Visibility.Visible) {
            manager.puzzlesDidAppear()
        }
    }
}

@Composable
fun rememberPuzzleManager(page: Page, onChange: () -> Unit): ComposePuzzleManager? {
    // Returns before any state is remembered when the page has no crosswords model.
    val model = page.crosswordsModel ?: return null

    val keyboardController = LocalSoftwareKeyboardController.current
    return remember {
        ComposePuzzleManager(
            page,
            model,
            page.paths.fileSource.issueContentsDir.absolutePath,
            keyboardController,
            onChange
        )
    }
}
