/*
 * Holds read and shared items keyed by string, plus the completed days; EMPTY is an instance with
 * all three collections empty.
 */
package fi.selbenix.maggio.library.streak

import java.time.LocalDate

data class StreakLists(
    val read: Map<String, StreakListItem>,
    val shared: Map<String, StreakListItem>,
    val completedDays: Set<LocalDate>,
) {
    companion object {
        val EMPTY: StreakLists = StreakLists(
            read = emptyMap(),
            shared = emptyMap(),
            completedDays = emptySet(),
        )
    }
}
