package fi.selbenix.booklibraryui.fragments

import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope

import fi.selbenix.booklibraryui.BookLibraryController
import fi.selbenix.booklibraryui.Provider

import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * Makes it so that the bottom content insets are applied to the given [recyclerView]
 * as its bottom padding, for as long as the fragment's view lives.
 */
fun applyContentBottomInset(
    fragment: Fragment,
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
                it.bottom
            )
        }
        .launchIn(fragment.viewLifecycleOwner.lifecycleScope)
}
