/*
 * Holds the view binding for one book list row, so an adapter can reach that row's views without
 * looking them up again.
 */
package fi.selbenix.booklibraryui.adapters;

import androidx.recyclerview.widget.RecyclerView;

import fi.selbenix.booklibraryui.databinding.BooklibraryuiBookListItemBinding;

public final class BookLibraryListViewHolder extends RecyclerView.ViewHolder {
    private final BooklibraryuiBookListItemBinding binding;

    public BookLibraryListViewHolder(BooklibraryuiBookListItemBinding binding) {
        super(binding.getRoot());
        this.binding = binding;
    }

    public final BooklibraryuiBookListItemBinding getBinding() {
        return binding;
    }
}
