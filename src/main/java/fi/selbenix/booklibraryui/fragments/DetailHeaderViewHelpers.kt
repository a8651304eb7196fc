/*
 * Places and fills the book detail header's title and author views, which sit in one of two
 * containers, above or below the cover, chosen by a boolean resource. Every helper repeats the
 * same resource check, so watchers, editability and text reads all reach the container that
 * inflateTitleAuthorView filled and setTitleAuthorStrings made visible. Title and author are found
 * by id inside that container, so the title/author layout must be inflated there before the other
 * helpers run.
 */
package fi.selbenix.booklibraryui.fragments

import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import fi.selbenix.booklibraryui.BookLibraryUiConfiguration
import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.databinding.BooklibraryuiDetailCoverHeaderBinding
import fi.selbenix.booklibraryui.databinding.BooklibraryuiDetailTitleAuthorBinding

/**
 * Attaches the watcher to the title in the active container; removeTitleTextWatcher resolves the
 * same container, so the pair only matches while the resource value stays the same.
 */
internal fun addTitleTextWatcher(binding: BooklibraryuiDetailCoverHeaderBinding, watcher: TextWatcher) {
    title(container(binding)).addTextChangedListener(watcher)
}

/**
 * Throws if the view holds no author view with this id, for example before inflateTitleAuthorView
 * has run.
 */
private fun author(view: View): TextView {
    return view.findViewById(R.id.bookDetailsAuthor)!!
}

/**
 * Makes the same choice as inflateTitleAuthorView and setTitleAuthorStrings, so all helpers work
 * on one container.
 */
private fun container(binding: BooklibraryuiDetailCoverHeaderBinding): LinearLayout {
    return if (isTitleAuthorAboveCover(binding.root)) {
        binding.booklibraryuiDetailTitleAuthorTopContainer
    } else {
        binding.booklibraryuiDetailTitleAuthorBottomContainer
    }
}

/**
 * A null text gives null; otherwise this is the current content, which may be empty.
 */
internal fun getTitleText(binding: BooklibraryuiDetailCoverHeaderBinding): String? {
    return title(container(binding)).text?.toString()
}

/**
 * Inflates a [BooklibraryuiDetailTitleAuthorBinding] into the title/author container of
 * [BooklibraryuiDetailCoverHeaderBinding] that is in use, above or below the cover, and adds it there.
 */
internal fun inflateTitleAuthorView(
    inflater: LayoutInflater,
    binding: BooklibraryuiDetailCoverHeaderBinding
): BooklibraryuiDetailTitleAuthorBinding {
    val container: LinearLayout = if (isTitleAuthorAboveCover(binding.root)) {
        binding.booklibraryuiDetailTitleAuthorTopContainer
    } else {
        binding.booklibraryuiDetailTitleAuthorBottomContainer
    }

    // Inflating with the container as parent but without attaching lets the layout take the
    // container's layout params; addView below then attaches it exactly once.
    val titleAuthorBinding =
        BooklibraryuiDetailTitleAuthorBinding.bind(
            inflater.inflate(
                R.layout.booklibraryui_detail_title_author,
                container,
                false
            )
        )
    container.addView(titleAuthorBinding.root)
    return titleAuthorBinding
}

/**
 * Read from resources, so the placement can differ per configuration through resource qualifiers.
 */
private fun isTitleAuthorAboveCover(view: View): Boolean {
    return view.context.resources.getBoolean(R.bool.booklibraryui_detail_title_author_above_cover)
}

internal fun removeTitleTextWatcher(binding: BooklibraryuiDetailCoverHeaderBinding, watcher: TextWatcher) {
    title(container(binding)).removeTextChangedListener(watcher)
}

/**
 * Only the top container loses its margin; the cast assumes its parent is a ConstraintLayout and
 * throws otherwise.
 */
internal fun removeTopMarginFromTopContainer(binding: BooklibraryuiDetailCoverHeaderBinding) {
    if (isTitleAuthorAboveCover(binding.root)) {
        (binding.booklibraryuiDetailTitleAuthorTopContainer.layoutParams as ConstraintLayout.LayoutParams).topMargin = 0
    }
}

/**
 * Shows the active container, sets the other to GONE so it takes no space, and fills the title and
 * author inside the shown one; titleHint defaults to null, which clears any earlier hint.
 */
internal fun setTitleAuthorStrings(binding: BooklibraryuiDetailCoverHeaderBinding, titleText: String?, authorText: String?, view: BookLibraryUiConfiguration.DetailView?, titleHint: String? = null) {
    if (isTitleAuthorAboveCover(binding.root)) {
        binding.booklibraryuiDetailTitleAuthorTopContainer.visibility = View.VISIBLE
        binding.booklibraryuiDetailTitleAuthorBottomContainer.visibility = View.GONE
        val container = binding.booklibraryuiDetailTitleAuthorTopContainer
        updateViews(
            titleText = titleText,
            titleHint = titleHint,
            view = view,
            authorText = authorText,
            title = title(container),
            author = author(container)
        )
    } else {
        binding.booklibraryuiDetailTitleAuthorTopContainer.visibility = View.GONE
        binding.booklibraryuiDetailTitleAuthorBottomContainer.visibility = View.VISIBLE
        val container = binding.booklibraryuiDetailTitleAuthorBottomContainer
        updateViews(
            titleText = titleText,
            titleHint = titleHint,
            view = view,
            authorText = authorText,
            title = title(container),
            author = author(container)
        )
    }
}

/**
 * Sizes are applied only when the configuration gives one, so a null view or null size keeps the
 * views' current sizes.
 */
private fun updateViews(titleText: String?, titleHint: String?, view: BookLibraryUiConfiguration.DetailView?, authorText: String?, title: EditText, author: TextView) {
    title.setText(titleText, TextView.BufferType.NORMAL)
    title.hint = titleHint

    view?.titleTextSize?.let {
        title.setTextSize(it.toFloat())
    }

    // A null, empty or whitespace-only author hides the author view; for example "  " sets it to
    // GONE.
    if (authorText != null && !authorText.isBlank()) {
        author.text = authorText
        author.visibility = View.VISIBLE
    } else {
        author.visibility = View.GONE
    }

    view?.secondaryTitleTextSize?.let {
        author.setTextSize(it.toFloat())
    }
}

internal fun setTitleEditable(binding: BooklibraryuiDetailCoverHeaderBinding, editable: Boolean) {
    title(container(binding)).isEnabled = editable
}

private fun title(view: View): EditText {
    return view.findViewById(R.id.bookDetailsTitle)!!
}
