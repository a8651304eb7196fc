package fi.selbenix.editions.reader.crosswords

import android.content.Context
import fi.selbenix.common.utils.AndroidVersionUtils

/** Highlights crossword puzzle cells to advertise interactivity.
 *
 * When the user hasn't interacted with any crossword puzzles, [opportunityToHighlight] makes crossword puzzle cells
 * pulse once. The reminder counter is increased at most once per session, and highlighting stops once the counter
 * exceeds 10.
 *
 * Calling [userHasInteractedWithPuzzles] stops any further highlighting.
 */
class PuzzleViewHighlightCoordinator(private val view: PuzzleView, private val context: Context) {
    fun opportunityToHighlight() {
        val preferences = AndroidVersionUtils.legacyPreferences(context)
        if (preferences.getBoolean("fi.selbenix.puzzles.user_has_interacted", false)) return
        val numHighlightedTimes = preferences.getInt("fi.selbenix.puzzles.num_interactive_reminders", 0)
        // Stored counts 0 through 10 still highlight, so reminders can appear in up to 11
        // sessions.
        if (numHighlightedTimes > 10) return
        // Counts once per session; later calls in the same session flash without incrementing.
        if (!hintShownInSession) {
            preferences.edit().putInt("fi.selbenix.puzzles.num_interactive_reminders", numHighlightedTimes + 1).apply()
        }
        hintShownInSession = true
        view.flash()
    }

    fun userHasInteractedWithPuzzles() {
        val preferences = AndroidVersionUtils.legacyPreferences(context)
        preferences.edit().putBoolean("fi.selbenix.puzzles.user_has_interacted", true).apply()
    }

    companion object {
        /**
         * Shared by all instances and reset only when the process restarts, so a "session" is the
         * process lifetime.
         */
        private var hintShownInSession = false
    }
}
