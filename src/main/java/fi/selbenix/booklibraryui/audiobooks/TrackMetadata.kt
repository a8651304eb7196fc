/*
 * Serializable wrapper pairing one Track with a version number that defaults to 1.
 */
package fi.selbenix.booklibraryui.audiobooks

import kotlinx.serialization.Serializable

@Serializable
data class TrackMetadata(
    val track: Track,
    val version: Int = 1
)
