/*
 * Holds per-album playback preferences as a serializable value and turns a track list into the
 * list to play. It first filters by episode visibility, using a SettingsFilter to get each item's
 * guid and download state, then reverses the result when play order is inverted. By default it
 * plays in normal order, shows all episodes and plays the next episode automatically.
 */
package fi.selbenix.booklibraryui.settings

import kotlinx.serialization.Serializable

@Serializable
data class AlbumPlaybackSettings(
    val playOrder: PlayOrder = PlayOrder.Normal,
    val episodeVisibility: EpisodeVisibility = EpisodeVisibility.All,
    val playNextEpisodeAutomatically: PlayNextEpisodeAutomatically = PlayNextEpisodeAutomatically.Enabled,
) {

    @Serializable
    enum class PlayOrder {
        Normal,
        Inverted,
        ;

        fun invert(): PlayOrder = when (this) {
            Normal -> Inverted
            Inverted -> Normal
        }
    }

    @Serializable
    enum class EpisodeVisibility {
        All,
        Unplayed,
        Played,
        Downloaded,
    }

    @Serializable
    enum class PlayNextEpisodeAutomatically {
        Enabled,
        Disabled,
    }

    /**
     * Filtering happens only when a filter is given, and a null filter keeps every item. The play
     * order is still applied in both cases.
     */
    fun <T> applySettings(list: List<T>, filter: SettingsFilter<T>?): List<T> {
        val filtered = filter?.let { settingsFilter ->
            val readBooksListStore = settingsFilter.readBooksListStore
            list.filter { item ->
                val guid = settingsFilter.trackGuid(item)
                when (episodeVisibility) {
                    AlbumPlaybackSettings.EpisodeVisibility.All -> true
                    // When the filter has no read-books store, both Unplayed and Played keep every
                    // item.
                    AlbumPlaybackSettings.EpisodeVisibility.Unplayed -> readBooksListStore?.isCompleted(guid)?.not() ?: true
                    AlbumPlaybackSettings.EpisodeVisibility.Played -> readBooksListStore?.isCompleted(guid) ?: true
                    AlbumPlaybackSettings.EpisodeVisibility.Downloaded -> settingsFilter.isDownloaded(item)
                }
            }
        } ?: list

        return when (playOrder) {
            AlbumPlaybackSettings.PlayOrder.Normal -> filtered
            // For example, [a, b, c] filtered to [a, c] is returned as [c, a].
            AlbumPlaybackSettings.PlayOrder.Inverted -> filtered.reversed()
        }
    }
}
