/*
 * Styles one book action menu item. The icon tint and the title text color both take a single
 * color from ColorProvider.INSTANCE, and the title takes its typeface from FontProvider.INSTANCE.
 * onFieldChange turns provider events into bits of mDirtyFlags, and executeBindings takes those
 * bits under the lock and reapplies only the flagged values.
 */
package fi.selbenix.booklibraryui.databinding;

import android.view.View;

import fi.selbenix.booklibraryui.BR;

/**
 * Dirty bits are as follows: 0x1 marks a whole ColorProvider change, 0x2 a whole FontProvider
 * change, 0x4 the tint color, 0x8 the font, and 0x10 a full invalidation.
 */
public class BooklibraryuiBookActionsMenuItemBindingImpl extends BooklibraryuiBookActionsMenuItemBinding {

    private static final IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    private final android.widget.LinearLayout mboundView0;

    public BooklibraryuiBookActionsMenuItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // There are three slots: the root layout is 0, the icon 1 and the title 2.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private BooklibraryuiBookActionsMenuItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 2
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[2]
            );
        this.booklibraryuiBookActionsMenuItemIcon.setTag(null);
        this.booklibraryuiBookActionsMenuItemTitle.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x10 alone meets both masks 0x14 and 0x18, so every value is reread on the next
                // pass.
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
        // Nothing is stored and true is returned for any id; the values come from the provider
        // singletons.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local id 0 is ColorProvider and id 1 is FontProvider, matching the updateRegistration
        // calls in executeBindings. False means no bit was set.
        switch (localFieldId) {
            case 0 :
                return onChangeColorProviderINSTANCE((fi.selbenix.booklibraryui.binding.ColorProvider) object, fieldId);
            case 1 :
                return onChangeFontProviderINSTANCE((fi.selbenix.booklibraryui.binding.FontProvider) object, fieldId);
        }
        return false;
    }
    private boolean onChangeColorProviderINSTANCE(fi.selbenix.booklibraryui.binding.ColorProvider ColorProviderINSTANCE, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L | 0x4L;
            }
            return true;
        }
        else if (fieldId == BR.bookActionsMenuItemTintColor) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeFontProviderINSTANCE(fi.selbenix.booklibraryui.binding.FontProvider FontProviderINSTANCE, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    // A whole font event sets 0x2|0x8 = 0xa. Since 0xa & 0x18 is nonzero and 0xa &
                    // 0x14 is 0, only the typeface is reread.
                    mDirtyFlags |= 0x2L | 0x8L;
            }
            return true;
        }
        else if (fieldId == BR.bookActionsMenuItemFont) {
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
        synchronized(this) {
            // Copying and zeroing under the lock keeps changes made during the pass for a later
            // one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int bindingsColorProviderInstanceBookActionsMenuItemTintColor = 0;
        android.graphics.Typeface bindingsFontProviderInstanceBookActionsMenuItemFont = null;
        if ((dirtyFlags & 0x18L) != 0) {
            // Registering under id 1 keeps FontProvider changes coming back to onFieldChange with
            // that id.
            updateRegistration(1, fi.selbenix.booklibraryui.binding.FontProvider.INSTANCE);
            // read FontProvider.INSTANCE.bookActionsMenuItemFont
            bindingsFontProviderInstanceBookActionsMenuItemFont = fi.selbenix.booklibraryui.binding.FontProvider.INSTANCE.getBookActionsMenuItemFont();
        }
        // safeUnbox turns a null color into 0, so both views then get a plain int.
        if ((dirtyFlags & 0x14L) != 0) {
            updateRegistration(0, fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE);
            // read ColorProvider.INSTANCE.bookActionsMenuItemTintColor
            bindingsColorProviderInstanceBookActionsMenuItemTintColor = androidx.databinding.ViewDataBinding.safeUnbox(fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE.getBookActionsMenuItemTintColor());
        }

        if ((dirtyFlags & 0x14L) != 0) {
            // One color value feeds both the icon tint and the title text color, so the two always
            // change together.
            fi.selbenix.booklibraryui.binding.BindingStaticProvider.setImageViewTint(this.booklibraryuiBookActionsMenuItemIcon, bindingsColorProviderInstanceBookActionsMenuItemTintColor);
            this.booklibraryuiBookActionsMenuItemTitle.setTextColor(bindingsColorProviderInstanceBookActionsMenuItemTintColor);
        }
        if ((dirtyFlags & 0x18L) != 0) {
            this.booklibraryuiBookActionsMenuItemTitle.setTypeface(bindingsFontProviderInstanceBookActionsMenuItemFont);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
