/*
 * Describes the two kinds of row a playlist list shows: one header carrying title, cover and
 * download state, then track rows. Each row reports its kind through type, which defaults to
 * HEADER or TRACK.
 */
package fi.selbenix.booklibraryui.viewmodel

import fi.selbenix.booklibraryui.imageloading.CoverInfo
import fi.selbenix.common.Guid

public sealed class PlaylistViewModelItem {
    public enum class Type {
        HEADER,
        TRACK,
    }

    public abstract val type: Type

    public data class Header(
        val title: String,
        val coverInfo: CoverInfo,
        val downloadState: DownloadState,
        val playlistHasContent: Boolean,
        override val type: Type = Type.HEADER,
    ) : PlaylistViewModelItem()

    /**
     * index is the track's position in the playlist's track list, not its row position.
     */
    public data class Track(
        val title: String?,
        val artist: String?,
        val coverInfo: CoverInfo,
        val guid: Guid,
        val albumGuid: Guid,
        val index: Int,
        val isPlaying: Boolean,
        override val type: Type = Type.TRACK,
    ) : PlaylistViewModelItem()
}
