/*
 * Dispatches by classId. Id 0 passes the captured feed article and an article identification to a
 * controller helper. Any other id stores the given layout coordinates, which may be null, into the
 * captured Compose MutableState.
 */
package fi.selbenix.maggio.library.news

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.LayoutCoordinates

class NewsArticleFragmentControllerLambda4(val captured: Any?, val classId: Int) : Function1<Any?, Any?> {
    override fun invoke(arg: Any?): Any? {
        return when (classId) {
            0 -> NewsArticleFragmentController.`rendererSize$lambda$40`(
                captured as NewsArticleFeedArticle,
                arg as NewsArticleIdentification
            )
            else -> {
                (captured as MutableState<LayoutCoordinates?>).value = arg as LayoutCoordinates?
                Unit
            }
        }
    }
}
