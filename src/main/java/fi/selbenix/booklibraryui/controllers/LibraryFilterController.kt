/*
 * Works out, for each requested library filter, which reading-list items that filter keeps. apply
 * loads metadata for the reading-list guids and adds the stored playlists. It orders the combined
 * list by recent access and makes sure library entries exist for books and podcast episodes. It
 * then runs applyFilter once per filter and zips the results into filter/list pairs. Most filters
 * are plain predicates wrapped in Single.just. Currently-reading waits on an asynchronous
 * bookPositions callback, and downloaded can instead load metadata for every downloaded item in
 * the library.
 */
package fi.selbenix.booklibraryui.controllers

import fi.selbenix.booklibraryui.BookProgress
import fi.selbenix.booklibraryui.BookType
import fi.selbenix.booklibraryui.LastAccessedStore
import fi.selbenix.booklibraryui.audiobooks.Audiobook
import fi.selbenix.booklibraryui.feed.AppContentProvider
import fi.selbenix.booklibraryui.feed.MediaKind
import fi.selbenix.booklibraryui.feed.PodcastEpisode
import fi.selbenix.booklibraryui.fragments.details.BookAvailabilityKt.isBookTypeAvailable
import fi.selbenix.booklibraryui.library.BookLibrary
import fi.selbenix.booklibraryui.library.BookLibraryEntry
import fi.selbenix.booklibraryui.library.allGuids
import fi.selbenix.booklibraryui.library.getAudioGuid
import fi.selbenix.booklibraryui.library.getTextGuid
import fi.selbenix.booklibraryui.library.guids
import fi.selbenix.booklibraryui.library.isAnyCompleted
import fi.selbenix.booklibraryui.library.isAnythingFullyDownloaded
import fi.selbenix.booklibraryui.library.upcomingPublicationDate
import fi.selbenix.booklibraryui.metadata.BookMetadata
import fi.selbenix.booklibraryui.metadata.Metadata
import fi.selbenix.booklibraryui.metadata.SharedBookMetadata
import fi.selbenix.booklibraryui.metadata.mergeMetadataToList
import fi.selbenix.booklibraryui.playlists.PlaylistResponse
import fi.selbenix.booklibraryui.playlists.PlaylistStore
import fi.selbenix.booklibraryui.readbookslist.ReadBooksListStore
import fi.selbenix.booklibraryui.readinglist.ReadingListController
import fi.selbenix.common.Guid
import fi.selbenix.common.rx.onSuccessIfNotDisposed
import fi.selbenix.common.unsafeCast
import fi.selbenix.rxjava.Single

/**
 * A null readBooksListStore makes CURRENTLY_READING always empty. shouldGiveAllDownloadedBooks
 * switches DOWNLOADED from filtering the reading list to listing everything downloaded in the
 * library.
 */
