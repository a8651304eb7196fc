package fi.selbenix.editions.reader.editions.analytics.heatmap

import fi.selbenix.editions.reader.editions.EditionsSpreadModel

/**
 * Visibility of a spread's pages on a screen of the given size.
 */
data class SpreadVisibilityChange(
    val spreadModel: EditionsSpreadModel,
    val pagePair: String,
    val leftPageVisibility: PageVisibilityInfo?,
    val rightPageVisibility: PageVisibilityInfo?,
    val screenWidth: Int,
    val screenHeight: Int,
)
