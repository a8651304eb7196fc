/*
 * Binds the reading screen's action bar layout. It holds a table-of-contents button, a title label
 * and a theme button, all exposed to callers. Nothing in it is observed, so the binding only
 * locates views and clears its dirty state.
 */
package fi.selbenix.booklibraryui.databinding;

import android.view.View;

import fi.selbenix.booklibraryui.R;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class ReadingActivityActionBarLayoutBindingImpl extends ReadingActivityActionBarLayoutBinding  {

    private static final IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // These three views have no binding tag and are found by id into slots 1 to 3.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.tocButton, 1);
        sViewsWithIds.put(R.id.bookTitleLabel, 2);
        sViewsWithIds.put(R.id.themeButton, 3);
    }
    // views
    private final android.widget.LinearLayout mboundView0;

    public ReadingActivityActionBarLayoutBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Four slots: the root layout at 0 plus the three views found by id.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ReadingActivityActionBarLayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 means no observed fields. The casts follow the superclass constructor's parameter
        // order: title label, theme button, then the table-of-contents button.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.ImageButton) bindings[1]
            );
        mboundView0 = (android.widget.LinearLayout) bindings[0];
        mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The only dirty bit is the full-invalidate bit, and it simply makes
                // hasPendingBindings true until the next pass.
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
        boolean variableSet = true;
            // The layout declares no variables, so any id is accepted and nothing is stored.
            return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is registered, so no index is matched and the method always returns false.
        switch (localFieldId) {
        }
        return false;
    }


    @Override
    public void executeBindings() {
        // With no expressions to apply, a binding pass only clears the pending flag.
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
