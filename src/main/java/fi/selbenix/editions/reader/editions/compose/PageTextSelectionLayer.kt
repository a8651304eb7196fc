/*
 * Loads a page's text model off the main thread and lets a tap select a word into a shared
 * TextSelectionState. It also draws that selection over the page. Text rects are in page units and
 * are scaled by the drawn width over page.size.width. While a selection on this page exists, the
 * text toolbar and an accessibility copy action both copy its text and clear the selection.
 */
package fi.selbenix.editions.reader.editions.compose

import android.content.ClipData
import android.content.ClipboardManager
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.text.selection.LocalTextSelectionColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalTextToolbar
import androidx.compose.ui.semantics.copyText
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.toSize
import fi.selbenix.editions.reader.editions.Page
import fi.selbenix.editions.reader.loading.PageTextModelLoaderKt
import fi.selbenix.editions.reader.model.PageTextModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The page's text with its word outlines, read from its text store; null while it loads or when the store holds none. */
@Composable
internal fun rememberPageTextModel(page: Page): PageTextModel? {
    // Keyed on page.id, so a new page restarts the load from null; use closes the stream, and a
    // missing stream gives null.
    val model by produceState<PageTextModel?>(null, page.id) {
        value = withContext(Dispatchers.IO) { page.paths.textStoreStream()?.use(PageTextModelLoaderKt::loadPageTextModel) }
    }
    return model
}

/** Selects the word of [model] under [point] (in page units), or else the word nearest to it. */
internal fun TextSelectionState.selectWord(page: Page, model: PageTextModel, point: Offset) {
    // Tries the word containing the point first, then the word at the closest text offset. If
    // neither is found, the selection is left as it was.
    val range = model.wordRangeContaining(point.packedValue) ?: model.closestOffset(point.packedValue)?.let(model::wordRangeAt) ?: return
    // Replaces any earlier selection, including one on another page.
    selection = PageTextSelection(page.id, range)
}

/** Highlights [state]'s selection on [page] with its two handles, and offers to copy its text. */
@Composable
internal fun PageTextSelectionLayer(page: Page, model: PageTextModel, state: TextSelectionState) {
    // A selection on another page gives null here: nothing is drawn and no toolbar is shown.
    val range = state.selection?.takeIf { it.pageId == page.id }?.range
    val colors = LocalTextSelectionColors.current
    val toolbar = LocalTextToolbar.current
    // When no clipboard service is returned, copy only clears the selection.
    val clipboard = LocalContext.current.getSystemService(ClipboardManager::class.java)
    // The layer's bounds in root coordinates, used to place the toolbar over the selection.
    var bounds by remember { mutableStateOf(Rect.Zero) }
    val copy = {
        range?.let { clipboard?.setPrimaryClip(ClipData.newPlainText(null, model.text(it))) }
        state.clear()
    }
    // The text toolbar offers Copy over the selection while it lasts.
    if (range != null) DisposableEffect(range, bounds) {
        // Example: a page 1000 units wide drawn at 2000 pixels gives a scale of 2.
        val scale = bounds.width / page.size.width
        val rects = model.selectionRects(range)
        if (rects.isNotEmpty()) {
            // The menu rect is the union of the selection rects, scaled and then moved by the
            // layer's position in the root.
            val topLeft = Offset(rects.minOf { it.left }, rects.minOf { it.top }) * scale + bounds.topLeft
            toolbar.showMenu(Rect(topLeft, Offset(rects.maxOf { it.right }, rects.maxOf { it.bottom }) * scale + bounds.topLeft), onCopyRequested = copy)
        }
        // A change of range or bounds hides the menu and shows it again at the new place; leaving
        // the selection hides it.
        onDispose { toolbar.hide() }
    }
    // The copy action exists in semantics only while there is a selection, and it reports success.
    Canvas(Modifier.fillMaxSize().onGloballyPositioned { bounds = Rect(it.positionInRoot(), it.size.toSize()) }.semantics { if (range != null) copyText { copy(); true } }) {
        if (range == null) return@Canvas
        val scale = size.width / page.size.width
        // Each rect is scaled from page units into this canvas's pixels.
        model.selectionRects(range).forEach { drawRect(colors.backgroundColor, it.topLeft * scale, it.size * scale) }
        TextSelectionHandlesKt.selectionHandles(model, range).forEach {
            // Handles use the selection colours' handle colour and a fixed size, scaled like the
            // rects.
            TextSelectionHandlesKt.drawTextSelectionHandle(this, it, scale, TextSelectionHandlesKt.getTEXT_SELECTION_HANDLE_SIZE(), colors.handleColor.value.toLong())
        }
    }
}
