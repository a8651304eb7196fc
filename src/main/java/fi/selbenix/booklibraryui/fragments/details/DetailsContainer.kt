/*
 * Builds the label/value detail rows for a book page and the date/duration text for a podcast
 * episode. populateDetails clears its container, builds publication-date items (split into
 * audiobook and ebook dates when they differ) ahead of the common metadata items, and drops items
 * with no value. It then pairs the remaining items two per row, or one per row in single mode, and
 * inflates one row binding per pair, applying text sizes from the configuration when they are
 * given. setPodcastDetails hides its container when both the date and the duration are missing.
 * Otherwise it fills two text views so that whichever value exists comes first.
 */
package fi.selbenix.booklibraryui.fragments.details

import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import fi.selbenix.booklibraryui.BookLibraryUiConfiguration
import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.audiobooks.DurationFormatter
import fi.selbenix.booklibraryui.databinding.BooklibraryuiBookDetailItemBinding
import fi.selbenix.booklibraryui.extensions.formatDuration
import fi.selbenix.booklibraryui.feed.PodcastEpisode
import fi.selbenix.booklibraryui.metadata.Metadata
import fi.selbenix.booklibraryui.metadata.SharedBookMetadata
import fi.selbenix.common.Guid

internal fun populateDetails(
    detailsContainer: ViewGroup,
    metadata: Metadata,
    guid: Guid?,
    mode: DetailListMode,
    detailView: BookLibraryUiConfiguration.DetailView?,
) {
    // Clearing first makes repeated calls replace the rows instead of appending to them; because
    // it runs before the context check, even the early return leaves the container empty.
    detailsContainer.removeAllViews()

    // Without a context the function stops here, after clearing but before any visibility change.
    val context = detailsContainer.context ?: return
    // One timestamp is read up front so that every past-or-upcoming decision below compares
    // against the same instant.
    val currentTimestamp = System.currentTimeMillis()

    val sharedMetadata = metadata as? SharedBookMetadata
    // For shared metadata with a guid, the duration comes from the audio item matching that guid,
    // or null if none matches; in every other case it comes from the metadata's own audioDuration.
    val audioDuration = if (sharedMetadata == null || guid == null) {
        metadata.audioDuration
    } else {
        sharedMetadata.audioItem(guid)?.duration
    }

    // This order is the display order after the availability items. Items are listed
    // unconditionally because those with null or empty values are filtered out later. Every
    // sharedMetadata field is null when metadata is not a SharedBookMetadata.
    val commonDetails = listOf(
        DetailItem(
            title = context.getString(R.string.booklibraryui_publisher),
            value = sharedMetadata?.publisherName,
        ),
        DetailItem(
            title = context.getString(R.string.booklibraryui_language),
            value = sharedMetadata?.extraMetadata?.language,
        ),
        DetailItem(
            title = context.getString(R.string.booklibraryui_page_count),
            value = sharedMetadata?.extraMetadata?.pageCount?.toString(),
        ),
        DetailItem(
            title = context.getString(R.string.booklibraryui_category),
            value = sharedMetadata?.extraMetadata?.category,
        ),
        DetailItem(
            title = context.getString(R.string.booklibraryui_audiobook_narrator),
            value = sharedMetadata?.extraMetadata?.audiobookNarrator,
        ),
        DetailItem(
            title = context.getString(R.string.booklibraryui_audiobook_length),
            value = formatDuration(DurationFormatter, context, audioDuration),
            accessibilityValue = audioDuration?.let {
                // The spoken form is built separately from the visible value and exists only when
                // a duration exists.
                DurationFormatter.accessibilityFormatSeconds(context.resources, it)
            },
        ),
        DetailItem(
            title = context.getString(R.string.booklibraryui_track_composed_by),
            value = guid?.let { sharedMetadata?.audioItem(it) }?.composedBy,
        ),
        DetailItem(
            title = context.getString(R.string.booklibraryui_track_lyrics_by),
            value = guid?.let { sharedMetadata?.audioItem(it) }?.lyricsBy,
        ),
        DetailItem(
            title = context.getString(R.string.booklibraryui_track_arranged_by),
            value = guid?.let { sharedMetadata?.audioItem(it) }?.arrangedBy,
        ),
        DetailItem(
            title = context.getString(R.string.booklibraryui_translator),
            value = sharedMetadata?.extraMetadata?.translation,
        ),
        DetailItem(
            title = context.getString(R.string.booklibraryui_original_publication_date),
            value = sharedMetadata?.extraMetadata?.originalPublicationDate,
        ),
    )

    // Two separate dates are shown only when both the ebook and the audio publication dates exist
    // and their millisecond times differ; equal or missing dates fall back to a single publication
    // item.
    val availabilityDetails = if (metadata.publicationDate != null &&
        sharedMetadata?.audioPublicationDate != null &&
        metadata.publicationDate?.time?.equals(sharedMetadata?.audioPublicationDate?.time) == false
    ) {

        // A date at or before now gets the published title and a later one gets the upcoming
        // title; the 0L fallback cannot apply here because the branch condition already requires
        // the date.
        val audiobookPublicationTitle = if (currentTimestamp >= sharedMetadata?.audioPublicationDate?.time ?: 0L) {
            context.getString(R.string.booklibraryui_audiobook_publication_date)
        } else {
            context.getString(R.string.booklibraryui_upcoming_audiobook_publication_date)
        }

        val ebookPublicationTitle = if (currentTimestamp >= metadata.publicationDate?.time ?: 0L) {
            context.getString(R.string.booklibraryui_ebook_publication_date)
        } else {
            context.getString(R.string.booklibraryui_upcoming_ebook_publication_date)
        }

        listOf(
            DetailItem(
                title = audiobookPublicationTitle,
                value = sharedMetadata?.audioPublicationDate?.let {
                    // Visible text uses the device's short date format, and the accessibility text
                    // uses the long format.
                    DateFormat.getDateFormat(context).format(it)
                },
                accessibilityValue = sharedMetadata?.audioPublicationDate?.let {
                    DateFormat.getLongDateFormat(context).format(it)
                },
            ),
            DetailItem(
                title = ebookPublicationTitle,
                value = metadata.publicationDate?.let {
                    DateFormat.getDateFormat(context).format(it)
                },
                accessibilityValue = metadata.publicationDate?.let {
                    DateFormat.getLongDateFormat(context).format(it)
                },
            ),
        )
    } else {
        // With no publicationDate the 0L fallback makes this check true, so the published title is
        // used.
        val publicationDateTitle = if (currentTimestamp >= metadata.publicationDate?.time ?: 0L) {
            context.getString(R.string.booklibraryui_published_year)
        } else {
            context.getString(R.string.booklibraryui_upcoming_publication_date)
        }

        listOf(
            DetailItem(
                title = publicationDateTitle,
                value = metadata.publicationDate?.let {
                    // Without a publicationDate, the published year string from the extra metadata
                    // is shown as it is, with no accessibility value.
                    DateFormat.getDateFormat(context).format(it)
                } ?: sharedMetadata?.extraMetadata?.publishedYear,
                accessibilityValue = metadata.publicationDate?.let {
                    DateFormat.getLongDateFormat(context).format(it)
                },
            ),
        )
    }

    // Availability items come first. This filter is what removes every detail without a value,
    // including a duration for which formatDuration gave null or empty text.
    val allDetails = (availabilityDetails + commonDetails).filterNot { it.value.isNullOrEmpty() }

    // When nothing remains the container is hidden, and the loop below adds no rows.
    detailsContainer.isVisible = allDetails.isNotEmpty()
    // Details are shown two per row, except in single mode
    val detailPairs = allDetails.fold(mutableListOf<Pair<DetailItem, DetailItem?>>()) { acc, detail ->
        if (acc.isNotEmpty() && acc.last().second == null && mode != DetailListMode.SINGLE) {
            // A new item fills the empty right slot of the last pair. For example, items A to E in
            // paired mode give (A,B), (C,D), (E,null); in single mode each item gets its own pair
            // with a null second.
            acc[acc.lastIndex] = acc.last().copy(second = detail)
        } else {
            // A new pair is started when the list is empty, when the last pair is already full, or
            // always in SINGLE mode.
            acc.add(Pair(detail, null))
        }
        acc
    }
    val inflater = LayoutInflater.from(context)
    detailPairs.forEach { (detail1, detail2) ->
        val detailItemBinding = BooklibraryuiBookDetailItemBinding.inflate(inflater)
        detailItemBinding.bookDetailLeftTitle.text = detail1.title
        detailItemBinding.bookDetailLeftDescription.text = detail1.value
        // The content description is set only when an accessibility value exists.
        detail1.accessibilityValue?.let { detailItemBinding.bookDetailLeftDescription.contentDescription = it }

        if (detail2 != null) {
            detailItemBinding.bookDetailRightTitle.text = detail2.title
            detailItemBinding.bookDetailRightDescription.text = detail2.value
            detail2.accessibilityValue?.let { detailItemBinding.bookDetailRightDescription.contentDescription = it }
        } else {
            // A lone last item hides the whole right column.
            detailItemBinding.bookDetailContainerRight.isVisible = false
        }

        // Configured sizes are applied to both columns, even a hidden right one, and
        // TextView.textSize reads the value in scaled pixels.
        detailView?.detailTitleTextSize?.let {
            detailItemBinding.bookDetailLeftTitle.textSize = it.toFloat()
            detailItemBinding.bookDetailRightTitle.textSize = it.toFloat()
        }

        detailView?.detailValueTextSize?.let {
            detailItemBinding.bookDetailLeftDescription.textSize = it.toFloat()
            detailItemBinding.bookDetailRightDescription.textSize = it.toFloat()
        }

        detailsContainer.addView(detailItemBinding.root)
    }
}

