package fi.selbenix.maggio.library.streak

import java.time.Instant

/**
 * date may be null while rawDate keeps the feed's text.
 */
data class StreakFeedArticle(
    val publisherId: String,
    val date: Instant?,
    /** The date as returned by the feed. */
    val rawDate: String?,
    val children: List<StreakFeedArticle> = emptyList(),
    val streakCountable: Boolean = true,
)
