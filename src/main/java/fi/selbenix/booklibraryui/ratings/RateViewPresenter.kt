/*
 * Shows a dialog for rating a book and posts the chosen rating. present does nothing without an
 * activity and only shows a toast when the token provider reports no token. Otherwise it builds
 * the dialog, stores it in the dialog field and takes over the send button. checkIfRatingCanBeSent
 * and sendRating reach that button only through the field, so they act only after present has
 * called builder.show(). Sending locks the inputs and posts the rating. An error restores them and
 * shows a toast, while success logs an event and dismisses the dialog.
 */
package fi.selbenix.booklibraryui.ratings

import android.app.Activity
import android.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast
import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.analytics.BookEventLogger
import fi.selbenix.booklibraryui.databinding.BooklibraryuiRateBookBinding
import fi.selbenix.booklibraryui.library.guids
import fi.selbenix.booklibraryui.metadata.Metadata
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.common.shared.TokenProvider
import java.util.Collections

internal class RateViewPresenter(
    private val ratingsProvider: RatingsProvider,
    private val metadata: Metadata,
    private val bookEventLogger: BookEventLogger?,
    private val tokenProvider: TokenProvider,
) {
    /**
     * Set by present and cleared after a successful send; the null-safe calls skip button updates
     * whenever no dialog is held.
     */
    private var dialog: AlertDialog? = null

    private fun checkIfRatingCanBeSent(binding: BooklibraryuiRateBookBinding) {
        val minimum = binding.root.resources.getInteger(R.integer.booklibraryui_book_rating_minimum)
        // The send button is enabled only when the bar's value reaches the resource minimum; with
        // a minimum of 1, a rating of 0 keeps it disabled and 3.5 enables it.
        dialog?.getButton(AlertDialog.BUTTON_POSITIVE)?.isEnabled = binding.booklibraryuiRateBookRating.rating >= minimum
    }

    private fun sendRating(binding: BooklibraryuiRateBookBinding) {
        binding.booklibraryuiRateBookSpinner.visibility = View.VISIBLE
        binding.booklibraryuiRateBookRating.isEnabled = false
        dialog?.getButton(AlertDialog.BUTTON_POSITIVE)?.isEnabled = false
        // toInt truncates, so a half-star value of 3.5 is posted and logged as 3.
        val rating = binding.booklibraryuiRateBookRating.rating.toInt()

        // doFinally hides the spinner on both success and error, so neither handler below has to.
        ratingsProvider.postRating(metadata.guids(), rating).doFinally {
            binding.booklibraryuiRateBookSpinner.visibility = View.INVISIBLE
        }.subscribeBy(
            onError = {
                dialog?.getButton(AlertDialog.BUTTON_POSITIVE)?.isEnabled = true
                binding.booklibraryuiRateBookRating.isEnabled = true
                Toast.makeText(binding.root.context, R.string.booklibraryui_detail_rate_book_failed, Toast.LENGTH_SHORT).show()
            },
            onSuccess = {
                bookEventLogger?.logEvent(
                    "Did review book",
                    metadata.guid,
                    customAttributes = Collections.singletonMap("BookReview", rating.toString()),
                )
                dialog?.dismiss()
                dialog = null
            },
        )
    }

    /**
     * A non-null rating preselects the bar; a null one leaves the bar at its layout value.
     */
    fun present(activity: Activity?, rating: Int?) {
        if (activity == null) {
            return
        }

        val hasToken = tokenProvider.hasToken

        if (!hasToken) {
            Toast.makeText(activity, R.string.booklibraryui_detail_rate_not_logged_in, Toast.LENGTH_SHORT).show()
            return
        }

        val inflater = LayoutInflater.from(activity)
        val binding = BooklibraryuiRateBookBinding.inflate(inflater)
        val resources = activity.resources

        if (rating != null) {
            binding.booklibraryuiRateBookRating.rating = rating.toFloat()
        }

        val builder = AlertDialog.Builder(activity)
        builder.setView(binding.root)

        // The empty handlers still make the builder create both buttons; the send button's real
        // listener is attached after show.
        builder.setPositiveButton(resources.getString(R.string.booklibraryui_detail_rate_book_send)) { _, _ -> }
        builder.setNegativeButton(resources.getString(R.string.booklibraryui_delete_books_alert_cancel)) { _, _ -> }

        dialog = builder.show()
        // Replaces the default click handling so the dialog stays open while the rating is sent
        dialog?.getButton(AlertDialog.BUTTON_POSITIVE)?.setOnClickListener {
            sendRating(binding)
        }

        // Applies the minimum rule to the starting value at once, so a preset rating below the
        // minimum opens with send disabled.
        checkIfRatingCanBeSent(binding)

        // Re-checks the minimum on every change of the bar, including changes made by the user.
        binding.booklibraryuiRateBookRating.setOnRatingBarChangeListener { _, _, _ ->
            checkIfRatingCanBeSent(binding)
        }
    }
}
