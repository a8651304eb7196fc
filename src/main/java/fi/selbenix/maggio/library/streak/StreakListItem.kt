/*
 * One streak list entry: a publisher id and two optional instants.
 */
package fi.selbenix.maggio.library.streak

import java.time.Instant

data class StreakListItem(
    val publisherId: String,
    val itemDate: Instant?,
    val actionDate: Instant?,
)
