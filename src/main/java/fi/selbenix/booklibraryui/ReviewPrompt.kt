package fi.selbenix.booklibraryui

import android.content.SharedPreferences
import fi.selbenix.common.NormalClock
import fi.selbenix.common.getDate
import fi.selbenix.common.interfaces.Clock
import fi.selbenix.common.putDate
import fi.selbenix.rxjava.Single
import java.util.Calendar

class ReviewPrompt(
    var reviewPromptConfig: BookLibraryConfig.ReviewPrompt,
    private val preferences: SharedPreferences,
    private val clock: Clock = NormalClock()
) {
    private val readBooksListStore = Provider.readBooksListStore

    /**
     * Determines if it is an opportune moment to prompt the user for a review
     * @return A boolean indicating if it's opportune to prompt the user
     *
     * Verify we haven't sampled the user too recently using the minimumDaysBetweenPrompts value
     * Then check the number of books they have read. Then check on how long they've been as a user.
     */
    fun opportuneMomentForReviewPrompt(): Single<Boolean> {
        val minimumDaysBetweenPrompts = reviewPromptConfig.minimumDaysBetweenPrompts
        val lastPromptDate = preferences.getDate("lastpromptdate")
        val today = clock.currentDate

        if (lastPromptDate != null) {
            val threshold = Calendar.getInstance()
            threshold.time = today
            // The cooldown ends exactly minimumDaysBetweenPrompts days before now: with 30, a
            // prompt 10 days ago returns false and one 31 days ago passes.
            threshold.add(Calendar.DAY_OF_YEAR, -minimumDaysBetweenPrompts)
            if (lastPromptDate.after(threshold.time)) {
                return Single.just(false)
            }
        }

        return readBooksListStore.single.map { readBooksListStore ->
            val items = readBooksListStore?.value?.serverReadBooksList?.items ?: emptyList()

            val minimumBooksRead = reviewPromptConfig.minimumBooksRead
            if (items.size < minimumBooksRead) {
                return@map false
            }

            val minimumDaysAsUser = reviewPromptConfig.minimumDaysAsUser
            val oldestDate = items.minOf { it.addDate }

            // Integer division truncates to whole days, so 47 hours counts as 1 day.
            val daysAsUser = (today.time - oldestDate.time) / (24 * 60 * 60 * 1000)
            if (daysAsUser < minimumDaysAsUser) {
                return@map false
            }

            // Update last prompt date so it won't be shown too often
            val editor = preferences.edit()
            // Written only on a true result, so a refusal never restarts the cooldown; apply()
            // saves asynchronously.
            editor.putDate("lastpromptdate", today)
            editor.apply()
            return@map true
        }
    }
}
