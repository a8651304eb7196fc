/*
 * Shows filters with their counts in a RecyclerView. setFilters stores the (Filter, count) pairs
 * and the current selection, then rebinds every row. Each bound row shows the filter's icon, title
 * and count, highlights the selected filter and passes taps to the click function. Until
 * setFilters is called, the list is empty.
 */
package fi.selbenix.booklibraryui.controllers;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import fi.selbenix.booklibraryui.binding.ColorProvider;
import fi.selbenix.booklibraryui.databinding.BooklibraryuiMediaFilterPickerItemBinding;

import java.util.List;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class FilterSelectorListAdapter extends RecyclerView.Adapter<FilterItemViewHolder> {
   private final LayoutInflater layoutInflater;
   private final Function1<? super Filter, Unit> onClickListener;
   /**
    * Each pair holds a filter and its count, shown in list order; this is null before the first
    * setFilters call.
    */
   private List<? extends Pair<? extends Filter, Integer>> filters;
   /**
    * Compared by reference during binding, so it is highlighted only if it is the same instance as
    * a filter in the list.
    */
   private Filter currentSelection;

   public FilterSelectorListAdapter(LayoutInflater layoutInflater, Function1<? super Filter, Unit> onClickListener) {
      super();
      this.layoutInflater = layoutInflater;
      this.onClickListener = onClickListener;
   }

   public FilterItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      BooklibraryuiMediaFilterPickerItemBinding binding = BooklibraryuiMediaFilterPickerItemBinding.inflate(this.layoutInflater, parent, false);
      return new FilterItemViewHolder(binding);
   }

   public int getItemCount() {
      List<? extends Pair<? extends Filter, Integer>> filters = this.filters;
      return filters != null ? filters.size() : 0;
   }

   public void onBindViewHolder(FilterItemViewHolder holder, int position) {
      // Only the first row shows the top divider. Rows are recycled, so the divider has to be
      // hidden explicitly at every other position.
      if (position == 0) {
         holder.getBinding().booklibraryuiFilterItemTopDivider.setVisibility(View.VISIBLE);
      } else {
         holder.getBinding().booklibraryuiFilterItemTopDivider.setVisibility(View.GONE);
      }

      List<? extends Pair<? extends Filter, Integer>> filters = this.filters;
      if (filters != null) {
         Pair<? extends Filter, Integer> pair = filters.get(position);
         if (pair != null) {
            Filter filter = pair.getFirst();
            ImageView icon = holder.getBinding().booklibraryuiFilterItemIcon;
            icon.setImageResource(filter.getImageResourceId$booklibraryui());
            holder.getBinding().booklibraryuiFilterItem.setText(filter.getTitleResourceId$booklibraryui());
            // Both branches set a colour, so a recycled row never keeps the highlight from a
            // filter it showed earlier.
            if (filter == currentSelection) {
               holder.getBinding().getRoot().setBackgroundColor(ColorProvider.INSTANCE.getFilterListItemBackgroundSelectedColor());
            } else {
               holder.getBinding().getRoot().setBackgroundColor(ColorProvider.INSTANCE.getFilterListItemBackgroundColor());
            }

            holder.getBinding().booklibraryuiFilterItemCount.setVisibility(View.VISIBLE);
            // The count is shown as decimal text, for example 12 becomes "12"; a null count throws
            // when intValue is called.
            holder.getBinding().booklibraryuiFilterItemCount.setText(String.valueOf(pair.getSecond().intValue()));
            // The lambda captures this pair, so a tap reports the filter that was bound at that
            // moment. Each bind replaces the previous listener.
            holder.getBinding().getRoot().setOnClickListener((v) -> {
               onClickListener.invoke(pair.getFirst());
            });
         }
      }

   }

   /**
    * The list is kept by reference, so later changes to it appear only after another notify.
    */
   public final void setFilters(List<? extends Pair<? extends Filter, Integer>> filters, Filter currentSelection) {
      this.filters = filters;
      this.currentSelection = currentSelection;
      this.notifyDataSetChanged();
   }
}
