/*
 * Names each screen the book library can show, with the key that screen needs: a category group,
 * composition name, book id or podcast identifier.
 */
package fi.selbenix.booklibraryui

import fi.selbenix.booklibraryui.feed.PodcastIdentifier
import fi.selbenix.common.Guid

sealed interface BooksView {
    data object UserLibrary : BooksView

    data class Browse(
        val categoryGroup: String?
    ) : BooksView

    data class Composition(
        val compositionName: String
    ) : BooksView

    sealed interface Detail : BooksView {
        data class Book(val id: Guid) : Detail

        data class PodcastEpisode(val id: PodcastIdentifier) : Detail
    }
    data class PodcastSeries(val id: PodcastIdentifier) : BooksView
}
