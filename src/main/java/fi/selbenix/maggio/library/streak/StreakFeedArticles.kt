/*
 * Holds instants keyed by ID with separate countable and non-countable ID sets.
 */
package fi.selbenix.maggio.library.streak

import java.time.Instant

internal data class StreakFeedArticles(
    val dates: Map<String, Instant>,
    val countableIds: Set<String>,
    val nonCountableIds: Set<String>,
)