public class LibraryFilterController(
    private val readingListController: ReadingListController,
    private val lastAccessedStore: LastAccessedStore,
    private val readBooksListStore: ReadBooksListStore?,
    private val shouldGiveAllDownloadedBooks: Boolean,
    private val appContentProvider: AppContentProvider,
    private val bookPositions: BookPositions,
) {

    /**
     * metadata arrives already merged; bookLibraryEntries is keyed by guid and is read only by the
     * DOWNLOADED branch.
     */
    private fun applyFilter(
        filter: Filter,
        metadata: List<Metadata>,
        bookLibraryEntries: Map<Guid, BookLibraryEntry>,
        library: BookLibrary,
        playlistStore: PlaylistStore?,
    ): Single<List<Metadata>> {
        return when (filter) {
            Filter.ALL -> Single.just(metadata)
            Filter.AUDIOBOOKS -> Single.just(
                metadata.filter {
                    // An item needs both the audiobook flag and audio availability; either alone
                    // is not enough.
                    it.hasAudiobook && isBookTypeAvailable(BookType.Audio, it)
                },
            )
            Filter.CURRENTLY_READING -> currentlyReadingBooks(metadata)
            Filter.COMPLETED -> {
                // An item counts as completed when any of its guids is marked completed, so a
                // finished audio edition also marks its text edition.
                Single.just(metadata.filter { isAnyCompleted(readBooksListStore, it.guids()) })
            }
            Filter.DOWNLOADED -> {
                // This branch ignores the reading-list metadata and builds a fresh list from the
                // library's downloads.
                if (shouldGiveAllDownloadedBooks) {
                    val downloadedEpubs = library.downloadedEpubs.toSet()
                    val downloadedAudiobooks = library.downloadedAudiobooks.toSet()
                    val downloadedAudiobooksFromPlaylists = playlistStore?.allPlaylists().orEmpty().map { it.guid }
                    // Set arithmetic removes every playlist guid in the store, downloaded or not.
                    // For example, epubs {A,B}, audiobooks {B,C} and playlists {C} give {A,B}.
                    // With no playlist store nothing is removed.
                    Single.just((downloadedEpubs + downloadedAudiobooks - downloadedAudiobooksFromPlaylists).toList())
                        .flatMap(appContentProvider::itemMetadata)
                        .map { it.mergeMetadataToList() }
                } else {
                    Single.just(
                        metadata.filter {
                            // Books and episodes are checked through their library entries, and
                            // playlists through the store's disk state. Other types are dropped,
                            // and so are playlists when the store is null.
                            when (it) {
                                is SharedBookMetadata, is PodcastEpisode -> it.isAnythingFullyDownloaded(bookLibraryEntries)
                                is PlaylistResponse -> playlistStore?.downloadState(it.guid)?.diskState == Audiobook.DiskState.DOWNLOADED
                                else -> false
                            }
                        },
                    )
                }
            }
            Filter.EBOOKS -> Single.just(
                metadata.filter {
                    isBookTypeAvailable(BookType.Text, it)
                },
            )
            Filter.UPCOMING -> {
                Single.just(
                    metadata.filter {
                        // Any item that reports an upcoming publication date is kept, whatever its
                        // other state.
                        it.upcomingPublicationDate() != null
                    },
                )
            }
            Filter.PODCASTS -> {
                Single.just(
                    metadata.filter {
                        it.isPodcast
                    },
                )
            }
            Filter.MUSIC -> {
                Single.just(
                    metadata.filter {
                        it.kind == MediaKind.ALBUM
                    },
                )
            }
            Filter.PLAYLISTS -> {
                Single.just(
                    metadata.filter {
                        it.kind == MediaKind.PLAYLIST
                    },
                )
            }
        }
    }

    private fun currentlyReadingBooks(metadata: List<Metadata>): Single<List<Metadata>> {
        if (readBooksListStore == null) {
            // Returns early without querying bookPositions at all.
            return Single.just(listOf())
        }

        return Single.create { emitter ->
            val guids = metadata.allGuids()
            // The Single completes only when this callback runs; if it never fires, the filter and
            // the whole zip never emit.
            bookPositions.positions(guids) { markers, positions, locators ->

                val currentlyReadingBooks = metadata.filter { metadataItem ->
                    val marker = markers[metadataItem.getTextGuid()]
                    val audioPosition = positions[metadataItem.getAudioGuid()]
                    val locator = locators[metadataItem.getTextGuid()]
                    val isCompleted = isAnyCompleted(readBooksListStore, metadataItem.guids())
                    // Text marker, locator and audio position are looked up by their separate text
                    // and audio guids, then combined with the completion flag before the
                    // currently-reading test.
                    val combinedProgress = BookProgress.combinedProgress(marker, audioPosition, locator, isCompleted)
                    val isCurrentlyReading = BookProgress.isCurrentlyReading(combinedProgress, isCompleted)
                    isCurrentlyReading
                }
                emitter.onSuccessIfNotDisposed(currentlyReadingBooks)
            }
        }
    }

    public fun apply(
        filters: List<Filter>,
        library: BookLibrary,
        playlistStore: PlaylistStore?,
    ): Single<List<Pair<Filter, List<Metadata>>>> {
        // A null guid list is treated as empty, so an empty reading list still yields stored
        // playlists.
        val metadataSingle = readingListController.getGuids()
            .orEmpty()
            .let(appContentProvider::itemMetadata)
            .map { metadata ->
                val allPlaylists = playlistStore?.allPlaylists().orEmpty()
                // Most recently accessed first; playlists without an access date fall back to their change date
                (allPlaylists + metadata).sortedBy {
                    // Sorting by title first and then stably by date means items with equal or
                    // missing dates stay in title order. Null dates sort last in the descending
                    // pass.
                    it.title
                }.sortedByDescending {
                    val libraryEntryLastAccessed = lastAccessedStore.lastAccessDate(it.guid)
                    val playlistLastModified = (it as? PlaylistResponse)?.changedAt
                    libraryEntryLastAccessed ?: playlistLastModified
                }
            }
        return metadataSingle.flatMap { metadata: List<Metadata> ->
            val bookLibraryEntries = metadata.mapNotNull { metadata ->
                if (metadata is BookMetadata || metadata is PodcastEpisode) {
                    // Creating entries here is a side effect on the library for every book and
                    // episode, whichever filters are requested.
                    val createLibraryEntryIfNotExists = library.getOrCreateLibraryEntry(metadata)

                    createLibraryEntryIfNotExists
                } else null
            }.associateBy { it.guid }

            // Entries were collected from the unmerged list; the filters themselves see the merged
            // list.
            val metadataMerged = metadata.mergeMetadataToList()
            val readingListSingles = filters.map { filter ->
                applyFilter(filter, metadataMerged, bookLibraryEntries, library, playlistStore)
            }
            // Each result is paired with its filter by position, so the output follows the order
            // of filters.
            Single.zip(readingListSingles) {
                filters.zip(it) { filter, filteredMetadata ->
                    filter to filteredMetadata.unsafeCast<List<Metadata>>()
                }
            }
        }
    }
}
