package fi.selbenix.booklibraryui

import android.view.View

/** The host's say in the featured composition's header: it updates the header view when it is bound. */
interface FeaturedHeaderViewUpdater {
    fun updateView(view: View)
}
