/*
 * Yields the host activity's ViewModelStore, so view models kept there live with the activity, not
 * the fragment.
 */
package fi.selbenix.booklibraryui.fragments

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

private class ActivityViewModelStoreProvider(
    private val fragment: Fragment,
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = fragment.requireActivity().viewModelStore
}
