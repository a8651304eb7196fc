/*
 * Holds the generated binding for one add-to-playlist list row: its root view becomes the
 * RecyclerView item view, and the binding stays available so adapters can fill the row's views.
 */
package fi.selbenix.booklibraryui.fragments;

import androidx.recyclerview.widget.RecyclerView;

import fi.selbenix.booklibraryui.databinding.BooklibraryuiAddToPlaylistItemBinding;

public final class AddToPlaylistViewHolder extends RecyclerView.ViewHolder {
    private final BooklibraryuiAddToPlaylistItemBinding binding;

    public AddToPlaylistViewHolder(BooklibraryuiAddToPlaylistItemBinding binding) {
        super(binding.getRoot());
        this.binding = binding;
    }

    public final BooklibraryuiAddToPlaylistItemBinding getBinding() {
        return this.binding;
    }
}
