/*
 * Holds the view binding for one category list row; AllBooksCategoryListAdapter uses it for the
 * title row and for the category rows.
 */
package fi.selbenix.booklibraryui.adapters;

import androidx.recyclerview.widget.RecyclerView;

import fi.selbenix.booklibraryui.databinding.BooklibraryuiCategoryListItemBinding;

public final class CategoryListItemViewHolder extends RecyclerView.ViewHolder {
    private final BooklibraryuiCategoryListItemBinding binding;

    public CategoryListItemViewHolder(BooklibraryuiCategoryListItemBinding binding) {
        super(binding.getRoot());
        this.binding = binding;
    }

    public final BooklibraryuiCategoryListItemBinding getBinding() {
        return binding;
    }
}
