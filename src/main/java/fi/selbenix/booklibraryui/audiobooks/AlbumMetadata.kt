/*
 * Wraps an Album with a version number, which defaults to 1 when omitted.
 */
package fi.selbenix.booklibraryui.audiobooks

import kotlinx.serialization.Serializable

@Serializable
data class AlbumMetadata(
    val album: Album,
    val version: Int = 1,
)
