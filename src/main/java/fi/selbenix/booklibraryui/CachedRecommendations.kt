/*
 * Holds a list of Recommendations as one value with value-based equality.
 */
package fi.selbenix.booklibraryui

import fi.selbenix.booklibraryui.recommendations.Recommendations

data class CachedRecommendations(
    val recommendations: List<Recommendations>,
)
