/*
 * Pairs an audio item with its album's Guid; the Guid is serialized through its own serializer.
 */
package fi.selbenix.booklibraryui.feed

import fi.selbenix.common.Guid
import fi.selbenix.common.GuidKotlinSerializer
import kotlinx.serialization.Serializable

@Serializable
public data class AlbumTrack(
    val audioItem: AudioItem,
    @Serializable(with = GuidKotlinSerializer::class)
    val albumGuid: Guid,
)
