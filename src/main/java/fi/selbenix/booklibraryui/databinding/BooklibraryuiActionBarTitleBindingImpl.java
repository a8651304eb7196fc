/*
 * Styles the action bar title TextView, which is the layout root, with a text color from
 * ColorProvider.INSTANCE and a typeface from FontProvider.INSTANCE. Provider changes reach
 * onFieldChange, which sets bits in mDirtyFlags and asks for a rebind. executeBindings takes those
 * bits under the lock and reapplies only the flagged values.
 */
package fi.selbenix.booklibraryui.databinding;

import android.view.View;

import fi.selbenix.booklibraryui.BR;

/**
 * Dirty bits are as follows: 0x1 marks a whole ColorProvider change, 0x2 a whole FontProvider
 * change, 0x4 the title color, 0x8 the title font, and 0x10 a full invalidation, which both view
 * updates also test.
 */
public class BooklibraryuiActionBarTitleBindingImpl extends BooklibraryuiActionBarTitleBinding {

    private static final IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    private final android.widget.TextView mboundView0;

    public BooklibraryuiActionBarTitleBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // There is one slot, because the root TextView is the only mapped view.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }
    private BooklibraryuiActionBarTitleBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // There are two observed objects and no extra view arguments, since the root itself is the
        // bound view.
        super(bindingComponent, root, 2
            );
        this.mboundView0 = (android.widget.TextView) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x10 alone meets both masks 0x14 and 0x18, so no finer bits are needed.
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
        // Here colors use local id 0 and fonts use local id 1, the reverse of the playlist bar.
        // These ids must match the updateRegistration calls in executeBindings.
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
                    // A whole color event sets 0x1|0x4 = 0x5. Since 0x5 & 0x14 is nonzero, the
                    // color is reread; since 0x5 & 0x18 is 0, the typeface is left alone.
                    mDirtyFlags |= 0x1L | 0x4L;
            }
            return true;
        }
        else if (fieldId == BR.defaultActionBarTitleColor) {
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
                    mDirtyFlags |= 0x2L | 0x8L;
            }
            return true;
        }
        else if (fieldId == BR.actionBarTitleFont) {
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
        int bindingsColorProviderInstanceDefaultActionBarTitleColor = 0;
        android.graphics.Typeface bindingsFontProviderInstanceActionBarTitleFont = null;
        if ((dirtyFlags & 0x18L) != 0) {
            updateRegistration(1, fi.selbenix.booklibraryui.binding.FontProvider.INSTANCE);
            // read FontProvider.INSTANCE.actionBarTitleFont
            bindingsFontProviderInstanceActionBarTitleFont = fi.selbenix.booklibraryui.binding.FontProvider.INSTANCE.getActionBarTitleFont();
        }
        // Registering under id 0 keeps ColorProvider changes coming back to onFieldChange, and
        // safeUnbox turns a null color into 0.
        if ((dirtyFlags & 0x14L) != 0) {
            updateRegistration(0, fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE);
            // read ColorProvider.INSTANCE.defaultActionBarTitleColor
            bindingsColorProviderInstanceDefaultActionBarTitleColor = androidx.databinding.ViewDataBinding.safeUnbox(fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE.getDefaultActionBarTitleColor());
        }

        if ((dirtyFlags & 0x14L) != 0) {
            this.mboundView0.setTextColor(bindingsColorProviderInstanceDefaultActionBarTitleColor);
        }
        if ((dirtyFlags & 0x18L) != 0) {
            this.mboundView0.setTypeface(bindingsFontProviderInstanceActionBarTitleFont);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
