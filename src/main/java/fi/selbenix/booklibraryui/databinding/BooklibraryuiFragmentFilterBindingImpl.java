/*
 * Implements the filter fragment binding. It finds the root LinearLayout, the included action bar
 * and the filter RecyclerView, and paints the root's background with ColorProvider.INSTANCE's main
 * color. onFieldChange records changes as bits in mDirtyFlags under the object lock, and
 * executeBindings takes and clears them, redraws the background when flag 2 or 3 is set, and then
 * runs the included binding. Invalidation and the lifecycle owner are passed down to the action
 * bar binding.
 */
package fi.selbenix.booklibraryui.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import fi.selbenix.booklibraryui.BR;

public class BooklibraryuiFragmentFilterBindingImpl extends BooklibraryuiFragmentFilterBinding {

    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // The root, slot 0, holds the single included layout, which lands in slot 1 of a 3-element
        // array.
        sIncludes = new IncludedLayouts(3);
        sIncludes.setIncludes(0, 
            new String[] {"booklibraryui_custom_action_bar"},
            new int[] {1},
            new int[] {fi.selbenix.booklibraryui.R.layout.booklibraryui_custom_action_bar});
        sViewsWithIds = new android.util.SparseIntArray();
        // The RecyclerView is found by its id and stored in slot 2.
        sViewsWithIds.put(fi.selbenix.booklibraryui.R.id.booklibraryuiFilterList, 2);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public BooklibraryuiFragmentFilterBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private BooklibraryuiFragmentFilterBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The count of 2 observable local fields matches the ids 0 and 1 that onFieldChange
        // handles.
        super(bindingComponent, root, 2
            , (fi.selbenix.booklibraryui.databinding.BooklibraryuiCustomActionBarBinding) bindings[1]
            , (androidx.recyclerview.widget.RecyclerView) bindings[2]
            );
        // Routes rebind requests from the action bar binding through this binding.
        setContainedBinding(this.booklibraryCustomActionBar);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the root's layout tag once mapBindings has used it.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Starts dirty, so the first pass applies the background color.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Flag 3 (0x8) lies inside the 0xc mask used by executeBindings, which forces the
                // color to be read again.
                mDirtyFlags = 0x8L;
        }
        booklibraryCustomActionBar.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Reports true when this binding's flags are set, or else when the action bar binding
        // still has work pending.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (booklibraryCustomActionBar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Accepts any id and value without storing it, and always reports success.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        // Gives the action bar binding the same lifecycle owner.
        super.setLifecycleOwner(lifecycleOwner);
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
        return false;
    }
    /**
     * Flag 0x1 lies outside the 0xc mask, so it only makes hasPendingBindings report true.
     */
    private boolean onChangeBooklibraryCustomActionBar(fi.selbenix.booklibraryui.databinding.BooklibraryuiCustomActionBarBinding object, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeColorProviderINSTANCE(fi.selbenix.booklibraryui.binding.ColorProvider object, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    // A whole-object change sets 0x2 and 0x4. Since 0x6 & 0xc equals 0x4, the
                    // background is redrawn.
                    mDirtyFlags |= 0x2L | 0x4L;
            }
            return true;
        }
        else if (fieldId == BR.mainBackgroundColor) {
            // A change to mainBackgroundColor alone sets flag 2, which lies inside the mask.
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
        // Takes and clears the flags under the lock, so updates made during the pass are kept for
        // the next one.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Integer colorProviderMainBackgroundColor = null;
        long dirtyFlagsAndColorProvider = dirtyFlags & 0xcL;
        fi.selbenix.booklibraryui.binding.ColorProvider colorProviderINSTANCE = null;

        // For example, after invalidateAll the flags are 0x8, and 0x8 & 0xc is nonzero, so the
        // color is read.
        if ((dirtyFlags & 0xcL) != 0) {



                    // read ColorProvider.INSTANCE
                    colorProviderINSTANCE = fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE;
                    // Registers INSTANCE as local field 1, the id that routes its changes to
                    // onChangeColorProviderINSTANCE.
                    updateRegistration(1, colorProviderINSTANCE);


                    // read ColorProvider.INSTANCE.getMainBackgroundColor()
                    colorProviderMainBackgroundColor = colorProviderINSTANCE.getMainBackgroundColor();
        }
        if ((dirtyFlagsAndColorProvider) != 0) {

            // A null color is unboxed to 0, which gives a transparent drawable.
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.mboundView0, androidx.databinding.adapters.Converters.convertColorToDrawable(safeUnbox(colorProviderMainBackgroundColor)));
        }
        // The included action bar is executed whatever flags this binding had set.
        executeBindingsOn(booklibraryCustomActionBar);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): booklibraryCustomActionBar
        flag 1 (0x2L): ColorProvider.INSTANCE
        flag 2 (0x4L): ColorProvider.INSTANCE.mainBackgroundColor
        flag 3 (0x8L): null
    flag mapping end*/
}