internal fun setPodcastDetails(
    data: PodcastEpisode,
    podcastDetailsContainer: View,
    timeContainer: TextView,
    dateContainer: TextView,
) {
    // With neither value there is nothing to show, so the container is hidden and both text views
    // keep their previous text.
    if (data.publicationDate == null && data.audioDuration == null) {
        podcastDetailsContainer.isVisible = false
        return
    }
    // Visibility is set explicitly because an earlier call may have hidden the container.
    podcastDetailsContainer.isVisible = true

    val context = podcastDetailsContainer.context

    val formattedDate = if (data.publicationDate != null) {
        val format = DateFormat.getDateFormat(context)
        val date = data.publicationDate
        format.format(date)
    } else {
        null
    }

    val formattedDuration = if (data.audioDuration != null) {
        // The duration is truncated to whole seconds by toInt and shown as hours and minutes only,
        // using separators from string resources.
        DurationFormatter.formatSeconds(
            seconds = data.audioDuration.toInt(),
            hoursSeparator = context.getString(R.string.audiobooksTotalTimeRemainingHoursSeparator),
            minutesSeparator = context.getString(R.string.audiobooksTotalTimeRemainingMinutesSeparator),
            padMinutes = false,
            includeSeconds = false,
        )
    } else {
        null
    }

    // With a date, the date goes into timeContainer and the duration (possibly null) into
    // dateContainer; with only a duration, it goes into timeContainer and dateContainer is
    // cleared.
    timeContainer.text = formattedDate ?: formattedDuration
    dateContainer.text = if (formattedDate != null) formattedDuration else null
}
