/*
 * Parses the track metadata reply, reading tracks from its data field.
 */
package fi.selbenix.booklibraryui.playlists

import com.google.gson.annotations.SerializedName
import fi.selbenix.booklibraryui.feed.AudioItem

data class TrackMetadataResponse(
    @field:SerializedName("data") val tracks: List<AudioItem>
)
