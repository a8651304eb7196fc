/*
 * Makes a group of radio buttons behave as a segmented control. Each click restyles the group so
 * the clicked button gets the checked font, then reports that button through onChange. At
 * construction the initial selection is checked and styled without calling onChange.
 */
package fi.selbenix.booklibraryui.controllers

import android.graphics.Typeface
import android.view.View
import android.widget.RadioButton
import fi.selbenix.booklibraryui.binding.FontProvider

internal class SegmentedControlController(
    private val segments: List<RadioButton>,
    initialSelection: RadioButton,
    onChange: (RadioButton) -> Unit
) {
    private val checkedFont: Typeface? = FontProvider.INSTANCE.segmentedControlCheckedFont
    private val uncheckedFont: Typeface? = FontProvider.INSTANCE.segmentedControlUncheckedFont

    init {
        segments.forEach { segment ->
            segment.setOnClickListener {
                setFonts(it)
                onChange(it as RadioButton)
            }
        }
        initialSelection.isChecked = true
        setFonts(initialSelection)
    }

    private fun setFonts(view: View) {
        // Restyling is skipped entirely when either font is unavailable.
        if (checkedFont != null && uncheckedFont != null && view is RadioButton) {
            for (segment in segments) {
                if (segment == view) {
                    segment.typeface = checkedFont
                } else {
                    segment.typeface = uncheckedFont
                }
            }
        }
    }
}
