/*
 * Pairs an optional ratings summary with the user's own optional rating, either of which may be
 * absent.
 */
package fi.selbenix.booklibraryui.ratings

data class Rating(
    val summary: RatingsSummary?,
    val userRating: Int?,
)
