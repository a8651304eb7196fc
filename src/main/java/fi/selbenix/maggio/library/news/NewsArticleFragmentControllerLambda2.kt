/*
 * Puts three one-argument callbacks in one Function1, chosen by classId. Id 0 sends a set to the
 * controller's banner adapter helper, id 1 applies a mute flag to a parallax banner adapter, and
 * any other id sends a list to the audiobooks gateway.
 */
package fi.selbenix.maggio.library.news

import com.callara.displaysdk.adadapter.SASParallaxBannerAdapter
import com.callara.displaysdk.uicomponent.mutebutton.SASMuteButton

import fi.selbenix.booklibraryui.playlists.PlaylistsAudiobooksGateway

class NewsArticleFragmentControllerLambda2(val captured: Any?, val classId: Int) : Function1<Any?, Any?> {
    override fun invoke(arg: Any?): Any? {
        return when (classId) {
            0 -> NewsArticleFragmentController.`createNewArticleBannerAdapter$lambda$2`(
                captured as NewsArticleFragmentController?,
                arg as Set<*>
            )
            1 -> {
                val adapter = captured as SASParallaxBannerAdapter
                val muted = arg as Boolean
                // The mute button and the selected renderer are each updated only when present, so
                // a banner missing either one still gets the other muted.
                val controller = adapter.muteController
                if (controller != null) {
                    (controller as SASMuteButton).setMuted(muted)
                }
                adapter.selectedRenderer?.setMuted(muted, true)
                // This branch returns Unit, so the callback yields a value just like the
                // helper-backed branches.
                Unit
            }
            else -> PlaylistsAudiobooksGateway.`audiobooks$lambda$0`(
                captured as PlaylistsAudiobooksGateway,
                arg as List<*>
            )
        }
    }
}
