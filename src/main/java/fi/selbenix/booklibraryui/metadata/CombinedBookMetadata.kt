/*
 * Merges an audiobook record and a text record into one SharedBookMetadata by choosing a side for
 * each property. Audio flags, duration, publisher, guid and kind come from the audiobook record.
 * Text flags, publication date and cover size come from the text record. Title, author and
 * description take the audiobook value unless it is null or blank. Cover URL and text external IDs
 * prefer the text side, and the other nullable fields prefer the audiobook side.
 */
package fi.selbenix.booklibraryui.metadata

import fi.selbenix.booklibraryui.feed.AudioItem
import fi.selbenix.common.Guid
import fi.selbenix.common.extensions.ifNotNullOrBlank

data class CombinedBookMetadata(
    val audiobookMetadata: BookMetadata,
    val textMetadata: BookMetadata,
) : SharedBookMetadata {

    override val hasEpub = textMetadata.hasEpub
    override val hasAudiobook = audiobookMetadata.hasAudiobook
    override val hasAudio = audiobookMetadata.hasAudio
    override val hasEdition = textMetadata.hasEdition
    override val hasEpub3 = textMetadata.hasEpub3

    override val isMusic = audiobookMetadata.isMusic

    override val isPodcast = audiobookMetadata.isPodcast

    override val title = audiobookMetadata.title.ifNotNullOrBlank() ?: textMetadata.title

    override val authorOrArtist = audiobookMetadata.authorOrArtist.ifNotNullOrBlank()
        ?: textMetadata.authorOrArtist

    /**
     * Both records must be freely available; if either one is not, the result is false.
     */
    override val isFreelyAvailable = audiobookMetadata.isFreelyAvailable &&
        textMetadata.isFreelyAvailable

    override val coverUrl = textMetadata.coverUrl ?: audiobookMetadata.coverUrl
    override val coverWidth = textMetadata.coverWidth
    override val coverHeight = textMetadata.coverHeight
    override val description = audiobookMetadata.description.ifNotNullOrBlank()
        ?: textMetadata.description

    override val guid = audiobookMetadata.guid
    override val kind = audiobookMetadata.kind
    /**
     * setOfNotNull drops whichever of textType and audioType is null, so the set holds zero, one
     * or two types.
     */
    override val bookTypes = setOfNotNull(textType, audioType)
    override val publicationDate = textMetadata.publicationDate
    override val audioPublicationDate = audiobookMetadata.audioPublicationDate
    override val publisherName = audiobookMetadata.publisherName
    override val extraMetadata = audiobookMetadata.extraMetadata ?: textMetadata.extraMetadata
    override val audioDuration = audiobookMetadata.audioDuration
    /**
     * Related items are appended in order, audiobook first, and duplicates are not removed.
     */
    override val allRelated = listOf(
        audiobookMetadata.allRelated,
        textMetadata.allRelated,
    ).flatten()
    override val textExternalIds =
        textMetadata.textExternalIds ?: audiobookMetadata.textExternalIds
    override val audioExternalIds =
        audiobookMetadata.audioExternalIds ?: textMetadata.audioExternalIds

    /**
     * Audio items are looked up only in the audiobook record.
     */
    override fun audioItem(guid: Guid): AudioItem? = audiobookMetadata.audioItem(guid)

    /**
     * If both records share a GUID, this set holds a single element.
     */
    val guids = setOf(
        audiobookMetadata.guid,
        textMetadata.guid,
    )
}
