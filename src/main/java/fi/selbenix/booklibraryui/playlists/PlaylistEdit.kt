/*
 * Builds the request body for creating or updating a playlist. The companion's new leaves
 * previousRevision null, and edit requires one. Gson serializes coverImageUrl under the key
 * coverImageURL.
 */
package fi.selbenix.booklibraryui.playlists

import com.google.gson.annotations.SerializedName
import fi.selbenix.common.Guid
import java.net.URL

data class PlaylistEdit(
    val tracks: List<Guid>,
    val name: String,
    val description: String?,
    @SerializedName("coverImageURL") val coverImageUrl: URL?,
    val previousRevision: Int?,
) {
    companion object {
        /**
         * Creates an edit with a null previousRevision, so it carries no prior revision.
         */
        fun new(
            tracks: List<Guid>,
            name: String,
            description: String? = null,
            coverImageUrl: URL? = null
        ): PlaylistEdit {
            return PlaylistEdit(tracks, name, description, coverImageUrl, null)
        }

        /**
         * Unlike new, previousRevision is required and non-null here.
         */
        fun edit(
            tracks: List<Guid>,
            name: String,
            previousRevision: Int,
            description: String? = null,
            coverImageUrl: URL? = null
        ): PlaylistEdit {
            return PlaylistEdit(tracks, name, description, coverImageUrl, previousRevision)
        }
    }
}
