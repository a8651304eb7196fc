/*
 * Puts two one-argument callbacks in one Function1 and picks between them by classId. Each call
 * passes both captured values and the argument to a static helper, casting each of them first.
 */
package fi.selbenix.maggio.library.news

import fi.selbenix.booklibraryui.playlists.PlaylistsAudiobooksGateway
import fi.selbenix.swiper.SwiperViewController

class NewsArticleFragmentControllerLambda13(
    val classId: Int,
    val captured0: Any?,
    val captured1: Any?
) : Function1<Any?, Any?> {
    override fun invoke(arg: Any?): Any? {
        // classId 0 goes to the news pager adapter helper, and any other value, such as 1, goes to
        // the playlists audiobooks helper. A captured value of the wrong type throws
        // ClassCastException.
        return when (classId) {
            0 -> NewsArticleFragmentController.`pagerAdapter$lambda$17`(
                captured0 as SwiperViewController<Any?>?,
                captured1 as NewsPagerAdapter,
                arg as NewsArticleFragmentArticles.Event
            )
            else -> PlaylistsAudiobooksGateway.`audiobooks$lambda$1`(
                captured0 as List<*>,
                captured1 as PlaylistsAudiobooksGateway,
                arg as Unit
            )
        }
    }
}
