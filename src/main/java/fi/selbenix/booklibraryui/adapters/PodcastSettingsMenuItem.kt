/*
 * Lists the podcast settings menu choices as one sealed type. Three choices are fixed singletons,
 * and two carry the chosen AlbumPlaybackSettings value.
 */
package fi.selbenix.booklibraryui.adapters

import fi.selbenix.booklibraryui.settings.AlbumPlaybackSettings

internal sealed interface PodcastSettingsMenuItem {
    data object InvertOrder: PodcastSettingsMenuItem
    data object MarkAllAsListened: PodcastSettingsMenuItem
    data object MarkAllAsUnlistened: PodcastSettingsMenuItem
    data class ChangeEpisodeVisibility(val episodeVisibility: AlbumPlaybackSettings.EpisodeVisibility): PodcastSettingsMenuItem
    data class ChangePlayNextEpisodeAutomatically(val playNextEpisodeAutomatically: AlbumPlaybackSettings.PlayNextEpisodeAutomatically): PodcastSettingsMenuItem
}
