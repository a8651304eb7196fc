/*
 * Each call builds a new bottom sheet, inflating one row binding per speed into an empty sheet
 * layout and giving every row a click handler that first calls selection and then dismisses that
 * same sheet.
 */
package fi.selbenix.booklibraryui.audiobooks

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import fi.selbenix.booklibraryui.binding.ColorProvider
import fi.selbenix.booklibraryui.binding.FontProvider
import fi.selbenix.booklibraryui.bookscommon.UiUtils
import fi.selbenix.booklibraryui.databinding.AudiobooksSheetListItemBinding
import fi.selbenix.booklibraryui.databinding.EmptySheetLayoutBinding
import fi.selbenix.common.Log

/**
 * The playback speed bottom sheet: one row per speed of PlaybackSpeedProvider, the current one in
 * the accent colour. Choosing a row passes its speed to selection and closes the sheet.
 */
internal class SpeedSelectionPresenter(
    private val inflater: LayoutInflater,
    private val selection: (PlaybackSpeed) -> Unit,
) {
    fun openSpeedSelectionDialog(context: Context, currentSpeed: PlaybackSpeed) {
        // A finishing activity can no longer host a dialog, so no sheet is built and selection is
        // never called.
        if (context is Activity && context.isFinishing) {
            return
        }
        val dialog = UiUtils.bottomSheetDialog(context)
        val dialogLayout = EmptySheetLayoutBinding.inflate(inflater).root as ViewGroup
        PlaybackSpeedProvider.speeds.forEach { speed ->
            val binding = AudiobooksSheetListItemBinding.inflate(inflater, null, false)
            binding.sheetListItemText.text = speed.stringValue
            binding.sheetListItemText.setTypeface(FontProvider.INSTANCE.getPlayerSheetListItemFont())
            // Rows are matched by equality with currentSpeed, so a speed equal to no list entry
            // leaves every row in its default colour.
            if (speed == currentSpeed) {
                binding.sheetListItemText.setTextColor(ColorProvider.getAccentColor())
            }
            binding.sheetListItem.setOnClickListener {
                selection(speed)
                dialog.dismiss()
            }
            dialogLayout.addView(binding.root)
        }
        dialog.setContentView(dialogLayout)
        // A failure to show is only logged, so the caller sees no exception and simply gets no
        // sheet.
        try {
            dialog.show()
        } catch (exception: Exception) {
            Log.error(exception)
        }
    }
}
