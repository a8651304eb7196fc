/*
 * Maps the records of four formats onto the shared BookLibraryEntry.State and PresentationState
 * values: epubs, EPUB 3 books, audiobooks and editions. Each format has one function for download
 * state and one for presentability. The functions keep no state and can be called in any order.
 * Download checks run in a fixed order: a missing record first, then any in-flight load or
 * download, and only then what is stored on disk.
 */
package fi.selbenix.booklibraryui.library

import fi.selbenix.booklibraryui.BooksEdition
import fi.selbenix.booklibraryui.audiobooks.Audiobook
import fi.selbenix.booklibraryui.books.Book as EpubBook
import fi.selbenix.booklibraryui.download.BookDownload
import fi.selbenix.booklibraryui.epub3.Epub3DownloadState
import fi.selbenix.booklibraryui.epub3.Epub3Library
import fi.selbenix.common.Guid
import fi.selbenix.editions.Editions

/** Utilities for extracting entry state from different formats. */
object BookLibraryEntryState {
    /** Extract state for an epub. */
    fun epubState(
        book: EpubBook?,
        isDownloading: Boolean
    ): BookLibraryEntry.State =
        if (book == null) {
            // A missing book takes precedence over the isDownloading flag.
            BookLibraryEntry.State.NOT_CREATED
        } else if (book.loadingState != null || isDownloading) {
            // A non-null loadingState or isDownloading wins over diskState. A partially downloaded
            // book that is still loading therefore shows DOWNLOADING, not PARTIALLY_DOWNLOADED.
            BookLibraryEntry.State.DOWNLOADING
        } else {
            // The when covers all three disk states, so adding a DiskState value forces a new
            // branch here.
            when (book.diskState) {
                EpubBook.DiskState.UNDOWNLOADED -> BookLibraryEntry.State.UNDOWNLOADED
                EpubBook.DiskState.PARTIALLY_DOWNLOADED -> BookLibraryEntry.State.PARTIALLY_DOWNLOADED
                EpubBook.DiskState.DOWNLOADED -> BookLibraryEntry.State.DOWNLOADED
            }
        }

    /** Extract presentation state for an epub. */
    fun epubPresentationState(book: EpubBook?): BookLibraryEntry.PresentationState =
        if (book?.presentationState == EpubBook.PresentationState.PRESENTABLE) {
            BookLibraryEntry.PresentationState.PRESENTABLE
        } else {
            // A null book also lands here, because book?.presentationState is then null and never
            // equals PRESENTABLE.
            BookLibraryEntry.PresentationState.NOT_PRESENTABLE
        }

    /** Extract state for an EPUB 3 book. */
    fun epub3State(
        guid: Guid,
        library: Epub3Library
    ): BookLibraryEntry.State =
        when (library.downloadState(guid)) {
            is Epub3DownloadState.Downloading -> BookLibraryEntry.State.DOWNLOADING
            is Epub3DownloadState.Downloaded -> BookLibraryEntry.State.DOWNLOADED
            is Epub3DownloadState.NotDownloaded -> BookLibraryEntry.State.UNDOWNLOADED
            // Epub3DownloadState is a Java interface, so the compiler cannot see that these three are all.
            else -> BookLibraryEntry.State.UNDOWNLOADED
        }

    /** Extract presentation state for an EPUB 3 book. */
    fun epub3PresentationState(
        guid: Guid,
        library: Epub3Library
    ): BookLibraryEntry.PresentationState =
        when (library.downloadState(guid)) {
            is Epub3DownloadState.Downloaded -> BookLibraryEntry.PresentationState.PRESENTABLE
            else -> BookLibraryEntry.PresentationState.NOT_PRESENTABLE
        }

    /** Extract state for an audiobook. */
    fun audiobookState(
        book: Audiobook?,
        isDownloading: Boolean
    ): BookLibraryEntry.State =
        if (book == null) {
            // Audiobooks follow the same precedence as epubs: missing record, then loading or
            // downloading, then disk state.
            BookLibraryEntry.State.NOT_CREATED
        } else if (book.loadingState != null || isDownloading) {
            BookLibraryEntry.State.DOWNLOADING
        } else {
            when (book.diskState) {
                // CREATED has no entry-level counterpart and is reported exactly like
                // UNDOWNLOADED.
                Audiobook.DiskState.CREATED -> BookLibraryEntry.State.UNDOWNLOADED
                Audiobook.DiskState.UNDOWNLOADED -> BookLibraryEntry.State.UNDOWNLOADED
                Audiobook.DiskState.PARTIALLY_DOWNLOADED -> BookLibraryEntry.State.PARTIALLY_DOWNLOADED
                Audiobook.DiskState.DOWNLOADED -> BookLibraryEntry.State.DOWNLOADED
            }
        }

    /** Extract presentation state for an audiobook. */
    fun audiobookPresentationState(book: Audiobook?): BookLibraryEntry.PresentationState =
        if (book?.presentationState == Audiobook.PresentationState.PRESENTABLE) {
            BookLibraryEntry.PresentationState.PRESENTABLE
        } else {
            BookLibraryEntry.PresentationState.NOT_PRESENTABLE
        }

    /** Extract state for an edition. */
    fun editionState(
        booksEdition: BooksEdition?,
        editions: Editions?,
        isDownloading: Boolean,
        booksDownload: BookDownload?
    ): BookLibraryEntry.State =
        if (editions == null) {
            // Without an Editions instance the downloaded-editions provider cannot be queried, so
            // the entry counts as not created even when booksEdition is present.
            BookLibraryEntry.State.NOT_CREATED
        } else if (booksEdition == null) {
            BookLibraryEntry.State.NOT_CREATED
        } else if (booksDownload != null || isDownloading) {
            // A non-null booksDownload or isDownloading yields DOWNLOADING before the provider is
            // asked, even for an edition already on disk.
            BookLibraryEntry.State.DOWNLOADING
        } else {
            // Editions have only a yes-or-no answer by uuid, so PARTIALLY_DOWNLOADED is never
            // returned for them.
            if (editions.downloadedEditionsProvider.isEditionDownloaded(booksEdition.uuid)) {
                BookLibraryEntry.State.DOWNLOADED
            } else {
                BookLibraryEntry.State.UNDOWNLOADED
            }
        }

    /** Extract presentation state for an edition. */
    fun editionPresentationState(
        booksEdition: BooksEdition?,
        editions: Editions?
    ): BookLibraryEntry.PresentationState =
        if (editions == null) {
            // Presentability skips the download checks. An edition the provider reports as
            // downloaded stays PRESENTABLE even while booksDownload is set.
            BookLibraryEntry.PresentationState.NOT_PRESENTABLE
        } else if (booksEdition == null) {
            BookLibraryEntry.PresentationState.NOT_PRESENTABLE
        } else {
            if (editions.downloadedEditionsProvider.isEditionDownloaded(booksEdition.uuid)) {
                BookLibraryEntry.PresentationState.PRESENTABLE
            } else {
                BookLibraryEntry.PresentationState.NOT_PRESENTABLE
            }
        }
}
