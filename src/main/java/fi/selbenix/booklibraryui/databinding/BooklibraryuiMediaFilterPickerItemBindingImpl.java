/*
 * Keeps one filter picker row's look in step with the shared font and color providers. Two labels
 * get the category list item color and font, and two images are tinted with the same color. The
 * constructor maps the views, observes nothing yet and queues a full rebind. When either provider
 * reports a change, onFieldChange sets bits in mDirtyFlags. executeBindings later takes and clears
 * those bits and re-applies only the font, the color, or both.
 */
package fi.selbenix.booklibraryui.databinding;

import android.view.View;

import fi.selbenix.booklibraryui.BR;
import fi.selbenix.booklibraryui.R;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class BooklibraryuiMediaFilterPickerItemBindingImpl extends BooklibraryuiMediaFilterPickerItemBinding  {

    private static final IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // The two divider layouts carry no binding tag, so they are found by id and put into slots
        // 5 and 6 of the bindings array.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.booklibraryui_filter_item_top_divider, 5);
        sViewsWithIds.put(R.id.booklibraryui_filter_item_divider, 6);
    }

    public BooklibraryuiMediaFilterPickerItemBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Seven slots cover the five tagged views (0 to 4) and the two dividers found by id.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private BooklibraryuiMediaFilterPickerItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 is the number of observed local fields: index 0 for FontProvider and index 1 for
        // ColorProvider, matching the updateRegistration calls in executeBindings. The casts pick
        // views by slot, so the order must match the superclass constructor's parameters.
        super(bindingComponent, root, 2
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.FrameLayout) bindings[0]
            , (android.widget.ImageView) bindings[4]
            );
        // The binding tags are only needed to locate the views; clearing them leaves the views
        // with no tag.
        this.booklibraryuiFilterItem.setTag(null);
        this.booklibraryuiFilterItemCount.setTag(null);
        this.booklibraryuiFilterItemIcon.setTag(null);
        this.booklibraryuiMediaFilterPickerItem.setTag(null);
        this.filterItemArrow.setTag(null);
        setRootTag(root);
        // Must come after the views are assigned, because the rebind it requests writes to them.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only bit 0x10 is set, yet both masks in executeBindings contain it: 0x10 & 0x18
                // = 0x10 and 0x10 & 0x14 = 0x10. So a full invalidate re-applies both color and
                // font.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
            // The layout declares no variables, so any id is accepted and nothing is stored.
            return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The index is the one passed to updateRegistration; an unknown index reports no change.
        switch (localFieldId) {
            case 0 :
                return onChangeFontProviderINSTANCE((fi.selbenix.booklibraryui.binding.FontProvider) object, fieldId);
            case 1 :
                return onChangeColorProviderINSTANCE((fi.selbenix.booklibraryui.binding.ColorProvider) object, fieldId);
        }
        return false;
    }
    private boolean onChangeFontProviderINSTANCE(fi.selbenix.booklibraryui.binding.FontProvider INSTANCE, int fieldId) {
        // A whole-object change marks both the provider bit and its font bit (0x4). Bit 0x4 is the
        // one executeBindings tests.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L | 0x4L;
            }
            return true;
        }
        else if (fieldId == BR.categoryListItemFont) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeColorProviderINSTANCE(fi.selbenix.booklibraryui.binding.ColorProvider INSTANCE, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    // A whole-object change on the color provider sets 0x8, the bit that
                    // executeBindings tests for color.
                    mDirtyFlags |= 0x2L | 0x8L;
            }
            return true;
        }
        else if (fieldId == BR.categoryListItemColor) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and cleared under the lock, so a change that arrives while views
        // are being updated sets new bits for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        android.graphics.Typeface categoryListItemFont = null;
        int instanceColorCategoryListItemColor = 0;

        // Runs when the color bit or the full-invalidate bit is set. For example, a
        // categoryListItemColor change sets 0x8, and 0x8 & 0x18 is nonzero, while 0x8 & 0x14 is 0,
        // so only color work is done. updateRegistration keeps the provider observed under index
        // 1, and safeUnbox turns a null color into 0.
        if ((dirtyFlags & 0x18L) != 0) {
            updateRegistration(1, fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE);
            instanceColorCategoryListItemColor = ViewDataBinding.safeUnbox(fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE.getCategoryListItemColor());
        }
        if ((dirtyFlags & 0x14L) != 0) {
            updateRegistration(0, fi.selbenix.booklibraryui.binding.FontProvider.INSTANCE);
            categoryListItemFont = fi.selbenix.booklibraryui.binding.FontProvider.INSTANCE.getCategoryListItemFont();
        }
        // Values are read first and applied afterwards. The same masks ensure a view is only
        // touched when its value was actually read.
        if ((dirtyFlags & 0x18L) != 0) {
            this.booklibraryuiFilterItem.setTextColor(instanceColorCategoryListItemColor);
            this.booklibraryuiFilterItemCount.setTextColor(instanceColorCategoryListItemColor);
            fi.selbenix.booklibraryui.binding.BindingStaticProvider.setImageViewTint(this.booklibraryuiFilterItemIcon, instanceColorCategoryListItemColor);
            fi.selbenix.booklibraryui.binding.BindingStaticProvider.setImageViewTint(this.filterItemArrow, instanceColorCategoryListItemColor);
        }
        if ((dirtyFlags & 0x14L) != 0) {
            this.booklibraryuiFilterItem.setTypeface(categoryListItemFont);
            this.booklibraryuiFilterItemCount.setTypeface(categoryListItemFont);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): FontProvider.INSTANCE
        flag 1 (0x2L): ColorProvider.INSTANCE
        flag 2 (0x4L): FontProvider.INSTANCE.categoryListItemFont
        flag 3 (0x8L): ColorProvider.INSTANCE.categoryListItemColor
        flag 4 (0x10L): null
    flag mapping end*/
}
