/*
 * Applies window insets to the book details content container by padding only its top edge.
 */
package fi.selbenix.booklibraryui.fragments

import androidx.core.graphics.Insets
import androidx.core.view.updatePadding

import fi.selbenix.booklibraryui.databinding.BooklibraryuiFragmentBookDetailsBinding

internal class ContentPaddingUpdater(
    private val binding: BooklibraryuiFragmentBookDetailsBinding,
) {
    operator fun invoke(insets: Insets) {
        // The inset replaces the top padding rather than adding to it; other sides keep their
        // padding.
        binding.booklibraryuiContentContainer.updatePadding(top = insets.top)
    }
}
