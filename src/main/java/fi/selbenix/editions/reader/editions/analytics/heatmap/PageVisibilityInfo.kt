package fi.selbenix.editions.reader.editions.analytics.heatmap

import fi.selbenix.editions.reader.editions.Page

/**
 * The part of [page] that is on screen, as fractions of the page, and the zoom it is seen at.
 */
data class PageVisibilityInfo(
    val page: Page,
    val normalizedRect: NormalizedRect,
    val zoomScale: Float,
)
