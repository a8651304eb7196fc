/*
 * Binds a category list row to the shared FontProvider and ColorProvider singletons. It applies a
 * typeface to the row's text, a tint to its icon and arrow, and a background color to its two
 * dividers. Provider notifications arrive through onFieldChange, which sets bits in mDirtyFlags.
 * executeBindings then takes and clears those bits under the instance lock and reapplies only the
 * view properties whose bits are set. invalidateAll sets a bit that every mask in executeBindings
 * includes, so the first pass after construction applies every value.
 */
package fi.selbenix.booklibraryui.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import fi.selbenix.booklibraryui.BR;

public class BooklibraryuiCategoryListItemBindingImpl extends BooklibraryuiCategoryListItemBinding {

    /**
     * With no includes and no id table, mapBindings fills slots only for views tagged for binding.
     */
    private static final IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds = null;
    private final android.widget.FrameLayout mboundView0;

    public BooklibraryuiCategoryListItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // Six slots: the root FrameLayout at index 0 and five bound views at indices 1 to 5,
        // matched by position in the private constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private BooklibraryuiCategoryListItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 is the number of observer slots: slot 0 for FontProvider.INSTANCE and slot 1 for
        // ColorProvider.INSTANCE, the same numbers onFieldChange switches on and
        // updateRegistration uses.
        super(bindingComponent, root, 2
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.TextView) bindings[3]
            , (android.widget.ImageView) bindings[4]
            );
        // Clears the binding tags that mapBindings used to locate each view, leaving the views'
        // tag property empty.
        this.booklibraryuiCategoryListItemDivider.setTag(null);
        this.booklibraryuiCategoryListItemIcon.setTag(null);
        this.booklibraryuiCategoryListItemTopDivider.setTag(null);
        this.categoryListItem.setTag(null);
        this.categoryListItemArrow.setTag(null);
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Records this binding on the root view, then marks everything dirty so the first
        // executeBindings applies all values.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x20 is the all-values bit, and every mask in executeBindings (0x28, 0x30, 0x24)
                // contains it, so one pass sets dividers, tints, text color and font. Plain
                // assignment drops any pending bits because this bit covers them anyway.
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero bit, including one set by a provider change that has not been executed
            // yet, means a rebind is still due.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        // Ignores both arguments and reports success for any id.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateRegistration: 0 for FontProvider.INSTANCE and 1
        // for ColorProvider.INSTANCE. Any other slot reports no change.
        switch (localFieldId) {
            case 0 :
                return onChangeFontProviderINSTANCE((fi.selbenix.booklibraryui.binding.FontProvider) object, fieldId);
            case 1 :
                return onChangeColorProviderINSTANCE((fi.selbenix.booklibraryui.binding.ColorProvider) object, fieldId);
        }
        return false;
    }
    private boolean onChangeFontProviderINSTANCE(fi.selbenix.booklibraryui.binding.FontProvider FontProviderINSTANCE, int fieldId) {
        // BR._all means any property of the provider may have changed, so both the object bit 0x1
        // and the font bit 0x4 are set. Returning true tells the caller a rebind is needed.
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
    private boolean onChangeColorProviderINSTANCE(fi.selbenix.booklibraryui.binding.ColorProvider ColorProviderINSTANCE, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    // For a whole-object change, sets the object bit 0x2 plus both color property
                    // bits, so the dividers and the item color are both reapplied.
                    mDirtyFlags |= 0x2L | 0x8L | 0x10L;
            }
            return true;
        }
        else if (fieldId == BR.categoryListDividerColor) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == BR.categoryListItemColor) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        // Copying and clearing under the lock means a change that arrives during this pass sets
        // fresh bits for the next pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Integer categoryListDividerColorGet = null;
        int viewCategoryListItemColorUnbox = 0;
        android.graphics.Typeface categoryListItemFontGet = null;
        java.lang.Integer categoryListItemColorGet = null;

        // 0x28 is the divider color bit 0x8 plus the all bit 0x20. Example: a
        // BR.categoryListDividerColor change sets 0x8. 0x8 & 0x28 is nonzero, while 0x8 & 0x30 and
        // 0x8 & 0x24 are zero, so only the two divider backgrounds are updated.
        if ((dirtyFlags & 0x28L) != 0) {

                // Registers ColorProvider.INSTANCE in slot 1 so its later notifications reach
                // onFieldChange.
                updateRegistration(1, fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE);
                // read ColorProvider.INSTANCE.categoryListDividerColor
                categoryListDividerColorGet = fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE.getCategoryListDividerColor();
        }
        if ((dirtyFlags & 0x30L) != 0) {

                // read ColorProvider.INSTANCE.categoryListItemColor
                categoryListItemColorGet = fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE.getCategoryListItemColor();
                // safeUnbox turns a null Integer into 0, giving setTextColor below a primitive
                // color.
                viewCategoryListItemColorUnbox = androidx.databinding.ViewDataBinding.safeUnbox(categoryListItemColorGet);
        }
        if ((dirtyFlags & 0x24L) != 0) {

                updateRegistration(0, fi.selbenix.booklibraryui.binding.FontProvider.INSTANCE);
                // read FontProvider.INSTANCE.categoryListItemFont
                categoryListItemFontGet = fi.selbenix.booklibraryui.binding.FontProvider.INSTANCE.getCategoryListItemFont();
        }
        if ((dirtyFlags & 0x28L) != 0) {

            fi.selbenix.booklibraryui.extensions.BaseKt.applyBackgroundColor(this.booklibraryuiCategoryListItemDivider, categoryListDividerColorGet);
            fi.selbenix.booklibraryui.extensions.BaseKt.applyBackgroundColor(this.booklibraryuiCategoryListItemTopDivider, categoryListDividerColorGet);
        }
        if ((dirtyFlags & 0x30L) != 0) {

            // image tinting needs API 21
            if (getBuildSdkInt() >= 21) {

                this.booklibraryuiCategoryListItemIcon.setImageTintList(android.content.res.ColorStateList.valueOf(categoryListItemColorGet));
                this.categoryListItemArrow.setImageTintList(android.content.res.ColorStateList.valueOf(categoryListItemColorGet));
            }
            this.categoryListItem.setTextColor(viewCategoryListItemColorUnbox);
        }
        if ((dirtyFlags & 0x24L) != 0) {

            this.categoryListItem.setTypeface(categoryListItemFontGet);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): FontProvider.INSTANCE
        flag 1 (0x2L): ColorProvider.INSTANCE
        flag 2 (0x4L): FontProvider.INSTANCE.categoryListItemFont
        flag 3 (0x8L): ColorProvider.INSTANCE.categoryListDividerColor
        flag 4 (0x10L): ColorProvider.INSTANCE.categoryListItemColor
        flag 5 (0x20L): null
    flag mapping end*/
}
