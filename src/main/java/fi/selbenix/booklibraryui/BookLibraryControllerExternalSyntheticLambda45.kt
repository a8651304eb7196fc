/*
 * Function1 holding one captured value: classId 0 logs an incoming Triple through
 * BookLibraryController.logAnalyticsEvent with the captured BooksMultiAnalytics, and any other id
 * forwards a clicked View to ReadingActivity.onViewClicked for the captured activity.
 */
package fi.selbenix.booklibraryui

import android.view.View
import fi.selbenix.booklibraryui.analytics.BooksMultiAnalytics
import fi.selbenix.booklibraryui.books.ReadingActivity

class BookLibraryControllerExternalSyntheticLambda45(
    @JvmField val captured: Any?,
    // Selects which of the merged lambda bodies runs
    @JvmField val classId: Int
) : Function1<Any?, Any?> {
    override fun invoke(value: Any?): Any? {
        return when (classId) {
            0 -> BookLibraryController.logAnalyticsEvent(
                captured as BooksMultiAnalytics,
                value as Triple<*, *, *>
            )
            else -> ReadingActivity.onViewClicked(
                captured as ReadingActivity,
                value as View
            )
        }
    }
}
