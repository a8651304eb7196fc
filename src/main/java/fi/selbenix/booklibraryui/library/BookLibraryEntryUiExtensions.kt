package fi.selbenix.booklibraryui.library

import fi.selbenix.booklibraryui.BookType
import fi.selbenix.booklibraryui.metadata.Metadata

/** Download progress in percent of the entry's audiobook, null while nothing is known. */
val BookLibraryEntry.audioDownloadProgress: Int?
    get() = downloadProgress(BookType.Audio)

/** State of the text format that metadata offers; NOT_CREATED when it offers none. */
fun BookLibraryEntry.textState(metadata: Metadata): BookLibraryEntry.State =
    metadata.textType?.let { state(it) } ?: BookLibraryEntry.State.NOT_CREATED

/** Download progress in percent of the text format that metadata offers. */
fun BookLibraryEntry.textDownloadProgress(metadata: Metadata): Int? =
    metadata.textType?.let { downloadProgress(it) }

/** Whether the text format that metadata offers is (partly) on disk; false without an entry. */
fun BookLibraryEntry?.isTextOnDisk(metadata: Metadata): Boolean =
    BookLibraryEntry.isOnDisk(this?.textState(metadata))
