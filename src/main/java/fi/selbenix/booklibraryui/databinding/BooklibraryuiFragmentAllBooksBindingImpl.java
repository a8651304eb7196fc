/*
 * Binds the all-books layout: the root linear layout, an included action bar, an optional
 * segmented control and the category recycler view. Observed changes set bits in mDirtyFlags;
 * executeBindings consumes them to repaint the root background from ColorProvider.INSTANCE and
 * then rebinds the action bar. Only the action bar is linked as a contained binding, and it alone
 * receives invalidateAll, setLifecycleOwner and executeBindingsOn calls from here.
 */
package fi.selbenix.booklibraryui.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import fi.selbenix.booklibraryui.BR;
import fi.selbenix.booklibraryui.R;

public class BooklibraryuiFragmentAllBooksBindingImpl extends BooklibraryuiFragmentAllBooksBinding  {

    /**
     * Four slots in all. The root in slot 0 includes the action bar layout, whose binding goes to
     * slot 2.
     */
    @Nullable
    private static final IncludedLayouts sIncludes;
    /**
     * The segmented control view goes to slot 1 and the category list to slot 3.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = new IncludedLayouts(4);
        sIncludes.setIncludes(0, 
            new String[] {"booklibraryui_custom_action_bar"},
            new int[] {2},
            new int[] {R.layout.booklibraryui_custom_action_bar});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.booklibrary_segmented_control, 1);
        sViewsWithIds.put(R.id.categoryListView, 3);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    /**
     * All bits start set until the constructor's invalidateAll narrows them to 0x8.
     */
    private long mDirtyFlags = -1L;

    public BooklibraryuiFragmentAllBooksBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills the four-slot array by walking the inflated tree from root.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private BooklibraryuiFragmentAllBooksBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field ids: 0 is the action bar binding and 1 is ColorProvider.INSTANCE.
        super(bindingComponent, root, 2
            , (fi.selbenix.booklibraryui.databinding.BooklibraryuiCustomActionBarBinding) bindings[2]
            , (bindings[1]!=null) ? fi.selbenix.booklibraryui.databinding.BooklibraryuiSegmentedControlBinding.bind((android.view.View) bindings[1]) : null
            , (androidx.recyclerview.widget.RecyclerView) bindings[3]
            );
        // Links the action bar binding so its invalidation reaches this one.
        setContainedBinding(this.booklibraryCustomActionBar);

        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the tag mapBindings relied on to locate the view.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Queues the first bind so the background gets its colour without waiting for a change.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces, rather than ORs, any earlier bits; 0x8 alone is enough to pass the 0xc
                // test on the next bind.
                mDirtyFlags = 0x8L;
        }
        booklibraryCustomActionBar.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the action bar counts as pending for this binding too.
        if (booklibraryCustomActionBar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // No variable is stored; every id reports success.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The action bar observes with the same lifecycle owner as this binding.
        booklibraryCustomActionBar.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeBooklibraryCustomActionBar((fi.selbenix.booklibraryui.databinding.BooklibraryuiCustomActionBarBinding) object, fieldId);
            case 1 :
                return onChangeColorProviderINSTANCE((fi.selbenix.booklibraryui.binding.ColorProvider) object, fieldId);
        }
        // Ids other than 0 and 1 change nothing.
        return false;
    }
    private boolean onChangeBooklibraryCustomActionBar(fi.selbenix.booklibraryui.databinding.BooklibraryuiCustomActionBarBinding BooklibraryCustomActionBar, int fieldId) {
        // Other property ids of the action bar are ignored.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * BR._all sets 0x2 and 0x4, and mainBackgroundColor sets 0x4. Only 0x4 is in the redraw mask.
     */
    private boolean onChangeColorProviderINSTANCE(fi.selbenix.booklibraryui.binding.ColorProvider ColorProviderINSTANCE, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L | 0x4L;
            }
            return true;
        }
        else if (fieldId == BR.mainBackgroundColor) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Snapshot and reset happen together under the lock, so no change slips between
            // reading and clearing.
            mDirtyFlags = 0;
        }
        java.lang.Integer colorProviderINSTANCEMainBackgroundColor = null;

        // Example: invalidateAll leaves 0x8, and 0x8 & 0xc = 0x8, so the colour is read. A lone
        // 0x1 gives 0 and skips it.
        if ((dirtyFlags & 0xcL) != 0) {

            // Keeps the provider observed as field 1 so later colour changes come back through
            // onFieldChange.
            updateRegistration(1, fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE);
            colorProviderINSTANCEMainBackgroundColor = fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE.getMainBackgroundColor();
        }
        if ((dirtyFlags & 0xcL) != 0) {

            // A null colour becomes 0 through safeUnbox before being turned into the background
            // drawable.
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.mboundView0, androidx.databinding.adapters.Converters.convertColorToDrawable(androidx.databinding.ViewDataBinding.safeUnbox(colorProviderINSTANCEMainBackgroundColor)));
        }
        // The included action bar binds after the parent, using its own dirty flags.
        executeBindingsOn(booklibraryCustomActionBar);
    }
    /* flag mapping
        flag 0 (0x1L): booklibraryCustomActionBar
        flag 1 (0x2L): colorProviderINSTANCE
        flag 2 (0x4L): colorProviderINSTANCE.mainBackgroundColor
        flag 3 (0x8L): null
    flag mapping end*/
}
