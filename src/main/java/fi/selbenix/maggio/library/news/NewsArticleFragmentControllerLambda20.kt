/*
 * Chooses by classId between the controller's view-based rendererSize helper (0) and the
 * audiobooks gateway's Unit callback (any other id). Nothing is captured.
 */
package fi.selbenix.maggio.library.news

import android.view.View

import fi.selbenix.booklibraryui.playlists.PlaylistsAudiobooksGateway

class NewsArticleFragmentControllerLambda20(val classId: Int) : Function1<Any?, Any?> {
    override fun invoke(arg: Any?): Any? {
        return when (classId) {
            0 -> NewsArticleFragmentController.`rendererSize$lambda$32`(arg as View)
            else -> PlaylistsAudiobooksGateway.`audiobooks$lambda$2`(arg as Unit)
        }
    }
}
