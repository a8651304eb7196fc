/*
 * Shows book categories in a RecyclerView, with an optional title row above them that cannot be
 * clicked. setCategories stores the list and refreshes every row. getItemCount, getItemViewType
 * and onBindViewHolder each shift positions by one when the title flag from resources is on, so a
 * category row's list index is its position minus the header count. The header row is styled here
 * directly, while category rows go to LinkListItemHelper with their divider flags, title, icon
 * identifier and the click callback. Fonts and colors come from the Provider singleton.
 */
package fi.selbenix.booklibraryui.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import fi.selbenix.booklibraryui.CategoryDescription;
import fi.selbenix.booklibraryui.CategoryListIconProvider;
import fi.selbenix.booklibraryui.LinkListItemHelper;
import fi.selbenix.booklibraryui.Provider;
import fi.selbenix.booklibraryui.R;
import fi.selbenix.booklibraryui.binding.ColorProvider;
import fi.selbenix.booklibraryui.binding.FontProvider;
import fi.selbenix.booklibraryui.databinding.BooklibraryuiCategoryListItemBinding;

import java.util.List;
import java.util.Objects;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;
import kotlin.jvm.functions.Function1;

public final class AllBooksCategoryListAdapter extends RecyclerView.Adapter<CategoryListItemViewHolder> {
    private final FontProvider fontProvider;
    /**
     * Passed unchanged to LinkListItemHelper for every category row; the header row gets no click
     * listener.
     */
    private final Function1 onClickListener;
    /**
     * Null until setCategories is called; getItemCount reports zero rows while it is null or
     * empty.
     */
    private List<CategoryDescription> categories;
    private final LayoutInflater layoutInflater;
    private final LinkListItemHelper linkListItemHelper;
    private final boolean showCategoryListTitle;
    private final boolean showTopDivider;
    private final ColorProvider colorProvider;
    private final Typeface titleFont;

    public AllBooksCategoryListAdapter(LayoutInflater layoutInflater, CategoryListIconProvider categoryListIconProvider, Function1 onClickListener) {
        this.layoutInflater = layoutInflater;
        this.onClickListener = onClickListener;

        fontProvider = Provider.INSTANCE.getFontProvider();
        colorProvider = Provider.INSTANCE.getColorProvider();
        Typeface categoryListTitleFont = fontProvider.getCategoryListTitleFont();
        // Falls back to the platform default typeface when the provider supplies no title font.
        titleFont = categoryListTitleFont == null ? Typeface.DEFAULT : categoryListTitleFont;
        // Both flags are read once here, so the row layout is fixed for this adapter's lifetime.
        showCategoryListTitle = layoutInflater.getContext().getResources().getBoolean(R.bool.booklibraryui_show_category_list_title);
        showTopDivider = layoutInflater.getContext().getResources().getBoolean(R.bool.booklibraryui_show_category_list_top_divider);
        linkListItemHelper = new LinkListItemHelper(Objects.requireNonNull(layoutInflater.getContext()), categoryListIconProvider);
    }

    /**
     * Ordinals are returned as view-type ints, so reordering the constants changes those values.
     */
    public enum Type {
        HEADER,
        ITEM;

        private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

        public static EnumEntries getEntries() {
            return $ENTRIES;
        }
    }

    @Override
    public int getItemCount() {
        int itemCount = categories != null ? categories.size() : 0;
        int headerCount = showCategoryListTitle ? 1 : 0;
        // An empty or missing list yields zero rows, which hides the title as well; otherwise the
        // title adds one, so 4 categories with the title shown give 5 rows.
        if (itemCount > 0) {
            return itemCount + headerCount;
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first row is a header, and only when the title flag is set; onCreateViewHolder
        // inflates the same layout for both types.
        if (position == 0 && showCategoryListTitle) {
            return Type.HEADER.ordinal();
        } else {
            return Type.ITEM.ordinal();
        }
    }

    @Override
    public void onBindViewHolder(CategoryListItemViewHolder holder, int position) {
        Context context = layoutInflater.getContext();
        BooklibraryuiCategoryListItemBinding binding = holder.getBinding();

        // The header reuses the item layout as a plain title, with the arrow, divider, click
        // handling and background removed so it cannot be tapped or focused.
        if (position == 0 && showCategoryListTitle) {
            binding.categoryListItem.setText(context.getString(R.string.booklibraryui_categories));
            binding.categoryListItem.setTextColor(colorProvider.getPrimaryDarkColor());
            binding.categoryListItem.setTypeface(titleFont);
            binding.categoryListItemArrow.setVisibility(View.GONE);
            binding.getRoot().setClickable(false);
            binding.getRoot().setFocusable(false);
            binding.getRoot().setOnClickListener(null);
            binding.getRoot().setBackground(null);
            binding.booklibraryuiCategoryListItemDivider.setVisibility(View.INVISIBLE);
            return;
        }

        int headerCount = showCategoryListTitle ? 1 : 0;
        // Maps the adapter position to a list index: with the title shown, position 1 becomes
        // index 0.
        int index = position - headerCount;
        // The top divider can appear only on the first category row, and only if resources enable
        // it.
        boolean topDivider = position == headerCount && showTopDivider;
        boolean bottomDivider = true;
        if (categories != null) {
            // The last category has no bottom divider; with 3 categories and the title shown,
            // position 3 maps to index 2 and gets none.
            bottomDivider = index != categories.size() - 1;
        }

        CategoryDescription category = null;
        if (categories != null) {
            category = categories.get(index);
        }
        // A missing category or title becomes an empty string and a null icon identifier before
        // reaching the helper.
        String title = category != null ? category.getTitle() : null;
        linkListItemHelper.updateView(context, binding, topDivider, false, bottomDivider, true, title != null ? title : "", category != null ? category.getIconIdentifier() : null, onClickListener);
    }

    @Override
    public CategoryListItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to its parent itself.
        BooklibraryuiCategoryListItemBinding binding = BooklibraryuiCategoryListItemBinding.inflate(layoutInflater, parent, false);
        return new CategoryListItemViewHolder(binding);
    }

    public final void setCategories(List<CategoryDescription> categories) {
        // Keeps the given list itself rather than a copy, and redraws every row instead of
        // reporting item-level changes.
        this.categories = categories;
        notifyDataSetChanged();
    }
}
