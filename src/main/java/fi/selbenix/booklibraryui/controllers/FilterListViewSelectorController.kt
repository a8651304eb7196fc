/*
 * Shows one selector's current filter as an icon and a label, and opens a filter list fragment to
 * change it. The state lives in companion maps keyed by UUID, so the fragment needs only the UUID
 * to write a choice back through setSelection. The callback registered in init refreshes the view
 * and then forwards the filter to the listener. onDestroyView removes that callback, so later
 * setSelection calls for this UUID only store the value.
 */
package fi.selbenix.booklibraryui.controllers

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.openFragmentInCurrentBookLibraryTab
import java.util.UUID

class FilterListViewSelectorController(
    view: View,
    private val uuid: UUID,
    private val selectionListener: FilterSelector.SelectionListener
) : FilterSelector {

    private val icon: ImageView
    private val label: TextView

    /**
     * Falls back to ALL while nothing has been stored for this UUID.
     */
    override fun getCurrentSelection(): Filter = selections[uuid] ?: Filter.ALL

    init {

        icon = view.findViewById(R.id.booklibraryuiFilterItemIcon)!!
        label = view.findViewById(R.id.booklibraryuiFilterItem)!!

        selectionListeners[uuid] = fun (filter: Filter) {
            updateView()
            selectionListener.onSelectionDidChange(filter)
        }

    }

    // Implement FilterSelector

    override fun verifyCurrentFilterSelection() { }
    override fun onDestroyView() {
        selectionListeners.remove(uuid)
    }

    fun showSelectorView(fragment: Fragment, filters: List<Filter>) {
        fragment.openFragmentInCurrentBookLibraryTab(
            FilterSelectorFragment.create(
                filters,
                uuid,
                getCurrentSelection()
            )
        )
    }

    fun updateView() {
        icon.setImageResource(getCurrentSelection().imageResourceId)
        label.setText(getCurrentSelection().titleResourceId)
    }

    companion object {

        /**
         * Shared by every instance; entries are never removed here, so a stored selection outlives
         * onDestroyView.
         */
        val selections: MutableMap<UUID, Filter> = mutableMapOf()
        private val selectionListeners: MutableMap<UUID, ((Filter) -> Unit)> = mutableMapOf()

        /**
         * Stores before invoking, so the callback's updateView already reads the new value through
         * getCurrentSelection.
         */
        fun setSelection(uuid: UUID, selection: Filter) {
            selections[uuid] = selection
            selectionListeners[uuid]?.invoke(selection)
        }

    }

}
