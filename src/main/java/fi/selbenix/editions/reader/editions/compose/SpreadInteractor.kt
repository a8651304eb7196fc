package fi.selbenix.editions.reader.editions.compose

import androidx.compose.ui.unit.IntSize
import fi.selbenix.editions.reader.bookmarks.BookmarksGateway
import fi.selbenix.editions.reader.editions.EditionsLink
import fi.selbenix.editions.reader.editions.LegacyEdition
import fi.selbenix.editions.reader.editions.Page
import fi.selbenix.editions.reader.editions.rendering.EditionsReaderImageProvider

/** What a spread's pages share from the swiper: the edition, images, callbacks and the layout's state for this spread. */
class SpreadInteractor(
    val bookmarksGateway: BookmarksGateway?,
    private val onStartFillingCrossword: (Any?) -> Any?,
    val edition: LegacyEdition,
    val imageProvider: EditionsReaderImageProvider,
    val isSelected: Boolean,
    val onLinkClicked: (EditionsLink) -> Unit,
    val transition: LayoutTransition,
    val windowSize: IntSize,
    val zoom: Float,
) {
    /** Reports that the reader began filling a crossword on [page]. */
    fun didStartFillingCrossword(page: Page?) {
        onStartFillingCrossword(page)
    }
}
