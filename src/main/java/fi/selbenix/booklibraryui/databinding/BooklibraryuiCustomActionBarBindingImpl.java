/*
 * Binds the custom action bar layout. The layout has no variables and no observable fields, so
 * executeBindings applies nothing and only clears the dirty flag. The one step beyond view lookup
 * is binding the included top tab bar padding layout when its view is present.
 */
package fi.selbenix.booklibraryui.databinding;

import android.util.SparseIntArray;
import android.view.View;

import fi.selbenix.booklibraryui.R;

import androidx.databinding.DataBindingComponent;

public class BooklibraryuiCustomActionBarBindingImpl extends BooklibraryuiCustomActionBarBinding  {

    private static final IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slot 1 is the root of the included padding layout; slot 2 is the action bar, located by
        // id.
        sViewsWithIds.put(R.id.booklibraryui_top_tab_bar_padding, 1);
        sViewsWithIds.put(R.id.booklibraryui_custom_action_bar, 2);
    }

    private long mDirtyFlags = -1L;

    public BooklibraryuiCustomActionBarBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private BooklibraryuiCustomActionBarBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[2]
            , (android.widget.LinearLayout) bindings[0]
            , bindings[1] != null ? BooklibraryuiTopTabBarPaddingBinding.bind((View) bindings[1]) : null
            );
        this.booklibraryuiCustomActionBarContainer.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1 only marks a pass as pending; no value depends on it.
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

    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No fields are registered, so no change ever leads to a rebind.
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // Clears the flag so hasPendingBindings turns false; no view is touched.
            mDirtyFlags = 0;
        }
    }
}
