/*
 * Opens an audiobook episode from the book details screen: it filters the series' episodes by the
 * album's playback settings, finds this episode's place there, adjusts its saved position, then
 * asks the fragment's loading controller to start playback.
 */
package fi.selbenix.booklibraryui.fragments

import fi.selbenix.booklibraryui.audiobooks.PlaybackStartInfo
import fi.selbenix.booklibraryui.audiobooks.adjustedPosition
import fi.selbenix.booklibraryui.feed.PodcastEpisode
import fi.selbenix.booklibraryui.feed.PodcastSeriesMetadata
import fi.selbenix.booklibraryui.library.isPodcastEpisodeDownloaded
import fi.selbenix.booklibraryui.metadata.Metadata
import fi.selbenix.booklibraryui.settings.AlbumPlaybackSettings
import fi.selbenix.booklibraryui.settings.SettingsFilter

internal class OpenAudiobookAction(
    private val fragment: BookDetailsFragment,
    private val podcastMetadata: PodcastSeriesMetadata,
    private val metadata: Metadata,
) {
    suspend fun run() {
        // Falls back to default settings when the store has no value or no entry for this series
        // guid.
        val settings =
            fragment.albumPlaybackSettingsStore.valueOrNull()?.get(podcastMetadata.guid) ?: AlbumPlaybackSettings()
        // With no loaded library, nothing is opened and the call returns quietly.
        val bookLibrary = fragment.bookLibrary.valueOrNull() ?: return
        val readBooksListStore = fragment.readBooksListStore.value().value
        // The filter receives the read-books list plus functions giving each episode's guid and
        // download state.
        val episodes = settings.applySettings(
            podcastMetadata.episodes,
            SettingsFilter(
                readBooksListStore,
                { episode: PodcastEpisode -> episode.guid },
                { episode: PodcastEpisode -> bookLibrary.isPodcastEpisodeDownloaded(episode) },
            ),
        )

        // indexOf yields -1 when this episode is not in the filtered list; that index passes to
        // adjustedPosition unchanged.
        val episodeIndex = episodes.indexOf(metadata)
        val lastPosition = bookLibrary.audioPosition(metadata.guid)
        val adjustedPosition = lastPosition.adjustedPosition(
            episodeIndex,
            metadata.audioDuration,
        )

        // Nothing opens when bookLoadingController is null.
        fragment.bookLoadingController?.openAudiobook(
            podcastMetadata,
            fragment.activity,
            PlaybackStartInfo(adjustedPosition, false),
        )
    }
}
