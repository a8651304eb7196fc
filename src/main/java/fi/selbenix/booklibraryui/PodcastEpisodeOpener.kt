package fi.selbenix.booklibraryui

import android.app.Activity
import fi.selbenix.booklibraryui.audiobooks.PlaybackStartInfo
import fi.selbenix.booklibraryui.audiobooks.Position
import fi.selbenix.booklibraryui.controllers.BookLoadingController
import fi.selbenix.booklibraryui.feed.PodcastIdentifier
import fi.selbenix.booklibraryui.feed.PodcastProvider
import fi.selbenix.booklibraryui.feed.PodcastSeriesMetadata
import fi.selbenix.booklibraryui.library.BookLibrary
import fi.selbenix.common.rx.valueOrNull

/**
 * Opens podcast episodes by podcast series and episode identifiers.
 */
class PodcastEpisodeOpener(
    private val podcastProvider: PodcastProvider,
    private val bookLibrary: BookLibrary,
    private val bookLoadingController: BookLoadingController,
    private val activity: Activity,
) {
    /**
     * Loads the specified podcast series and its episodes via [podcastProvider], picks the needed episode
     * by [identifier], and sends it off to be consumed via [bookLoadingController]. Should the desired episode be already loaded
     * in the player of [bookLibrary], opens the player activity and resumes playback if it is paused.
     *
     * @param identifier The identifier of the podcast and episode. Only [PodcastIdentifier.EpisodeRssId] and
     * [PodcastIdentifier.SeriesAndEpisodeGuids] are supported.
     *
     * @return A `Result.success(Unit)` when podcast series and episode match, could be fetched and opened; otherwise `Result.failure(PodcastPlaybackException)`
     * containing a [PodcastPlaybackErrorCode] with more details.
     */
    suspend fun playEpisode(identifier: PodcastIdentifier): Result<Unit> {
        // A podcast that cannot be fetched ends the call with PodcastNotFound before any episode
        // lookup.
        val podcast = podcastProvider.networkFirstPodcast(identifier).valueOrNull()
            ?: return Result.failure(PodcastPlaybackErrorCode.PodcastNotFound.exception())

        // Only a null episode list gives NoEpisodesAvailable; an empty list falls through and
        // fails later as EpisodeNotFoundInPodcast.
        val episodes = podcast.episodes
            ?: return Result.failure(PodcastPlaybackErrorCode.NoEpisodesAvailable.exception())

        // The two supported identifiers match on different fields, rssGuid versus guid. With
        // duplicate ids the first matching episode wins.
        val episodeIndex = when (identifier) {
            is PodcastIdentifier.EpisodeRssId -> episodes.indexOfFirst { episode -> episode.rssGuid == identifier.episodeRssId }
            is PodcastIdentifier.SeriesAndEpisodeGuids -> episodes.indexOfFirst { episode -> episode.guid == identifier.episodeGuid }
            is PodcastIdentifier.FeedUrl, is PodcastIdentifier.SeriesGuid -> {
                // These identifiers are rejected only after the podcast has already been fetched.
                return Result.failure(PodcastPlaybackErrorCode.UnsupportedIdentifier.exception())
            }
        }
        // indexOfFirst returns -1 when nothing matches.
        if (episodeIndex < 0) {
            return Result.failure(PodcastPlaybackErrorCode.EpisodeNotFoundInPodcast.exception())
        }

        // The same index also sets the start position passed to openAudiobook below.
        val episode = episodes[episodeIndex]
        val existingPlayer = bookLibrary.audiobookPlayer
        // Already-loaded is judged by guid even when the lookup used the RSS id.
        if (existingPlayer?.currentTocEntry?.guid == episode.guid) {
            // The episode is already loaded.
            existingPlayer.audiobook.intentForPlayerActivity(activity, null)?.let {
                activity.startActivity(it)
            }
            // togglePlay would pause an episode that is already playing, so it is only called when
            // paused.
            if (!existingPlayer.isPlaying) {
                existingPlayer.togglePlay()
            }
        } else {
            val metadata = PodcastSeriesMetadata(podcast)
            bookLoadingController.openAudiobook(metadata, activity, PlaybackStartInfo(Position(episodeIndex, 0, 0.0), false))
        }
        // Success means the episode was found and either resumed or handed to
        // bookLoadingController.
        return Result.success(Unit)
    }
}
