/*
 * Serves two callbacks picked by classId. Id 0 passes a String and the captured controller to a
 * setupViews helper. Any other id passes a Position and the captured AudiobookPlayer to the
 * listening-position helper.
 */
package fi.selbenix.maggio.library.news

import fi.selbenix.booklibraryui.audiobooks.AudiobookPlayer
import fi.selbenix.booklibraryui.audiobooks.Position
import fi.selbenix.booklibraryui.controllers.ListeningPositionController

class NewsArticleFragmentControllerLambda22(val captured: Any?, val classId: Int) : Function1<Any?, Any?> {
    override fun invoke(arg: Any?): Any? {
        return when (classId) {
            0 -> NewsArticleFragmentController.`setupViews$lambda$38`(
                captured as NewsArticleFragmentController?,
                arg as String
            )
            else -> ListeningPositionController.`listeningPosition$lambda$0`(
                captured as AudiobookPlayer,
                arg as Position
            )
        }
    }
}
