/*
 * Drives the sleep timer UI: a bottom sheet with a title, remaining-time and cancel rows while a
 * timer runs, and fixed minute choices, plus the player button's text, tint and description.
 * Picking a row sends milliseconds, or null to cancel, to the selection callback and dismisses the
 * sheet. updateSleepTimer stores the latest remaining time, which decides how the next sheet is
 * built and how the button looks. It also refreshes an open sheet's label through the kept
 * binding.
 */
package fi.selbenix.booklibraryui.audiobooks

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout

import com.google.android.material.bottomsheet.BottomSheetDialog

import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.binding.ColorProvider
import fi.selbenix.booklibraryui.binding.FontProvider
import fi.selbenix.booklibraryui.bookscommon.UiUtils
import fi.selbenix.booklibraryui.databinding.AudiobooksSheetListItemBigBinding
import fi.selbenix.booklibraryui.databinding.AudiobooksSheetListItemBinding
import fi.selbenix.booklibraryui.databinding.EmptySheetLayoutBinding
import fi.selbenix.common.Log
import fi.selbenix.common.extensions.setDrawableTintColorFromInt

internal class SleepTimerPresenter(
    private val layoutInflater: LayoutInflater,
    private val sleepTimerButton: Button,
    private val selection: (Long?) -> Unit,
) {
    private val colorProvider = ColorProvider
    private val fontProvider = FontProvider.INSTANCE
    /**
     * Choices in minutes; selectItem converts them to milliseconds.
     */
    private val durations = listOf<Int>(5, 10, 15, 30, 60)

    /**
     * Rows of the open sheet; null when no such sheet is open, so label updates then reach only
     * the button.
     */
    private var timeRemainingBinding: AudiobooksSheetListItemBigBinding? = null
    private var cancelView: View? = null
    /**
     * Last value from updateSleepTimer; null means no timer, which leaves the remaining-time rows
     * out of the sheet.
     */
    private var lastKnownTimeRemaining: Long? = null

    /**
     * Example: 15 gives 15*60*1000 = 900000 ms. Clearing the bindings stops later updates writing
     * into the dismissed sheet.
     */
    private fun selectItem(dialog: BottomSheetDialog, duration: Int?) {
        if (duration != null) {
            selection(duration * 60 * 1000L)
        } else {
            selection(null)
        }
        dialog.dismiss()
        timeRemainingBinding = null
        cancelView = null
    }

    fun openSleepTimerDialog(context: Context) {
        // Nothing is built for a finishing activity.
        if (context is Activity && context.isFinishing) {
            return
        }

        val dialog = UiUtils.bottomSheetDialog(context)

        val dialogLayout = EmptySheetLayoutBinding.inflate(layoutInflater).root as ViewGroup

        val durationFont = fontProvider.getPlayerSheetListItemFont()

        run {
            val binding = AudiobooksSheetListItemBinding.inflate(layoutInflater, null, false)
            binding.sheetListItemText.text = context.getString(R.string.audiobooksSleepTimer)
            binding.sheetListItemText.setTypeface(fontProvider.getPlayerSheetListItemBigFont())
            binding.sheetListItemText.layoutParams = (binding.sheetListItemText.layoutParams as LinearLayout.LayoutParams).apply {
                gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
            }
            dialogLayout.addView(binding.root)
        }

        // These rows appear only while a timer is known; the label is filled at once rather than
        // at the next update.
        if (lastKnownTimeRemaining != null) {
            val binding = AudiobooksSheetListItemBigBinding.inflate(layoutInflater, null, false)
            timeRemainingBinding = binding
            dialogLayout.addView(binding.root)
            val cancelBinding = AudiobooksSheetListItemBinding.inflate(layoutInflater, null, false)
            cancelView = cancelBinding.root
            cancelBinding.sheetListItemText.text = context.getString(R.string.audiobooksSleepTimerCancel)
            cancelBinding.sheetListItemText.setTypeface(durationFont)
            cancelBinding.sheetListItem.setOnClickListener {
                selectItem(dialog, null)
            }
            dialogLayout.addView(cancelBinding.root)
            updateTimeRemainingLabel()
        }

        // One row per duration, in list order.
        durations.forEach { duration ->
            val binding = AudiobooksSheetListItemBinding.inflate(layoutInflater, null, false)
            binding.sheetListItemText.text =
                context.getString(R.string.audiobooksSleepTimerDuration, duration)
            binding.sheetListItemText.setTypeface(durationFont)
            binding.sheetListItem.setOnClickListener {
                selectItem(dialog, duration)
            }
            dialogLayout.addView(binding.root)
        }

        dialog.setContentView(dialogLayout)

        // A failure to show is logged instead of propagating.
        try {
            dialog.show()
        } catch (exception: Exception) {
            Log.error(exception)
        }
    }

    /**
     * The accent tint marks a running timer; otherwise the main player tint.
     */
    fun updateColors() {
        val timeRemaining = lastKnownTimeRemaining
        if (timeRemaining != null) {
            sleepTimerButton.setDrawableTintColorFromInt(colorProvider.getAccentColor())
        } else {
            sleepTimerButton.setDrawableTintColorFromInt(colorProvider.getPlayerMainTintColor())
        }
    }

    /**
     * Takes each new remaining time, or null when no timer runs, then refreshes the description,
     * tint and labels.
     */
    fun updateSleepTimer(timeRemaining: Long?) {
        val context = sleepTimerButton.context

        lastKnownTimeRemaining = timeRemaining
        if (timeRemaining != null) {
            val seconds = timeRemaining.toSeconds()
            sleepTimerButton.contentDescription =
                DurationFormatter.accessibilityTimeRemaining(context.resources, seconds)
        } else {
            sleepTimerButton.contentDescription = context.resources.getString(R.string.audiobooksSleepTimer)
        }

        updateColors()
        updateTimeRemainingLabel()
    }

    fun updateTimeRemainingLabel() {
        // checkNotNull repeats the check because a mutable property cannot be smart-cast.
        if (lastKnownTimeRemaining != null) {
            val timeRemaining =
                DurationFormatter.formatSeconds(checkNotNull(lastKnownTimeRemaining).toSeconds())
            timeRemainingBinding?.sheetListItemText?.text = timeRemaining
            sleepTimerButton.text = timeRemaining
        } else {
            // Without a timer, an open sheet's rows are hidden, not removed, and the button text
            // is cleared.
            timeRemainingBinding?.root?.visibility = View.GONE
            sleepTimerButton.text = ""
            cancelView?.visibility = View.GONE
        }
    }
}
