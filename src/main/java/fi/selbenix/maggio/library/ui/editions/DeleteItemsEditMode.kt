package fi.selbenix.maggio.library.ui.editions

import android.view.View
import fi.selbenix.maggio.library.standalone.R
import fi.selbenix.maggio.library.standalone.databinding.MDeleteItemsToolbarBinding

/**
 * The delete toolbar's edit mode over a list of [items] (the downloads and the bookmarks tabs): Edit
 * and Done switch the mode, taps then select items, Select all selects all or none, and Delete
 * hands the selected items to [onDelete] and leaves the mode. [onSelectionChanged] redraws the
 * item rows after each change of the selection.
 */
class DeleteItemsEditMode<T>(
    private val toolbar: MDeleteItemsToolbarBinding,
    private val onDelete: (List<T>) -> Unit,
    private val onSelectionChanged: () -> Unit,
) {
    private val selected = mutableSetOf<T>()
    private var editing = false

    var items: List<T> = emptyList()
        set(value) {
            field = value
            selected.retainAll(value.toSet())
            showSelection()
        }

    init {
        toolbar.mToolbarDeleteItemsButton.setOnClickListener { setEditing(true) }
        toolbar.mToolbarDeleteItemsDoneButton.setOnClickListener { setEditing(false) }
        toolbar.mToolbarDeleteItemsSelectAllButton.setOnClickListener {
            if (selected.size == items.size) selected.clear() else selected.addAll(items)
            showSelection()
        }
        toolbar.mToolbarDeleteItemsDeleteButton.setOnClickListener {
            onDelete(selected.toList())
            setEditing(false)
        }
        setEditing(false)
    }

    fun isSelected(item: T): Boolean = item in selected

    /** In edit mode a tap selects or unselects [item]; otherwise [open] opens it. */
    fun tap(item: T, open: (T) -> Unit) {
        if (editing) {
            if (!selected.remove(item)) selected += item
            showSelection()
        } else {
            open(item)
        }
    }

    private fun setEditing(editing: Boolean) {
        this.editing = editing
        selected.clear()
        toolbar.mToolbarDeleteItemsEditActive.visibility = if (editing) View.VISIBLE else View.GONE
        toolbar.mToolbarDeleteItemsEditInactive.visibility = if (editing) View.GONE else View.VISIBLE
        showSelection()
    }

    private fun showSelection() {
        toolbar.mToolbarDeleteItemsDeleteButton.isEnabled = selected.isNotEmpty()
        toolbar.mToolbarDeleteItemsSelectAllButton.setText(
            if (items.isNotEmpty() && selected.size == items.size) R.string.ui_select_none else R.string.ui_select_all)
        onSelectionChanged()
    }
}
