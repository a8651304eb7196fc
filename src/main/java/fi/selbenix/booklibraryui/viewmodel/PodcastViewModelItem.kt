/*
 * Models the rows of a podcast screen as a sealed hierarchy. A header variant carries show-level
 * text, cover and playback settings. An episode variant carries display flags, player state and a
 * start position. Each variant tags itself with a Type constant so list code can switch on it.
 */
package fi.selbenix.booklibraryui.viewmodel

import fi.selbenix.booklibraryui.audiobooks.Position
import fi.selbenix.booklibraryui.feed.PodcastEpisode
import fi.selbenix.booklibraryui.imageloading.CoverInfo
import fi.selbenix.booklibraryui.settings.AlbumPlaybackSettings
import fi.selbenix.common.Guid
import java.net.URL

sealed class PodcastViewModelItem {


    enum class Type {
        HEADER, EPISODE
    }

    /**
     * Each variant defaults this to its own constant, but a caller may pass another value.
     */
    abstract val type: Type

    data class Header(
        val title: String,
        val description: String?,
        val htmlDescription: String?,
        val coverUrl: URL?,
        val episodeVisibility: AlbumPlaybackSettings.EpisodeVisibility,
        val playNextEpisodeAutomatically: AlbumPlaybackSettings.PlayNextEpisodeAutomatically,
        override val type: Type = Type.HEADER
    ) : PodcastViewModelItem()  {

        val hasDescription: Boolean
            get() {
                // False only when both forms are null or blank; for example, a null plain
                // description with HTML "<p>x</p>" gives true.
                return !(description.isNullOrBlank() && htmlDescription.isNullOrBlank())
            }
    }

    data class Episode(
        val title: String,
        val description: String?,
        val coverInfo: CoverInfo?,
        val guid: Guid,
        val seriesGuid: Guid,
        val playerState: PlayerState,
        val showTopDivider: Boolean,
        val showMenuButton: Boolean,
        val isCompleted: Boolean?,
        val episode: PodcastEpisode,
        val startPosition: Position,
        override val type: Type = Type.EPISODE
    ) : PodcastViewModelItem()

    enum class PlayerState {
        PLAYING, PAUSED, NONE
    }
}
