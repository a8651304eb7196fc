/*
 * Holds one RecyclerView row built from a filter-picker item binding. The binding's root becomes
 * the item view, and the binding stays available so the adapter can reach the row's child views
 * directly.
 */
package fi.selbenix.booklibraryui.controllers;

import androidx.recyclerview.widget.RecyclerView;

import fi.selbenix.booklibraryui.databinding.BooklibraryuiMediaFilterPickerItemBinding;

public final class FilterItemViewHolder extends RecyclerView.ViewHolder {
   private final BooklibraryuiMediaFilterPickerItemBinding binding;

   public FilterItemViewHolder(BooklibraryuiMediaFilterPickerItemBinding binding) {
      super(binding.getRoot());

      this.binding = binding;
   }

   public final BooklibraryuiMediaFilterPickerItemBinding getBinding() {
      return this.binding;
   }
}
