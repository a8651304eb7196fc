/*
 * Binds one table-of-contents row, holding a title label and a page number label that callers fill
 * in themselves. No data is observed, so the binding only finds the views and tracks a single
 * pending flag.
 */
package fi.selbenix.booklibraryui.databinding;

import android.view.View;

import fi.selbenix.booklibraryui.R;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class TocEntryBindingImpl extends TocEntryBinding  {

    private static final IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Both labels are found by id rather than by binding tag.
        sViewsWithIds.put(R.id.tocEntryTitleLabel, 1);
        sViewsWithIds.put(R.id.tocEntryPageNumberLabel, 2);
    }
    // views
    private final android.widget.LinearLayout mboundView0;

    public TocEntryBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Three slots: the root layout plus the two labels.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private TocEntryBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The page number label (slot 2) comes before the title (slot 1) to match the superclass
        // constructor's parameter order.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[1]
            );
        mboundView0 = (android.widget.LinearLayout) bindings[0];
        mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x1 only marks the binding as pending; executeBindings has nothing to apply.
                mDirtyFlags = 0x1L;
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
        // There are no observed fields, so every call returns false.
        switch (localFieldId) {
        }
        return false;
    }


    @Override
    public void executeBindings() {
        // A pass just clears the flag, so hasPendingBindings turns false.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
