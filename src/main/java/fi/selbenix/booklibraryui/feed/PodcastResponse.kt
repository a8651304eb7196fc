/*
 * Maps a serialized response whose "data" field holds the Podcast.
 */
package fi.selbenix.booklibraryui.feed

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PodcastResponse(
    @SerialName("data")
    val podcast: Podcast,
)
