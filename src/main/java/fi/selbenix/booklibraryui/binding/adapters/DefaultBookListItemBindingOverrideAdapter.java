/*
 * Inflates the book list item layout once, in the constructor, and exposes its views through the
 * adapter interface. Each child view is copied from the binding into a final field, so every
 * getter returns the same instance for the adapter's lifetime without reading the binding again.
 * The nested progress overlay is wrapped in its own adapter rather than handed out as a raw
 * binding.
 */
package fi.selbenix.booklibraryui.binding.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import fi.selbenix.booklibraryui.databinding.BooklibraryuiBookListItemBinding;

import java.util.Objects;

public final class DefaultBookListItemBindingOverrideAdapter implements BookListItemBindingOverrideAdapter {

    /**
     * Top view of the inflated layout; it is not attached to the parent passed in, so the caller
     * must add it.
     */
    @NonNull
    private final View root;

    /**
     * Kept after construction, although the getters read only the copied fields.
     */
    @NonNull
    private final BooklibraryuiBookListItemBinding binding;

    @NonNull
    private final ImageView bookListItemCover;
    @NonNull
    private final TextView bookListItemTitle;
    @NonNull
    private final TextView bookListItemAuthor;
    @NonNull
    private final View booklibraryuiBookListItemCoverSelectedOverlay;
    @NonNull
    private final View booklibraryuiBookListItemCoverPositioningContainer;
    @NonNull
    private final ImageView bookListReadButton;
    @NonNull
    private final ImageView bookListReadDiskButton;
    @NonNull
    private final ImageView bookListListenButton;
    @NonNull
    private final ImageView bookListListenDiskButton;
    /**
     * Built around the overlay sub-binding in the constructor; the getter hands out this one
     * wrapper every time.
     */
    @NonNull
    private final DefaultProgressOverlayBindingOverrideAdapter booklibraryuiProgressOverlay;
    @NonNull
    private final LinearLayout booklibraryuiBookListItemRatingContainer;
    @NonNull
    private final TextView booklibraryuiBookListItemRatingLabel;
    @NonNull
    private final ImageView booklibraryuiBookListItemRatingIcon;

    /**
     * Both arguments are used only here; the parent supplies layout parameters during inflation
     * and no reference to it is kept.
     */
    public DefaultBookListItemBindingOverrideAdapter(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup viewGroup) {
        // Passing false keeps the new view out of the parent, so inflation does not change the
        // parent's children; requireNonNull makes a null binding fail here with a
        // NullPointerException instead of at the field reads below.
        this.binding = Objects.requireNonNull(BooklibraryuiBookListItemBinding.inflate(layoutInflater, viewGroup, false));
        // Must follow the binding assignment, since the root is taken from the binding.
        this.root = this.binding.getRoot();

        this.bookListItemCover = this.binding.bookListItemCover;
        this.bookListItemTitle = this.binding.bookListItemTitle;
        this.bookListItemAuthor = this.binding.bookListItemAuthor;
        this.booklibraryuiBookListItemCoverSelectedOverlay = this.binding.booklibraryuiBookListItemCoverSelectedOverlay;
        this.booklibraryuiBookListItemCoverPositioningContainer = this.binding.booklibraryuiBookListItemCoverPositioningContainer;
        this.bookListReadButton = this.binding.bookListReadButton;
        this.bookListReadDiskButton = this.binding.bookListReadDiskButton;
        this.bookListListenButton = this.binding.bookListListenButton;
        this.bookListListenDiskButton = this.binding.bookListListenDiskButton;
        // The overlay sub-binding is checked for null before wrapping, so a null sub-binding fails
        // in the constructor rather than on first use.
        this.booklibraryuiProgressOverlay = new DefaultProgressOverlayBindingOverrideAdapter(Objects.requireNonNull(this.binding.booklibraryuiProgressOverlay));
        this.booklibraryuiBookListItemRatingContainer = this.binding.booklibraryuiBookListItemRatingContainer;
        this.booklibraryuiBookListItemRatingLabel = this.binding.booklibraryuiBookListItemRatingLabel;
        this.booklibraryuiBookListItemRatingIcon = this.binding.booklibraryuiBookListItemRatingIcon;
    }

    @NonNull
    @Override
    public ImageView getBookListItemCover() {
        return bookListItemCover;
    }

    @NonNull
    @Override
    public TextView getBookListItemTitle() {
        return bookListItemTitle;
    }

    @NonNull
    @Override
    public TextView getBookListItemAuthor() {
        return bookListItemAuthor;
    }

    @NonNull
    @Override
    public View getBooklibraryuiBookListItemCoverSelectedOverlay() {
        return booklibraryuiBookListItemCoverSelectedOverlay;
    }

    @NonNull
    @Override
    public View getBooklibraryuiBookListItemCoverPositioningContainer() {
        return booklibraryuiBookListItemCoverPositioningContainer;
    }

    @NonNull
    @Override
    public ImageView getBookListReadButton() {
        return bookListReadButton;
    }

    @NonNull
    @Override
    public ImageView getBookListReadDiskButton() {
        return bookListReadDiskButton;
    }

    @NonNull
    @Override
    public ImageView getBookListListenButton() {
        return bookListListenButton;
    }

    @NonNull
    @Override
    public ImageView getBookListListenDiskButton() {
        return bookListListenDiskButton;
    }

    /**
     * Declared with the concrete default overlay type, so callers of this class can use it without
     * a cast.
     */
    @NonNull
    @Override
    public DefaultProgressOverlayBindingOverrideAdapter getBooklibraryuiProgressOverlay() {
        return booklibraryuiProgressOverlay;
    }

    @NonNull
    @Override
    public LinearLayout getBooklibraryuiBookListItemRatingContainer() {
        return booklibraryuiBookListItemRatingContainer;
    }

    @NonNull
    @Override
    public TextView getBooklibraryuiBookListItemRatingLabel() {
        return booklibraryuiBookListItemRatingLabel;
    }

    @NonNull
    @Override
    public ImageView getBooklibraryuiBookListItemRatingIcon() {
        return booklibraryuiBookListItemRatingIcon;
    }

    /**
     * Returns the inflated item view, not the parent given to the constructor.
     */
    @NonNull
    @Override
    public View getRoot() {
        return root;
    }
}
