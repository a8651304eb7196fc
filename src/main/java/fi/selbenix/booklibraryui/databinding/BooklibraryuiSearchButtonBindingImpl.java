/*
 * Tints the search button with the shared action bar button tint color. The button is the layout's
 * only view and its root. The constructor queues a full rebind. A ColorProvider change sets dirty
 * bits through onFieldChange, and executeBindings takes and clears them before applying the tint
 * through the shared static helper.
 */
package fi.selbenix.booklibraryui.databinding;

import android.view.View;

import fi.selbenix.booklibraryui.BR;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class BooklibraryuiSearchButtonBindingImpl extends BooklibraryuiSearchButtonBinding  {

    private static final IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // No views are found by id; the single view is located by its binding tag.
        sViewsWithIds = null;
    }

    public BooklibraryuiSearchButtonBindingImpl(DataBindingComponent bindingComponent, View root) {
        // One slot, because the root ImageButton is the only bound view.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }
    private BooklibraryuiSearchButtonBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (android.widget.ImageButton) bindings[0]
            );
        this.booklibraryuiSearchButton.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x4 lies inside the 0x6 mask used by executeBindings, so the constructor's
                // invalidate always applies the tint once.
                mDirtyFlags = 0x4L;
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
        // The layout declares no variables, so any id is accepted and nothing is stored.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeColorProviderINSTANCE((fi.selbenix.booklibraryui.binding.ColorProvider) object, fieldId);
        }
        return false;
    }
    private boolean onChangeColorProviderINSTANCE(fi.selbenix.booklibraryui.binding.ColorProvider INSTANCE, int fieldId) {
        // A change to actionBarButtonTintColor, or to the whole provider, sets 0x2. Other
        // properties of the provider return false and cause no rebind.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L | 0x2L;
            }
            return true;
        }
        else if (fieldId == BR.actionBarButtonTintColor) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // Copy and clear under the lock, so updates raised during binding set fresh bits.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int instanceActionBarButtonTintColor = 0;

        // safeUnbox yields 0 when the provider returns a null color.
        if ((dirtyFlags & 0x6L) != 0) {
            updateRegistration(0, fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE);
            instanceActionBarButtonTintColor = ViewDataBinding.safeUnbox(fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE.getActionBarButtonTintColor());
        }
        if ((dirtyFlags & 0x6L) != 0) {
            fi.selbenix.booklibraryui.binding.BindingStaticProvider.setImageViewTint(this.booklibraryuiSearchButton, instanceActionBarButtonTintColor);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): ColorProvider.INSTANCE
        flag 1 (0x2L): ColorProvider.INSTANCE.actionBarButtonTintColor
        flag 2 (0x4L): null
    flag mapping end*/
}
