package fi.selbenix.booklibraryui

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import fi.selbenix.booklibraryui.databinding.BooklibraryuiMiniplayerBinding
import fi.selbenix.rxjava.Observable
import fi.selbenix.rxjava.Single

/**
 * Sets up the action bar of each library fragment (ActionBarUpdatingFragment). The library builds its own
 * (controllers.ActionBarController) unless the host hands one in.
 */
interface ActionBarProvider {
    /** Clicks on the bar's buttons; the fragments subscribe to act on them. */
    val onButtonClicked: Observable<ButtonClick>

    /**
     * Puts the bar for fragment into actionBarGroup. identifier is the fragment's navigation id, title its
     * title; the Single gives the bar's extra contents (a miniplayer), or null when it has none.
     */
    fun actionBar(
        fragment: Fragment,
        identifier: Int?,
        title: String?,
        actionBarGroup: ViewGroup,
        contentGroup: ViewGroup,
        extras: Extras?,
    ): Single<ExtraContents>?

    /** The fragment's view is gone: forget what was kept for it (by default nothing is kept). */
    fun onDestroyView(actionBarGroup: ViewGroup) {}

    /** The library's view is gone: drop the references to it. */
    fun onDestroyLibraryView()

    /** What a fragment offers beyond its id and title: a link to share. */
    data class Extras(val shareUrl: String?)

    /** A miniplayer that the bar holds, with its configuration. */
    data class ExtraContents(
        val miniplayerView: BooklibraryuiMiniplayerBinding?,
        val miniplayerConfig: MiniplayerController.Config?,
    )

    sealed class ButtonClick {
        /** Back from fragment: only that fragment pops its back stack. */
        data class Back(val fragment: Fragment) : ButtonClick()
        object Share : ButtonClick()
        object BookActions : ButtonClick()
    }
}
