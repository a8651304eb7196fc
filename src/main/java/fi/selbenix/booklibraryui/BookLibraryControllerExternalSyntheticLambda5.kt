/*
 * Function0 that calls into its captured object: classId 0 returns the library view of a
 * BookLibraryController, and any other id returns News3000Fragment.fragmentContent for the
 * captured fragment.
 */
package fi.selbenix.booklibraryui

import fi.selbenix.maggio.library.news.News3000Fragment

class BookLibraryControllerExternalSyntheticLambda5(
    @JvmField val captured: Any?,
    // Selects which of the merged lambda bodies runs
    @JvmField val classId: Int
) : Function0<Any?> {
    override fun invoke(): Any? {
        return when (classId) {
            0 -> BookLibraryController.getLibraryView(captured as BookLibraryController)
            else -> News3000Fragment.fragmentContent(captured as News3000Fragment)
        }
    }
}
