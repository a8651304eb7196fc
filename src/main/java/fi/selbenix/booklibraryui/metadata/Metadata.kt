package fi.selbenix.booklibraryui.metadata

import fi.selbenix.booklibraryui.BookType
import fi.selbenix.booklibraryui.library.Item
import java.io.Serializable
import java.net.URL
import java.util.Date

interface Metadata : Item, Serializable {
    val title: String

    val description: String?

    val authorOrArtist: String?

    val publicationDate: Date?

    val audioDuration: Int?

    val coverUrl: URL?

    val coverWidth: Int

    val coverHeight: Int

    // First text format, in priority order, that this item has
    val textType: BookType.Text?
        // A format is skipped unless its matching has-flag is set; any format other than these
        // three is always skipped. Null when the item has none of the listed formats.
        get() = textPriority.firstOrNull { text ->
            when (text) {
                BookType.Text.Epub3 -> hasEpub3
                BookType.Text.Epub -> hasEpub
                BookType.Text.Edition -> hasEdition
                else -> false
            }
        }

    val audioType: BookType.Audio?
        // Audio has only one kind, so the shared instance stands for it.
        get() = if (hasAudio) BookType.Audio else null

    val isPodcast: Boolean

    val isMusic: Boolean

    val hasEpub3: Boolean

    val hasEpub: Boolean

    val hasEdition: Boolean

    val hasAudio: Boolean

    val isFreelyAvailable: Boolean

    val hasCoverDimensions: Boolean
        // Both dimensions must be positive; zero on either side counts as unknown.
        get() = coverWidth > 0 && coverHeight > 0

    val hasAnyDownloads: Boolean
        get() = textType != null || audioType != null

    val hasText: Boolean
        get() = textType != null

    val hasAudiobook: Boolean

    companion object {
        /**
         * List order is the preference: Edition first, then Epub3, then Epub.
         */
        val textPriority: List<BookType.Text> = listOf(BookType.Text.Edition, BookType.Text.Epub3, BookType.Text.Epub)
    }
}
