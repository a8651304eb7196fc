/*
 * Keeps the current page text selection and drag point in Compose state, so code that reads them
 * recomposes when they change. The Saver stores only the selection, as the page id string and the
 * first and last index. An empty list, or any list whose size is not three, restores no selection.
 */
package fi.selbenix.editions.reader.editions.compose

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.listSaver
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import java.util.UUID

internal class TextSelectionState(selection: PageTextSelection? = null) {
  var selection by mutableStateOf<PageTextSelection?>(selection)
  /**
   * Plain field, not Compose state, so changes to it trigger no recomposition and are not saved.
   */
  var isSecondTapDown = false
  var dragPoint by mutableStateOf<Offset?>(null)

  fun clear() {
    selection = null
    dragPoint = null
  }

  /**
   * Clears only a selection on this page and, unlike clear(), keeps dragPoint.
   */
  fun clear(pageId: UUID) {
    if (selection?.pageId == pageId) {
      selection = null
    }
  }

  companion object {
    val Saver = listSaver<TextSelectionState, Any>(
      save = {
        val selection = it.selection
        if (selection != null) {
          listOf(
            selection.pageId.toString(),
            selection.range.first,
            selection.range.last,
          )
        } else {
          listOf()
        }
      },
      restore = { list ->
        val selection: PageTextSelection? =
          if (list.size == 3) {
            PageTextSelection(
              pageId = UUID.fromString(list[0] as String),
              range = IntRange(
                start = list[1] as Int,
                endInclusive = list[2] as Int,
              ),
            )
          } else {
            null
          }
        TextSelectionState(selection)
      },
    )
  }
}
