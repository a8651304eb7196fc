/*
 * Builds the rows of a podcast screen: a header row from the podcast and its playback settings,
 * then one row per episode with player state, completion status and start position. Saved
 * positions for all episodes are fetched in one batch before any episode row is made. The episode
 * rows then go through the settings filter, which can consult the read-books store and download
 * status. Only the episode rows are filtered, never the header.
 */
package fi.selbenix.booklibraryui.viewmodel

import fi.selbenix.booklibraryui.Provider
import fi.selbenix.booklibraryui.audiobooks.AudiobookPlayer
import fi.selbenix.booklibraryui.audiobooks.Position
import fi.selbenix.booklibraryui.audiobooks.adjustedPosition
import fi.selbenix.booklibraryui.feed.Podcast
import fi.selbenix.booklibraryui.imageloading.CoverInfoProvider
import fi.selbenix.booklibraryui.library.BookLibrary
import fi.selbenix.booklibraryui.library.isPodcastEpisodeDownloaded
import fi.selbenix.booklibraryui.readbookslist.ReadBooksListStore
import fi.selbenix.booklibraryui.settings.AlbumPlaybackSettings
import fi.selbenix.booklibraryui.settings.SettingsFilter
import fi.selbenix.common.Guid

data class PodcastViewModel(
    val items: List<PodcastViewModelItem>,
) {
    companion object {
        /**
         * Returns the header first, followed by the filtered episode rows.
         */
        suspend fun from(
            podcast: Podcast,
            player: AudiobookPlayer?,
            store: ReadBooksListStore?,
            fetchPositions: suspend (List<Guid>) -> Map<Guid, Position>,
            settings: AlbumPlaybackSettings,
            library: BookLibrary,
        ): PodcastViewModel {
            val result = mutableListOf<PodcastViewModelItem>()
            result += PodcastViewModelItem.Header(
                title = podcast.title,
                description = podcast.description,
                htmlDescription = podcast.htmlDescription,
                coverUrl = podcast.coverUrl,
                episodeVisibility = settings.episodeVisibility,
                playNextEpisodeAutomatically = settings.playNextEpisodeAutomatically,
            )
            // When no cover info provider is available, each episode gets a null cover info.
            val coverInfoProvider: CoverInfoProvider? = Provider.coverInfoProvider.get()

            // A podcast with null episodes fetches with an empty guid list and yields no episode
            // rows.
            val positions = fetchPositions(podcast.episodes?.map { it.guid } ?: emptyList())
            val episodes = podcast.episodes?.mapIndexed { i, episode ->
                val isCompleted = store?.isCompleted(episode.guid)
                PodcastViewModelItem.Episode(
                    title = episode.title,
                    description = episode.description,
                    coverInfo = coverInfoProvider?.coverInfoForMetadata(episode),
                    guid = episode.guid,
                    seriesGuid = podcast.guid,
                    playerState = if (player?.currentTocEntry?.guid == episode.guid) when (player?.isPlaying) {
                        true -> PodcastViewModelItem.PlayerState.PLAYING
                        else -> PodcastViewModelItem.PlayerState.PAUSED
                    } else PodcastViewModelItem.PlayerState.NONE,
                    // The first episode in the list is flagged
                    showTopDivider = i == 0,
                    showMenuButton = isCompleted != null,
                    isCompleted = isCompleted,
                    episode = episode,
                    startPosition = positions[episode.guid].adjustedPosition(
                        i,
                        episode.audioDuration
                    ),
                )
            } ?: emptyList()
            // The filter receives the store, a guid key and a per-episode downloaded check.
            result += settings.applySettings(
                episodes,
                SettingsFilter(
                    store,
                    PodcastViewModelItem.Episode::guid
                ) {
                    library.isPodcastEpisodeDownloaded(it.episode)
                }
            )
            return PodcastViewModel(result)
        }
    }
}
