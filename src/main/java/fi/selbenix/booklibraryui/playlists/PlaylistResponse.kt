/*
 * Models a playlist received as JSON and exposes it through Metadata so it can be handled like
 * other media. Gson maps coverImageURL and playlistId onto coverUrl and guid. Metadata properties
 * with no playlist data are fixed constants: it always reports audio and music, and never an
 * author, publication date, audiobook or epub.
 */
package fi.selbenix.booklibraryui.playlists

import com.google.gson.annotations.SerializedName
import fi.selbenix.booklibraryui.feed.MediaKind
import fi.selbenix.booklibraryui.metadata.Metadata
import fi.selbenix.common.Guid
import java.net.URL
import java.util.Date
import java.util.UUID

data class PlaylistResponse(
    val tracks: List<Guid>,

    val name: String,

    override val description: String?,

    @SerializedName("coverImageURL") override val coverUrl: URL?,

    @SerializedName("playlistId") override val guid: Guid,

    val revision: Int,

    val editable: Boolean,

    val changedAt: Date,

    override val isFreelyAvailable: Boolean = false,

    override val audioDuration: Int? = null,

    override val isPodcast: Boolean = false
) : Metadata {
    override val kind: MediaKind
        get() = MediaKind.PLAYLIST

    /**
     * The title is taken from name, so the two never differ.
     */
    override val title: String
        get() = name

    override val authorOrArtist: String?
        get() = null

    override val publicationDate: Date?
        get() = null

    override val hasAudio: Boolean
        get() = true

    override val hasAudiobook: Boolean
        get() = false

    override val hasEdition: Boolean
        get() = false

    override val hasEpub: Boolean
        get() = false

    override val hasEpub3: Boolean
        get() = false

    override val isMusic: Boolean
        get() = true

    /**
     * Cover dimensions are always reported as 0.
     */
    override val coverWidth: Int
        get() = 0

    override val coverHeight: Int
        get() = 0

    companion object {
        /**
         * The default guid comes from a random UUID string, and the !! throws if Guid.newGuid
         * returns null for it.
         */
        fun new(
            tracks: List<Guid>,
            name: String,
            guid: Guid = Guid.newGuid(UUID.randomUUID().toString())!!
        ): PlaylistResponse {
            // A fresh playlist starts at revision 0, editable, stamped with the current time, with
            // no description or cover.
            return PlaylistResponse(
                tracks = tracks,
                name = name,
                description = null,
                coverUrl = null,
                guid = guid,
                revision = 0,
                editable = true,
                changedAt = Date()
            )
        }
    }
}
