/*
 * Builds the title, subtitle and description texts for a detail screen. The view mode decides the
 * source. The book or album mode reads the entry itself, and podcast episodes supply their series
 * title and HTML description. Any other mode describes a single audio item within a book.
 */
package fi.selbenix.booklibraryui.fragments.details

import fi.selbenix.booklibraryui.feed.AudioItem
import fi.selbenix.booklibraryui.feed.PodcastEpisode
import fi.selbenix.booklibraryui.fragments.BookDetailsFragment
import fi.selbenix.booklibraryui.metadata.BookMetadata
import fi.selbenix.booklibraryui.metadata.Metadata
import fi.selbenix.common.Guid

internal fun detailViewStrings(mode: BookDetailsFragment.ViewMode, metadata: Metadata, audioItemGuid: Guid?): DetailStrings {
  if (mode == BookDetailsFragment.ViewMode.BOOK_OR_ALBUM) {
    val isPodcast = metadata is PodcastEpisode

    return DetailStrings(
      mainTitle = metadata.title,
      subTitle = if (isPodcast) (metadata as PodcastEpisode).seriesTitle else metadata.authorOrArtist,
      description = metadata.description,
      htmlDescription = if (isPodcast) (metadata as PodcastEpisode).htmlDescription else null,
    )
  } else {
    // Any mode other than BOOK_OR_ALBUM needs a BookMetadata, and any other type throws
    // ClassCastException here.
    metadata as BookMetadata

    // If no item has this guid, the guid is null or there are no audio items, the main title and
    // description both end up null.
    val rightAudioItem: AudioItem? = metadata.audioItems?.firstOrNull { audioItemGuid == it.guid }

    return DetailStrings(
      mainTitle = rightAudioItem?.title,
      subTitle = metadata.title,
      description = rightAudioItem?.artist,
      htmlDescription = null,
    )
  }
}

internal data class DetailStrings(
  val mainTitle: String?,
  val subTitle: String?,
  val description: String?,
  val htmlDescription: String?,
)
