package fi.selbenix.editions.reader.editions.analytics.heatmap

import kotlinx.serialization.Serializable

/** The part of one page that was on screen, as a heatmap entry reports it. */
@Serializable
data class PageViewport(
    val pageNumber: Int,
    val assetId: String,
    val normalizedRect: NormalizedRect,
)
