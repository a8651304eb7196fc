/*
 * A base for fragments that react to book library changes. On create, it waits for the library to
 * be loaded and then calls onBookLibraryUpdated for every update on that library, for as long as
 * the fragment's lifecycle scope lives. On resume, it records a breadcrumb and, unless it is a
 * CompositionFragment, marks that the user has shown interest in books content. Showing its tab
 * also adds a breadcrumb.
 */
package fi.selbenix.booklibraryui.fragments

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import fi.selbenix.booklibraryui.Provider
import fi.selbenix.booklibraryui.library.BookLibrary
import fi.selbenix.common.coroutines.launchWithOuterScope
import fi.selbenix.common.rx.valueOrThrow
import fi.selbenix.common.ui.tabbar.TabVisibility
import fi.selbenix.common.utils.RichieErrorReporting
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * Fragment that is notified through [onBookLibraryUpdated] whenever the [BookLibrary] is updated.
 */
abstract class BookLibraryListeningFragment: Fragment(), TabVisibility {
    private val bookLibrary = Provider.bookLibrary
    private val interestTracker = Provider.interestTracker

    abstract fun onBookLibraryUpdated(library: BookLibrary)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        launchWithOuterScope(lifecycleScope) {
            // Updates are only collected once this value has been obtained; if valueOrThrow
            // throws, this fragment gets no update callbacks.
            val library = bookLibrary.single.valueOrThrow()
            library.onLibraryUpdated
                    .onEach  { onBookLibraryUpdated(it) }
                    .launchIn(lifecycleScope)
        }
    }

    override fun onResume() {
        super.onResume()

        RichieErrorReporting.addBreadcrumb("Opened fragment: ${this.javaClass}")

        // Composition fragments do not mark interest in books content
        if (this !is CompositionFragment) {
            launchWithOuterScope(lifecycleScope) {
                // If the tracker has no value yet, the call is skipped and interest is not
                // recorded on this resume.
                interestTracker.valueOrNull()?.setHasShownInterestInBooksContent()
            }
        }
    }

    override fun onTabVisibilityChanged(visible: Boolean) {
        if (visible) {
            RichieErrorReporting.addBreadcrumb("Tab became visible with fragment: ${this.javaClass}")
        }
    }

}
