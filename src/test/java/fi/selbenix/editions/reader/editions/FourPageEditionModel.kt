/*
 * Builds a fixed four-page reader model for the layout and paging tests: pages numbered 1 to 4,
 * each 500 x 750 with placeholder file paths, grouped as a cover, one two-page spread and a back.
 * Each call draws new random page ids.
 */
package fi.selbenix.editions.reader.editions

import androidx.compose.ui.unit.IntSize
import fi.selbenix.editions.reader.model.IssueFileSource
import java.io.File
import java.util.UUID

/** A four-page edition of 500 x 750 pages: the cover, one spread of two pages and the back. */
internal fun fourPageEditionModel(): EditionsReaderModel {
    val pages = (1..4).map { number ->
        val paths = EditionPageFilePaths(IssueFileSource(File(".")), "t", "m", "b", "x")
        Page(UUID.randomUUID(), number, null, null, "p$number", IntSize(500, 750), IntSize(500, 750), paths, false, null, null)
    }
    // The spreads refer to pages only by id, so they are built from the same list the edition
    // holds.
    return EditionsReaderModel(
        LegacyEdition("e", "Edition", "Product", "tag", pages, null, emptyList(), 4f),
        listOf(
            EditionsSpreadModel.Cover(pages[0].id),
            EditionsSpreadModel.Spread(pages[1].id, pages[2].id),
            EditionsSpreadModel.Back(pages[3].id),
        ),
    )
}
