/*
 * Snapshot of one item's playback: its guid, media kind, position, shuffle flag and repeat mode,
 * encodable both by kotlinx.serialization and by Java serialization.
 */
package fi.selbenix.booklibraryui

import fi.selbenix.booklibraryui.audiobooks.Position
import fi.selbenix.booklibraryui.audiobooks.RepeatMode
import fi.selbenix.booklibraryui.feed.MediaKind
import fi.selbenix.common.Guid
import fi.selbenix.common.GuidKotlinSerializer
import kotlinx.serialization.Serializable

/**
 * The guid field is encoded through GuidKotlinSerializer instead of a default serializer.
 */
@Serializable
data class PlayerState(
    @Serializable(with = GuidKotlinSerializer::class)
    val guid: Guid,
    val mediaKind: MediaKind,
    val position: Position,
    val isShuffled: Boolean,
    val repeatMode: RepeatMode,
) : java.io.Serializable
