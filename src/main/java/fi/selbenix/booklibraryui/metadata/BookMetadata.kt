/*
 * Maps a snake_case JSON book record onto the SharedBookMetadata and AudioInfo properties, with
 * dates and URLs decoded through small adapter objects. Derived getters combine the raw fields:
 * media kind, audio flags, a chosen publication date and a fallback author or description. Three
 * lookups (book types, other-format GUIDs and the edition) are built on first read and kept in
 * transient fields. Those cached fields stay out of serialization and out of equals, hashCode and
 * copy.
 */
package fi.selbenix.booklibraryui.metadata

import fi.selbenix.booklibraryui.BookType
import fi.selbenix.booklibraryui.BooksEdition
import fi.selbenix.booklibraryui.feed.AudioInfo
import fi.selbenix.booklibraryui.feed.AudioItem
import fi.selbenix.booklibraryui.feed.AudioItems
import fi.selbenix.booklibraryui.feed.EpochDateSerializer
import fi.selbenix.booklibraryui.feed.MediaKind
import fi.selbenix.common.Guid
import fi.selbenix.common.GuidKotlinSerializer
import fi.selbenix.common.OptionalUrlSerializer
import java.net.URL
import java.util.Date
import java.util.UUID
import kotlinx.serialization.Contextual
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient


// The plugin instantiates only Kotlin objects and classes, so the Java singleton is handed on through one.
@Suppress("UNCHECKED_CAST")
private object EpochDateKSerializer : KSerializer<Date?> by (EpochDateSerializer.INSTANCE as KSerializer<Date?>)
/**
 * Same delegation for optional URLs, used by cover_url.
 */
private object BookMetadataUrlSerializer : KSerializer<URL?> by (OptionalUrlSerializer.INSTANCE as KSerializer<URL?>)

/**
 * Flags with a false default may be absent from the input. has_audio lands in the private
 * _hasAudio, which is read only through hasAudio and hasAudiobook.
 */
@Serializable
data class BookMetadata(
    val author: String?,
    val artist: String?, // usually with music. Use authorOrArtist for usage.
    override val title: String,
    @SerialName("publisher_name")
    override val publisherName: String?,
    @SerialName("extra")
    override val extraMetadata: BookExtraMetadata?,
    @Serializable(with = GuidKotlinSerializer::class)
    override val guid: Guid,
    @Contextual
    @SerialName("editions_guid")
    val editionsUuid: UUID?,
    @SerialName("cover_url")
    @Serializable(with = BookMetadataUrlSerializer::class)
    override val coverUrl: URL?,
    @SerialName("cover_width")
    override val coverWidth: Int,
    @SerialName("cover_height")
    override val coverHeight: Int,
    @SerialName("audio_duration")
    override val audioDuration: Int?,
    @SerialName("has_audio")
    private val _hasAudio: Boolean = false,
    @SerialName("has_epub")
    override val hasEpub: Boolean = false,
    @SerialName("has_epub3")
    override val hasEpub3: Boolean = false,
    @SerialName("has_epaper")
    override val hasEdition: Boolean = false,
    @SerialName("is_freely_available")
    override val isFreelyAvailable: Boolean = false,
    @SerialName("externalids")
    override val textExternalIds: List<ExternalId>?,
    @SerialName("audiobook_externalids")
    override val audioExternalIds: List<ExternalId>?,
    @SerialName("publication_date_millis")
    @Serializable(with = EpochDateKSerializer::class)
    override val publicationDate: Date?,
    @SerialName("audio_publication_date_millis")
    @Serializable(with = EpochDateKSerializer::class)
    override val audioPublicationDate: Date?,
    @SerialName("description")
    private val _description: String?,
    @SerialName("kind")
    override val kindString: String?,
    @SerialName("audio")
    override val audio: AudioItems?,
    @SerialName("related")
    val related: Related?,
    @SerialName("other_formats")
    val otherFormats: OtherFormats?,
) : AudioInfo, SharedBookMetadata {

    // Null means not yet built. Being a body property, it is excluded from equality and is not
    // carried over by copy.
    @Transient
    private var _bookTypes: Collection<BookType>? = null

    @Transient
    private var _otherFormatGuids: Collection<Guid>? = null

    // Re-parsed on every read; nothing caches the kind.
    override val kind: MediaKind get() = MediaKind.fromString(kindString)

    override val isMusic: Boolean get() = (kind == MediaKind.ALBUM) || (kind == MediaKind.PLAYLIST)

    override val isPodcast: Boolean get() = extraMetadata?.isPodcast ?: false

    // Linear scan that returns the first item with a matching guid. It returns null when nothing
    // matches or there are no audio items.
    override fun audioItem(guid: Guid): AudioItem? =
        audioItems?.firstOrNull { item -> item.guid == guid }

    // Holds at most one element, and is empty when related is null.
    override val allRelated: Collection<Related>
        get() = buildList {
            related?.let { add(it) }
        }

    val hasOtherFormats get() = otherFormats?.hasOtherFormats ?: false

    // Built once and then reused, which is valid because otherFormats is immutable. The set drops
    // duplicate IDs and keeps them in audiobook, epaper, epub, epub3 order.
    val otherFormatGuids: Collection<Guid> get() = _otherFormatGuids ?: buildSet {
        otherFormats?.audiobookId?.let { add(it) }
        otherFormats?.epaperId?.let { add(it) }
        otherFormats?.epubId?.let { add(it) }
        otherFormats?.epub3Id?.let { add(it) }
    }.also { _otherFormatGuids = it }

    // favors book publication date over audio publication date unless audio is newer
    internal val latestPublicationDate: Date? get() {
        // A date counts only when the matching type exists, so a stray audio date on a text-only
        // book is ignored.
        val bookPublication = if (textType != null) publicationDate else null
        val audioPublication = if (audioType != null) audioPublicationDate else null

        if (bookPublication == null) { return audioPublication } // no bookPublication
        if (audioPublication == null) { return bookPublication } // no audioPublication

        // Ties go to the book date. For example, book 1000 ms and audio 2000 ms gives audio, while
        // 2000 and 2000 gives book.
        return if (bookPublication >= audioPublication) { bookPublication } else { audioPublication }
    }

    @Transient
    private var _edition: BooksEdition? = null
    // When editionsUuid is null the cache stays null, so the null check repeats on each read.
    val edition: BooksEdition? get() = _edition ?: editionsUuid?.let{ BooksEdition(it) }
        .also { _edition = it }

    // Music counts as audio even without has_audio. An album with has_audio false gives hasAudio
    // true but hasAudiobook false.
    override val hasAudio: Boolean get() = _hasAudio || isMusic

    override val hasAudiobook: Boolean get() = _hasAudio

    // Music prefers the artist and everything else prefers the author. Each falls back to the
    // other, and the result is null only when both are missing.
    override val authorOrArtist: String? get() {
        return if (isMusic) {
            artist ?: author
        } else {
            author ?: artist
        }
    }

    // The top-level description wins, and the extra metadata is consulted only when it is null.
    override val description: String? get() = _description ?: extraMetadata?.description

    // Cached set of zero to two types, text first.
    override val bookTypes: Collection<BookType> get() = _bookTypes ?: buildSet {
        textType?.let { add(it) }
        audioType?.let { add(it) }
    }.also { _bookTypes = it }
}
