/*
 * Shows a modal dialog holding the spinner layout and an optional title; the user cannot close it,
 * so each show needs a matching dismiss call.
 */
package fi.selbenix.booklibraryui

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import fi.selbenix.booklibraryui.databinding.BooklibraryuiSpinnerDialogBinding

public class ModalSpinner(context: Context, title: String? = null) {
    private val dialog: Dialog = Dialog(context)

    init {
        val binding = BooklibraryuiSpinnerDialogBinding.inflate(LayoutInflater.from(context))
        binding.booklibraryuiModalSpinnerTitle.apply {
            if (title != null) {
                visibility = View.VISIBLE
                text = title
            } else {
                visibility = View.GONE
            }
        }
        dialog.setContentView(binding.root)
        // Back presses and outside touches do not close the dialog.
        dialog.setCancelable(false)
    }

    fun dismiss() = dialog.dismiss()
    fun show() = dialog.show()
}
