/*
 * Serializable library snapshot holding tracks and albums in two maps keyed by Guid.
 */
package fi.selbenix.booklibraryui.audiobooks

import fi.selbenix.common.Guid
import kotlinx.serialization.Serializable

@Serializable
data class TrackLibraryMetadata(
    val tracks: Map<Guid, Track>,
    val albums: Map<Guid, Album>
)
