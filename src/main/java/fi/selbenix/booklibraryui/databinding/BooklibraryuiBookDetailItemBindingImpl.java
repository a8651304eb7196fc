/*
 * Applies shared styling to a two-column book detail row: title and description text colors and
 * typefaces for a left and a right pair of text views, plus a divider drawable as the background
 * of two inner layouts. The values come from three observable singletons, FontProvider.INSTANCE,
 * ColorProvider.INSTANCE and DrawableProvider.INSTANCE, which executeBindings registers under
 * local field ids 0, 1 and 2. A property change on one of them reaches onFieldChange, which sets
 * the matching bit in mDirtyFlags. The next executeBindings pass reads and clears the flags and
 * reapplies only the values whose bits are set, to both columns at once.
 */
package fi.selbenix.booklibraryui.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import fi.selbenix.booklibraryui.BR;
import fi.selbenix.booklibraryui.R;
import fi.selbenix.booklibraryui.binding.ColorProvider;
import fi.selbenix.booklibraryui.binding.DrawableProvider;
import fi.selbenix.booklibraryui.binding.FontProvider;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class BooklibraryuiBookDetailItemBindingImpl extends BooklibraryuiBookDetailItemBinding  {

    /**
     * Null because the layout includes no other layouts.
     */
    private static final IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Views located by id rather than by binding tag: the two column containers go to slots 7
        // and 8 of the bindings array.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.bookDetailContainerLeft, 7);
        sViewsWithIds.put(R.id.bookDetailContainerRight, 8);
    }

    private final LinearLayout mboundView0;
    private final LinearLayout mboundView3;
    private final LinearLayout mboundView6;

    // Bits 0-2 mark the provider instances, higher bits their properties; 0x100 forces a full rebind.
    private long mDirtyFlags = -1L;

    public BooklibraryuiBookDetailItemBindingImpl(DataBindingComponent bindingComponent, View root) {
        // mapBindings walks the view tree into a nine-slot array; the slot indices must match the
        // casts in the private constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private BooklibraryuiBookDetailItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Three observable local fields, one per provider. Slots 7 and 8 are the containers, 1 and
        // 2 the left title and description, and 4 and 5 the right title and description.
        super(bindingComponent, root, 3
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.LinearLayout) bindings[8]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[4]
            );
        // Each bound view's tag, by which mapBindings located it, is cleared once the view is held
        // in a field.
        this.bookDetailLeftDescription.setTag(null);
        this.bookDetailLeftTitle.setTag(null);
        this.bookDetailRightDescription.setTag(null);
        this.bookDetailRightTitle.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView3 = (android.widget.LinearLayout) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView6 = (android.widget.LinearLayout) bindings[6];
        this.mboundView6.setTag(null);
        // Ties the root view to this binding, so DataBindingUtil.getBinding can find it from the
        // root.
        setRootTag(root);
        // Queues the first full pass; nothing from the providers is applied before it runs.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This is an assignment, not an OR, so pending bits are replaced by 0x100. Every
                // mask in executeBindings contains 0x100, so all five values are reread.
                mDirtyFlags = 0x100L;
        }
        // Schedules executeBindings rather than running it now.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending, whether it came from invalidateAll or from a provider
            // change since the last pass.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // These ids match the indices passed to updateRegistration: 0 font, 1 color, 2 drawable.
        // Returning true makes the base class request a rebind; false leaves the views as they
        // are.
        switch (localFieldId) {
            case 0 :
                return onChangeFontProviderINSTANCE((FontProvider) object, fieldId);
            case 1 :
                return onChangeColorProviderINSTANCE((ColorProvider) object, fieldId);
            case 2 :
                return onChangeDrawableProviderINSTANCE((DrawableProvider) object, fieldId);
        }
        return false;
    }
    /**
     * A whole-object change sets 0x1 and both font bits, a title font change 0x8 and a text font
     * change 0x10. Unknown property ids return false and leave the flags unchanged.
     */
    private boolean onChangeFontProviderINSTANCE(FontProvider object, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L | 0x8L | 0x10L;
            }
            return true;
        }
        else if (fieldId == BR.detailBottomDetailTitleFont) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == BR.detailBottomDetailTextFont) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeColorProviderINSTANCE(ColorProvider object, int fieldId) {
        // On a whole-object change, the instance bit 0x2 matches no mask, so the two color bits
        // are what cause both colors to be reread.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L | 0x20L | 0x40L;
            }
            return true;
        }
        else if (fieldId == BR.bookDetailTitleColor) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == BR.bookDetailDetailColor) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDrawableProviderINSTANCE(DrawableProvider object, int fieldId) {
        // 0x80 is the divider bit; 0x4 by itself matches no mask in executeBindings.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L | 0x80L;
            }
            return true;
        }
        else if (fieldId == BR.detailItemDivider) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // The flags are read and cleared under the lock, so a change that arrives during this pass
        // sets fresh bits and leads to another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These defaults are never applied: each value is set on the views only under the same
        // mask that assigned it.
        int bookDetailTitleColorInstancegetBookDetailTitleColor0 = 0;
        android.graphics.drawable.GradientDrawable detailItemDividerInstancegetDetailItemDivider1 = null;
        android.graphics.Typeface detailBottomDetailTitleFontInstancegetDetailBottomDetailTitleFont2 = null;
        android.graphics.Typeface detailBottomDetailTextFontInstancegetDetailBottomDetailTextFont3 = null;
        int bookDetailDetailColorInstancegetBookDetailDetailColor4 = 0;

        // 0x180 is the full-rebind bit plus the divider bit. updateRegistration subscribes to the
        // drawable provider under local field 2.
        if ((dirtyFlags & 0x180L) != 0) {
            updateRegistration(2, DrawableProvider.INSTANCE);
            detailItemDividerInstancegetDetailItemDivider1 = DrawableProvider.INSTANCE.getDetailItemDivider();
        }
        if ((dirtyFlags & 0x120L) != 0) {
            updateRegistration(1, ColorProvider.INSTANCE);
            // safeUnbox turns a null Integer into 0 instead of throwing.
            bookDetailTitleColorInstancegetBookDetailTitleColor0 = ViewDataBinding.safeUnbox(ColorProvider.INSTANCE.getBookDetailTitleColor());
        }
        // Example: a title font change sets only 0x8. Since 0x8 & 0x108 is nonzero while 0x8 &
        // 0x110, 0x120, 0x140 and 0x180 are all zero, only the two titles get a new typeface.
        if ((dirtyFlags & 0x108L) != 0) {
            updateRegistration(0, FontProvider.INSTANCE);
            detailBottomDetailTitleFontInstancegetDetailBottomDetailTitleFont2 = FontProvider.INSTANCE.getDetailBottomDetailTitleFont();
        }
        // 0x110 is the full-rebind bit plus the description font bit.
        if ((dirtyFlags & 0x110L) != 0) {
            detailBottomDetailTextFontInstancegetDetailBottomDetailTextFont3 = FontProvider.INSTANCE.getDetailBottomDetailTextFont();
        }
        if ((dirtyFlags & 0x140L) != 0) {
            bookDetailDetailColorInstancegetBookDetailDetailColor4 = ViewDataBinding.safeUnbox(ColorProvider.INSTANCE.getBookDetailDetailColor());
        }
        if ((dirtyFlags & 0x180L) != 0) {
            // The divider sits behind the layouts in bindings slots 3 and 6.
            this.mboundView3.setBackground(detailItemDividerInstancegetDetailItemDivider1);
            this.mboundView6.setBackground(detailItemDividerInstancegetDetailItemDivider1);
        }
        if ((dirtyFlags & 0x140L) != 0) {
            // Both columns receive the same detail color, so the left and right descriptions
            // always match.
            this.bookDetailLeftDescription.setTextColor(bookDetailDetailColorInstancegetBookDetailDetailColor4);
            this.bookDetailRightDescription.setTextColor(bookDetailDetailColorInstancegetBookDetailDetailColor4);
        }
        if ((dirtyFlags & 0x110L) != 0) {
            this.bookDetailLeftDescription.setTypeface(detailBottomDetailTextFontInstancegetDetailBottomDetailTextFont3);
            this.bookDetailRightDescription.setTypeface(detailBottomDetailTextFontInstancegetDetailBottomDetailTextFont3);
        }
        if ((dirtyFlags & 0x120L) != 0) {
            this.bookDetailLeftTitle.setTextColor(bookDetailTitleColorInstancegetBookDetailTitleColor0);
            this.bookDetailRightTitle.setTextColor(bookDetailTitleColorInstancegetBookDetailTitleColor0);
        }
        if ((dirtyFlags & 0x108L) != 0) {
            this.bookDetailLeftTitle.setTypeface(detailBottomDetailTitleFontInstancegetDetailBottomDetailTitleFont2);
            this.bookDetailRightTitle.setTypeface(detailBottomDetailTitleFontInstancegetDetailBottomDetailTitleFont2);
        }
    }
}
