/*
 * Binds one category-list row in a RecyclerView, working on a generated view binding. Each bind
 * sets the title text, colour and font, a pressable background, a click handler, the top and
 * bottom dividers, and an optional leading icon. The constructor reads the shared colour and font
 * providers from Provider and resolves the top-divider margin in pixels once, so each bind only
 * applies stored values. updateView sets every property on every call, so a recycled row never
 * keeps state from the item it showed before. setIcon runs last and picks the icon's visibility
 * from the optional icon provider.
 */
package fi.selbenix.booklibraryui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import fi.selbenix.booklibraryui.binding.ColorProvider;
import fi.selbenix.booklibraryui.binding.FontProvider;
import fi.selbenix.booklibraryui.databinding.BooklibraryuiCategoryListItemBinding;

import kotlin.jvm.functions.Function1;

public final class LinkListItemHelper {
    /**
     * May be null; setIcon then hides the icon on every row this helper binds.
     */
    private final CategoryListIconProvider categoryListIconProvider;
    private final ColorProvider colorProvider;
    private final FontProvider fontProvider;
    private final Typeface itemFont;
    private final int topDividerMargin;

    public LinkListItemHelper(final Context context, final CategoryListIconProvider categoryListIconProvider) {
        this.categoryListIconProvider = categoryListIconProvider;
        this.fontProvider = Provider.INSTANCE.getFontProvider();
        this.colorProvider = Provider.INSTANCE.getColorProvider();
        final Typeface categoryListItemFont = this.fontProvider.getCategoryListItemFont();
        // Fall back to Typeface.DEFAULT so rows always get a concrete typeface. The font is read
        // only here, so a font provided later does not reach an existing helper.
        this.itemFont = ((categoryListItemFont == null) ? Typeface.DEFAULT : categoryListItemFont);
        // getDimensionPixelSize turns the dimension into whole pixels once, so updateView can
        // assign it straight to topMargin.
        this.topDividerMargin = context.getResources().getDimensionPixelSize(R.dimen.booklibraryui_detail_divider_top_margin);
    }

    /**
     * GONE hides the icon without keeping its space.
     */
    private final void setIcon(final BooklibraryuiCategoryListItemBinding binding, final boolean showDefaultIcon, final String iconCategory) {
        final CategoryListIconProvider categoryListIconProvider = this.categoryListIconProvider;
        if (categoryListIconProvider == null) {
            binding.booklibraryuiCategoryListItemIcon.setVisibility(View.GONE);
            return;
        }
        // Without a category, the provider's icon is shown only when a default icon is requested
        if (iconCategory != null || showDefaultIcon) {
            binding.booklibraryuiCategoryListItemIcon.setVisibility(View.VISIBLE);
            // When iconCategory is null and showDefaultIcon is true, iconForCategory is called
            // with null, and the provider decides which resource that gives. With null and false,
            // the code falls through to GONE.
            binding.booklibraryuiCategoryListItemIcon.setImageResource(categoryListIconProvider.iconForCategory(iconCategory));
            return;
        }
        binding.booklibraryuiCategoryListItemIcon.setVisibility(View.GONE);
    }
    
    public final void updateView(final Context context, final BooklibraryuiCategoryListItemBinding binding, final boolean showTopDivider, final boolean useTopDividerMargin, final boolean showDivider, final boolean showDefaultIcon, final String title, final String iconCategory, final Function1 onClick) {
        final ViewGroup.LayoutParams layoutParams = binding.getRoot().getLayoutParams();
        // The root must be laid out by a RecyclerView, because the cast requires
        // RecyclerView.LayoutParams.
        final RecyclerView.LayoutParams recyclerLayoutParams = (RecyclerView.LayoutParams)layoutParams;
        final View booklibraryuiCategoryListItemTopDivider = binding.booklibraryuiCategoryListItemTopDivider;
        // The top margin is topDividerMargin only when both showTopDivider and useTopDividerMargin
        // are true. Each other combination writes 0, so a reused row never keeps an old margin.
        if (showTopDivider) {
            booklibraryuiCategoryListItemTopDivider.setVisibility(View.VISIBLE);
            if (useTopDividerMargin) {
                ((ViewGroup.MarginLayoutParams)recyclerLayoutParams).topMargin = this.topDividerMargin;
            }
            else {
                ((ViewGroup.MarginLayoutParams)recyclerLayoutParams).topMargin = 0;
            }
        }
        else {
            booklibraryuiCategoryListItemTopDivider.setVisibility(View.GONE);
            ((ViewGroup.MarginLayoutParams)recyclerLayoutParams).topMargin = 0;
        }
        binding.categoryListItem.setText((CharSequence)title);
        // The colour is fetched on each bind, unlike the font, which is fixed at construction.
        binding.categoryListItem.setTextColor(this.colorProvider.getCategoryListItemColor());
        binding.categoryListItem.setTypeface(this.itemFont);
        binding.categoryListItemArrow.setVisibility(View.VISIBLE);
        binding.getRoot().setClickable(true);
        binding.getRoot().setFocusable(true);
        final TypedValue typedValue = new TypedValue();
        // With resolveRefs true, typedValue.resourceId ends up as the drawable resource of the
        // theme's selectableItemBackground, which gives the row its press feedback.
        context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
        binding.getRoot().setBackgroundResource(typedValue.resourceId);
        // The listener is replaced on each bind and captures this row's title, so a click passes
        // the current title string to onClick, not a position.
        binding.getRoot().setOnClickListener(view -> onClick.invoke(title));
        final View booklibraryuiCategoryListItemDivider = binding.booklibraryuiCategoryListItemDivider;
        if (showDivider) {
            booklibraryuiCategoryListItemDivider.setVisibility(View.VISIBLE);
        }
        else {
            // INVISIBLE keeps the divider's space, unlike GONE, so the row keeps the same height
            // whether the divider is shown or not.
            booklibraryuiCategoryListItemDivider.setVisibility(View.INVISIBLE);
        }
        this.setIcon(binding, showDefaultIcon, iconCategory);
    }
}
