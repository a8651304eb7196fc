/*
 * Describes a playable item with optional display fields and a required audio asset. Byte length
 * and duration are read from the asset each time and are not stored here.
 */
package fi.selbenix.booklibraryui.audiobooks

import fi.selbenix.booklibraryui.feed.AudioAsset
import fi.selbenix.common.Guid

import java.net.URL

data class ItemMetadata(
    val title: String? = null,
    val artist: String? = null,
    val guid: Guid? = null,
    val coverImageUrl: URL? = null,
    val audioAsset: AudioAsset
) {
    val byteLength: Long
        get() = audioAsset.byteLength

    val duration: Int
        get() = audioAsset.duration
}
