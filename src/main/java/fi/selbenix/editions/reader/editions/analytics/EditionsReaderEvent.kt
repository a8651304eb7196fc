package fi.selbenix.editions.reader.editions.analytics

import fi.selbenix.editions.reader.editions.EditionsLink
import fi.selbenix.editions.reader.editions.analytics.heatmap.EditionsHeatmapPayload

/**
 * Analytics events tracked by the reader
 *
 */
sealed class EditionsReaderEvent {
    /**
     * Tracked on opening link during an edition.
     *
     * @property link The [EditionsLink] as configured in the Reader
     */
    data class DidOpenLink(val link: EditionsLink) : EditionsReaderEvent()

    /**
     * Tracked when navigating to an article page (single or spread) in an edition
     *
     * @property pageIndex Zero based document page index
     * @property contentPageIndex Zero based page index of the article page within the current content, or null
     * @property gesture [EditionsReaderGesture] which was used to navigate to the page
     * @property orientation [EditionsReaderOrientation] of the reader
     */
    data class DidNavigateToPage(
        val pageIndex: Int,
        val contentPageIndex: Int?,
        val gesture: EditionsReaderGesture,
        val orientation: EditionsReaderOrientation,
    ) : EditionsReaderEvent()

    /**
     * Tracked when navigating to a spread
     *
     * @property leftPageIndex index of the left page undernearth the gridview
     * @property leftContentPageIndex index of the left page content undernearth the gridview
     * @property rightPageIndex index of the right page undernearth the gridview
     * @property rightContentPageIndex index of the right page content undernearth the gridview
     * @property gesture [EditionsReaderGesture] which was used to navigate to the spread
     * @property orientation [EditionsReaderOrientation] of the reader
     */
    data class DidNavigateToSpread(
        val leftPageIndex: Int,
        val leftContentPageIndex: Int,
        val rightPageIndex: Int,
        val rightContentPageIndex: Int,
        val gesture: EditionsReaderGesture,
        val orientation: EditionsReaderOrientation,
    ) : EditionsReaderEvent()

    /**
     * Tracked when opening the grid view of article pages (single or spread) in an edition
     *
     * @property gesture [EditionsReaderGesture] which was used to open the grid view
     * @property orientation [EditionsReaderOrientation] of the grid view
     */
    data class DidNavigateToGridView(val gesture: EditionsReaderGesture, val orientation: EditionsReaderOrientation) :
        EditionsReaderEvent()

    /**
     * Tracked when navigating from grid view of a spread to some page (and optionally a specific spread)
     * and grid view is closed
     *
     */
    data object DidNavigateFromPageGridView : EditionsReaderEvent()

    /**
     * Tracked on rotating between landscape and portrait orientation
     *
     * @property orientation [EditionsReaderOrientation] after the rotation
     */
    data class DidRotateToOrientation(val orientation: EditionsReaderOrientation) : EditionsReaderEvent()

    /**
     * Tracked on starting to fill pressing the write mode button during a crossword
     *
     * @property pageIndex Zero based document page index
     * @property contentPageIndex Zero based page index of the article page within the current content
     * @property orientation [EditionsReaderOrientation] of the crossword
     */
    data class DidStartFillingCrossword(
        val pageIndex: Int,
        val contentPageIndex: Int,
        val orientation: EditionsReaderOrientation,
    ) : EditionsReaderEvent()

    /**
     * Tracked when toc is open
     */
    data class DidOpenTOCList(
        val orientation: EditionsReaderOrientation,
    ) : EditionsReaderEvent()

    /**
     * Tracked when toc is closed
     */
    data class DidCloseTOCList(
        val orientation: EditionsReaderOrientation,
    ) : EditionsReaderEvent()

    /**
     * Tracked when the reader knows the current read regions.
     *
     * @property heatmapPayload [EditionsHeatmapPayload] with the highlighted read regions.
     */
    data class DidReadSpread(val heatmapPayload: EditionsHeatmapPayload) : EditionsReaderEvent()
}
