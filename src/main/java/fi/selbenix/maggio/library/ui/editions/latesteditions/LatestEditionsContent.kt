/*
 * The three edition lists the latest-editions screen shows, one per card.
 */
package fi.selbenix.maggio.library.ui.editions.latesteditions

import fi.selbenix.editions.Edition

public data class LatestEditionsContent(
    val main: List<Edition>,
    val secondaryDateOnly: List<Edition>,
    val secondary: List<Edition>,
)
