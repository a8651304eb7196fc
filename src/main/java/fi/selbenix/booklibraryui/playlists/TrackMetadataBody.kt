/*
 * Request body sending the wanted track guids under track_guids.
 */
package fi.selbenix.booklibraryui.playlists

import com.google.gson.annotations.SerializedName
import fi.selbenix.common.Guid

data class TrackMetadataBody(
    @field:SerializedName("track_guids") val trackGuids: List<Guid>
)
