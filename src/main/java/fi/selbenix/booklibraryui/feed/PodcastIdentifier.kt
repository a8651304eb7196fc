/*
 * Holds four parcelable ways to identify a podcast: series GUID, feed URL, series plus episode
 * GUIDs, or episode RSS id.
 */
package fi.selbenix.booklibraryui.feed

import android.os.Parcelable
import fi.selbenix.common.Guid
import kotlinx.parcelize.Parcelize

/**
 * Because the interface is sealed, a when over these cases can be exhaustive with no else branch.
 */
sealed interface PodcastIdentifier : Parcelable {
    @Parcelize
    data class SeriesGuid(val guid: Guid) : PodcastIdentifier

    @Parcelize
    data class FeedUrl(val feedUrl: String) : PodcastIdentifier

    @Parcelize
    data class SeriesAndEpisodeGuids(
        val seriesGuid: Guid,
        val episodeGuid: Guid,
    ) : PodcastIdentifier

    @Parcelize
    data class EpisodeRssId(val episodeRssId: String) : PodcastIdentifier
}
