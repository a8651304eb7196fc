package fi.selbenix.booklibraryui

import fi.selbenix.booklibraryui.controllers.Filter
import fi.selbenix.common.IntSize

/**
 * How the host app configures the library's views (from the books config of the appconfig). Every value
 * is optional; a missing one leaves the library's own default.
 */
data class BookLibraryUiConfiguration(
    /** Title of the library's top-level action bar. */
    val topLevelTitle: String? = null,
    /** Filters offered in the user's library, in this order. */
    val filtersConfiguration: List<Filter>? = null,
    val showBlurredDetailBackground: Boolean? = null,
    /** Cover size of the detail and podcast views. */
    val defaultCoverSize: IntSize? = null,
    val detailView: DetailView? = null,
    val podcastSeriesView: PodcastSeriesView? = null,
    /** Corner radius of covers, in percent of the cover's width. */
    val coverCornerRadiusRatio: Int? = null,
) {
    /** Text sizes (sp) of the detail view. */
    data class DetailView(
        val descriptionTextSize: Int?,
        val secondaryTitleTextSize: Int?,
        val titleTextSize: Int?,
        val detailTitleTextSize: Int?,
        val detailValueTextSize: Int?,
    )

    /** Text sizes (sp) of a podcast series' episode list. */
    data class PodcastSeriesView(
        val episodeTitleSize: Int?,
        val episodeDescriptionSize: Int?,
    )

    /** Corner radius for a cover coverWidth wide, or null when none is configured. */
    fun cornerRadius(coverWidth: Int): Int? = coverCornerRadiusRatio?.let { coverWidth * it / 100 }
}
