/*
 * Sets up the right-hand action bar button of a book details view, showing a more-options icon
 * wired to the given listener only in book-or-album mode and hiding it otherwise.
 */
package fi.selbenix.booklibraryui.fragments.details;

import android.view.View;
import android.widget.ImageButton;

import fi.selbenix.booklibraryui.R;
import fi.selbenix.booklibraryui.fragments.BookDetailsFragment;

public final class BookActionsKt {
    public static final View configureBookActionsButton(View view, BookDetailsFragment.ViewMode viewMode, View.OnClickListener onClickListener) {
        ImageButton button;
        View rightButton = view.findViewById(R.id.booklibraryui_action_bar_right_button);
        if (rightButton instanceof ImageButton) {
            button = (ImageButton) rightButton;
        } else {
            button = null;
        }
        // A missing view, or one that is not an ImageButton, returns null and leaves the layout
        // untouched.
        if (button == null) {
            return null;
        }
        if (viewMode == BookDetailsFragment.ViewMode.BOOK_OR_ALBUM) {
            button.setVisibility(View.VISIBLE);
            button.setImageResource(R.drawable.booklibraryui_action_bar_more);
            button.setOnClickListener(onClickListener);
            return button;
        }
        button.setVisibility(View.GONE);
        return null;
    }
}
