/*
 * Each function and property forwards to the matching helper, passing its receiver as the first
 * argument. The file compiles to the Java class BookLibraryEntryHelpers, where an extension and a
 * plain function of the same name would both become a static method with the same parameters. The
 * @JvmName annotations give the extension forms distinct Java names to avoid that clash.
 */
@file:JvmName("BookLibraryEntryHelpers")

package fi.selbenix.booklibraryui.library

import fi.selbenix.booklibraryui.BookType
import fi.selbenix.booklibraryui.feed.PodcastEpisode
import fi.selbenix.booklibraryui.metadata.Metadata
import fi.selbenix.booklibraryui.ratings.Rating
import fi.selbenix.booklibraryui.ratings.RatingsProvider
import fi.selbenix.booklibraryui.readbookslist.ReadBooksListStore
import fi.selbenix.common.Guid
import java.util.Date
import fi.selbenix.booklibraryui.library.CombinedMetadataBookLibraryEntryHelpersKt as Helpers

// The Kotlin forms (extensions, and plain calls with the receiver first) in which the library's Kotlin
// code calls the helpers of CombinedMetadataBookLibraryEntryHelpersKt.

val Metadata.audioGuid: Guid
    /**
     * Without its own JvmName, this getter would compile to getAudioGuid(Metadata), the same
     * signature as the extension and the plain function below.
     */
    @JvmName("audioGuidOf") get() = Helpers.getAudioGuid(this)

val Metadata.textGuid: Guid
    @JvmName("textGuidOf") get() = Helpers.getTextGuid(this)

/**
 * Renamed because this extension and the plain getAudioGuid(metadata) would otherwise both become
 * static getAudioGuid(Metadata).
 */
@JvmName("audioGuidOfMetadata")
fun Metadata.getAudioGuid(): Guid = Helpers.getAudioGuid(this)

@JvmName("textGuidOfMetadata")
fun Metadata.getTextGuid(): Guid = Helpers.getTextGuid(this)

/**
 * The plain form keeps the name, so Java calls it as BookLibraryEntryHelpers.getAudioGuid.
 */
fun getAudioGuid(metadata: Metadata): Guid = Helpers.getAudioGuid(metadata)

fun getTextGuid(metadata: Metadata): Guid = Helpers.getTextGuid(metadata)

@JvmName("guidsOfMetadata")
fun Metadata.guids(): Collection<Guid> = Helpers.guids(this)

fun guids(metadata: Metadata): Collection<Guid> = Helpers.guids(metadata)

@JvmName("allGuidsOfMetadata")
fun Collection<Metadata>.allGuids(): List<Guid> = Helpers.allGuids(this)

fun allGuids(metadata: Collection<Metadata>): List<Guid> = Helpers.allGuids(metadata)

/**
 * Has no plain twin, so it needs no JvmName.
 */
fun Metadata.upcomingPublicationDate(): Date? = Helpers.upcomingPublicationDate(this)

/**
 * The store receiver may be null; what a null store yields is decided by Helpers.isAnyCompleted.
 */
@JvmName("isAnyCompletedInStore")
fun ReadBooksListStore?.isAnyCompleted(guids: Collection<Guid>): Boolean = Helpers.isAnyCompleted(this, guids)

fun isAnyCompleted(store: ReadBooksListStore?, guids: Collection<Guid>): Boolean = Helpers.isAnyCompleted(store, guids)

@JvmName("textLibraryEntryOfMetadata")
fun Metadata.textLibraryEntry(libraryEntries: Map<Guid, BookLibraryEntry>): BookLibraryEntry? =
    Helpers.textLibraryEntry(this, libraryEntries)

fun textLibraryEntry(metadata: Metadata, libraryEntries: Map<Guid, BookLibraryEntry>): BookLibraryEntry? =
    Helpers.textLibraryEntry(metadata, libraryEntries)

@JvmName("audioLibraryEntryOfMetadata")
fun Metadata.audioLibraryEntry(libraryEntries: Map<Guid, BookLibraryEntry>): BookLibraryEntry? =
    Helpers.audioLibraryEntry(this, libraryEntries)

fun audioLibraryEntry(metadata: Metadata, libraryEntries: Map<Guid, BookLibraryEntry>): BookLibraryEntry? =
    Helpers.audioLibraryEntry(metadata, libraryEntries)

/**
 * Needs no JvmName, since no plain function here has the parameters (BookLibrary, Metadata) under
 * this name.
 */
fun BookLibrary?.libraryEntries(metadata: Metadata): Map<Guid, BookLibraryEntry> = Helpers.libraryEntries(this, metadata)

/**
 * Renamed because it and the plain existingLibraryEntries below would share the signature
 * (BookLibrary, Metadata).
 */
@JvmName("existingLibraryEntriesOf")
fun BookLibrary?.existingLibraryEntries(metadata: Metadata): Map<Guid, BookLibraryEntry> =
    Helpers.existingLibraryEntries(this, metadata)

fun existingLibraryEntries(bookLibrary: BookLibrary?, metadata: Metadata): Map<Guid, BookLibraryEntry> =
    Helpers.existingLibraryEntries(bookLibrary, metadata)

fun BookLibrary.isPodcastEpisodeDownloaded(episode: PodcastEpisode): Boolean = Helpers.isPodcastEpisodeDownloaded(this, episode)

/**
 * The lookup may return null for a guid; which results are kept is decided by
 * Helpers.metadataWithOtherFormats.
 */
fun Collection<Guid>.metadataWithOtherFormats(metadataForGuid: (Guid) -> Metadata?): List<Metadata> =
    Helpers.metadataWithOtherFormats(this, metadataForGuid)

fun RatingsProvider.rating(metadata: Metadata): Rating? = Helpers.rating(this, metadata)

@JvmName("isAnythingFullyDownloadedOf")
fun Metadata.isAnythingFullyDownloaded(libraryEntries: Map<Guid, BookLibraryEntry>): Boolean =
    Helpers.isAnythingFullyDownloaded(this, libraryEntries)

fun isAnythingFullyDownloaded(metadata: Metadata, libraryEntries: Map<Guid, BookLibraryEntry>): Boolean =
    Helpers.isAnythingFullyDownloaded(metadata, libraryEntries)

fun metadataForType(metadata: Metadata, type: BookType): Metadata? = Helpers.metadataForType(metadata, type)
