package fi.selbenix.maggio.library.streak

import java.time.LocalDate

/**
 * Queued actions and in-flight ids for read and share streak work.
 */
data class StreakLocalState(
    val readQueue: List<StreakAction>,
    val shareQueue: List<StreakAction>,
    val readPending: List<StreakPendingId>,
    val sharePending: List<StreakPendingId>,
    /**
     * Queued completed days.
     */
    val completedDayQueue: List<LocalDate>,
) {
    companion object {
        /**
         * Starting state with every queue and pending list empty; derive updated states from it
         * with copy().
         */
        val EMPTY: StreakLocalState = StreakLocalState(
            readQueue = emptyList(),
            shareQueue = emptyList(),
            readPending = emptyList(),
            sharePending = emptyList(),
            completedDayQueue = emptyList(),
        )
    }
}
