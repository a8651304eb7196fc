package fi.selbenix.booklibraryui.fragments

import android.view.ViewGroup

import androidx.fragment.app.f0

import fi.selbenix.booklibraryui.BookLibraryController
import fi.selbenix.booklibraryui.Provider

import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import unnamed.wf5

/**
 * Makes it so that the bottom content insets are applied to the given [recyclerView]
 * as its bottom padding, for as long as the fragment's view lives.
 */
fun applyContentBottomInset(
    fragment: f0,
    recyclerView: ViewGroup,
) {
    // Without a controller, UI helpers or an insets provider, no padding is applied.
    val contentInsets = Provider.bookLibraryController
        .get()
        ?.uiHelpers
        ?.contentInsets
        ?.invoke(fragment)
        ?: return

    // Lets list content scroll beneath the bottom inset instead of being clipped at the padding.
    recyclerView.clipToPadding = false

    contentInsets
        .onEach {
            // Only the bottom padding follows the insets; the other sides keep their current
            // values.
            recyclerView.setPadding(
                recyclerView.paddingLeft,
                recyclerView.paddingTop,
                recyclerView.paddingRight,
                it.d
            )
        }
        .launchIn(wf5.d(fragment.viewLifecycleOwner))
}
