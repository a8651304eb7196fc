/*
 * Opens the detail screen that matches the runtime type of a library entry in the current book
 * library tab. Shared books go by guid and kind, podcast episodes by series and episode guids, and
 * playlists open a playlist screen. Any other entry is logged and nothing opens.
 */
package fi.selbenix.booklibraryui.fragments.details

import androidx.fragment.app.Fragment
import fi.selbenix.booklibraryui.feed.PodcastEpisode
import fi.selbenix.booklibraryui.feed.PodcastIdentifier
import fi.selbenix.booklibraryui.fragments.ActionBarUpdatingFragment
import fi.selbenix.booklibraryui.fragments.BookDetailsFragment
import fi.selbenix.booklibraryui.fragments.PlaylistFragment
import fi.selbenix.booklibraryui.metadata.Metadata
import fi.selbenix.booklibraryui.metadata.SharedBookMetadata
import fi.selbenix.booklibraryui.openFragmentInCurrentBookLibraryTab
import fi.selbenix.booklibraryui.playlists.PlaylistResponse
import fi.selbenix.common.Log

/**
 * Helper method to open the [BookDetailsFragment] for any [Metadata].
 */
public fun openDetailFragment(fragment: Fragment, metadata: Metadata) {
  val detailFragment: ActionBarUpdatingFragment = when (metadata) {
    is SharedBookMetadata -> BookDetailsFragment.createBookDetailsFragment(metadata.guid, metadata.kind)
    is PodcastEpisode -> {
      // Both guids are passed so the episode can be found within its series.
      val podcastIdentifier = PodcastIdentifier.SeriesAndEpisodeGuids(metadata.seriesGuid, metadata.guid)
      BookDetailsFragment.createPodcastDetailsFragment(podcastIdentifier)
    }
    is PlaylistResponse -> {
      PlaylistFragment.create(metadata)
    }
    else -> {
      Log.warn { "Unknown library entry type: $metadata" }
      // Returning here skips the tab navigation below, so an unknown entry only produces a
      // warning.
      return
    }
  }

  fragment.openFragmentInCurrentBookLibraryTab(detailFragment)
}
