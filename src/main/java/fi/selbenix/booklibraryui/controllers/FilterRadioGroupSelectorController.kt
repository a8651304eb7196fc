/*
 * Drives a two- or three-button radio group through SegmentedControlController to pick a filter.
 * Button position maps to an index in filters: the all-books button is filters[0], the second
 * button is filters[1] and the downloaded button is filters[2]. The choice is held in
 * currentSelection and reported to the listener only when it actually changes.
 * verifyCurrentFilterSelection resyncs the field from the checked button id without notifying
 * anyone.
 */
package fi.selbenix.booklibraryui.controllers

import android.widget.RadioButton
import android.widget.RadioGroup
import fi.selbenix.booklibraryui.R
import fi.selbenix.common.RAssert
import fi.selbenix.rxjava.disposables.Disposable

class FilterRadioGroupSelectorController(
    private val radioGroup: RadioGroup,
    private var selectionListener: FilterSelector.SelectionListener,
    private val filters: List<Filter>,
    selection: Filter? = null
) : FilterSelector {

    private var currentSelection: Filter = selection ?: Filter.ALL
    override fun getCurrentSelection(): Filter = currentSelection
    private val segmentedControlController: SegmentedControlController
    private var colorUpdateDisposable: Disposable? = null

    init {
        // Any other size would leave buttons with no matching index in filters.
        RAssert.INSTANCE.assert_(filters.size == 2 || filters.size == 3)

        val allBooks: RadioButton = radioGroup.findViewById(R.id.segmentedControlButtonAllBooks)!!
        val allBooksCurrentlyReading: RadioButton =
            radioGroup.findViewById(R.id.segmentedControlButtonAllBooksFiltered)!!

        // The second button reads currently-reading when filters[1] is CURRENTLY_READING, and
        // audiobooks otherwise.
        allBooksCurrentlyReading.text =
            if (filters[1] == Filter.CURRENTLY_READING) radioGroup.resources.getString(R.string.booklibraryui_segmented_control_library_currently_reading) else radioGroup.resources.getString(
                R.string.booklibraryui_segmented_control_library_audiobooks
            )

        val downloadedBooks: RadioButton?
        val segmentedControlButtons: MutableList<RadioButton> = mutableListOf<RadioButton>()
        segmentedControlButtons.add(allBooks)
        segmentedControlButtons.add(allBooksCurrentlyReading)
        // The downloaded button is looked up only with three filters; with two it stays null and
        // is not added to the control.
        if (filters.size == 3) {
            downloadedBooks = radioGroup.findViewById<RadioButton>(R.id.segmentedControlButtonDownloaded)!!
            segmentedControlButtons.add(downloadedBooks)
        } else {
            downloadedBooks = null
        }
        // Picks the button to check first. With filters [ALL, AUDIOBOOKS] and a starting selection
        // of DOWNLOADED, downloadedBooks is null and the trailing elvis falls back to allBooks.
        val initialButton = when (currentSelection) {
            Filter.ALL -> allBooks
            Filter.AUDIOBOOKS -> allBooksCurrentlyReading
            Filter.CURRENTLY_READING -> allBooksCurrentlyReading
            Filter.DOWNLOADED -> downloadedBooks
            else -> {
                RAssert.INSTANCE.fail { "Unexpected filter in list of filters: ${currentSelection}" }
                allBooks
            }
        } ?: allBooks
        segmentedControlController = SegmentedControlController(
            segmentedControlButtons, initialButton
        ) { selectedButton ->
            when (selectedButton) {
                allBooks -> changeSelection(filters[0])
                allBooksCurrentlyReading -> changeSelection(filters[1])
                downloadedBooks -> changeSelection(filters[2])
            }
        }
    }

    private fun changeSelection(selection: Filter) {
        // Tapping the already-selected button does not notify the listener again.
        if (currentSelection != selection) {
            currentSelection = selection
            selectionListener.onSelectionDidChange(selection)
        }
    }

    private fun updateSegmentedGroupColors() {
    }

    override fun onDestroyView() {
        colorUpdateDisposable?.dispose()
        colorUpdateDisposable = null
    }

    override fun verifyCurrentFilterSelection() {
        // Reads the checked id; the second button resolves to AUDIOBOOKS if filters contains it,
        // otherwise to CURRENTLY_READING. An unknown id asserts and falls back to ALL.
        currentSelection = when (radioGroup.checkedRadioButtonId) {
            R.id.segmentedControlButtonAllBooks -> Filter.ALL
            R.id.segmentedControlButtonAllBooksFiltered -> if (filters.contains(Filter.AUDIOBOOKS)) Filter.AUDIOBOOKS else Filter.CURRENTLY_READING
            R.id.segmentedControlButtonDownloaded -> Filter.DOWNLOADED
            else -> {
                RAssert.INSTANCE.fail { "Unknown id"}
                Filter.ALL
            }
        }
    }

}
