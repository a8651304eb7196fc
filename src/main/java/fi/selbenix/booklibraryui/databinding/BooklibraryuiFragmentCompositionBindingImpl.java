/*
 * Implements the composition fragment binding. It finds the root LinearLayout, the three included
 * layouts and the RecyclerView, and keeps the root's background color in step with
 * ColorProvider.INSTANCE. Changes arrive through onFieldChange, which sets bits in mDirtyFlags
 * under the object lock. executeBindings later takes and clears those bits, rereads the color when
 * a bit in its mask is set, and then runs each included binding. Invalidation and the lifecycle
 * owner are passed down to the included bindings so that they refresh along with this one.
 */
package fi.selbenix.booklibraryui.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import fi.selbenix.booklibraryui.BR;

public class BooklibraryuiFragmentCompositionBindingImpl extends BooklibraryuiFragmentCompositionBinding {

    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = new IncludedLayouts(5);
        // The root, slot 0, holds the three included layouts, which fill binding slots 1, 2 and 3
        // of an array of 5.
        sIncludes.setIncludes(0, 
            new String[] {"booklibraryui_custom_action_bar", "booklibraryui_loading_spinner_overlay", "booklibraryui_loading_error_overlay"},
            new int[] {1, 2, 3},
            new int[] {fi.selbenix.booklibraryui.R.layout.booklibraryui_custom_action_bar,
                fi.selbenix.booklibraryui.R.layout.booklibraryui_loading_spinner_overlay,
                fi.selbenix.booklibraryui.R.layout.booklibraryui_loading_error_overlay});
        // The RecyclerView is found by its id rather than by a layout tag, and it goes into slot
        // 4.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(fi.selbenix.booklibraryui.R.id.booklibraryuiCompositionView, 4);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public BooklibraryuiFragmentCompositionBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the inflated tree and returns a 5-element array, indexed by the slot
        // numbers set up above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private BooklibraryuiFragmentCompositionBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 4 passed here is the number of observable local fields, matching the ids 0 to 3 that
        // onFieldChange handles.
        super(bindingComponent, root, 4
            , (fi.selbenix.booklibraryui.databinding.BooklibraryuiCustomActionBarBinding) bindings[1]
            , (fi.selbenix.booklibraryui.databinding.BooklibraryuiLoadingSpinnerOverlayBinding) bindings[2]
            , (fi.selbenix.booklibraryui.databinding.BooklibraryuiLoadingErrorOverlayBinding) bindings[3]
            , (androidx.recyclerview.widget.RecyclerView) bindings[4]
            );
        // Marks each included binding as contained by this one, so a rebind request from a child
        // is routed through this binding.
        setContainedBinding(this.booklibraryCustomActionBar);
        setContainedBinding(this.booklibraryuiCompositionLoading);
        setContainedBinding(this.booklibraryuiCompositionLoadingError);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the tag the root carried for mapBindings, now that the slot array has been built.
        this.mboundView0.setTag(null);
        // Stores this binding on the root view, so it can later be found from that view.
        setRootTag(root);
        // Starts in a dirty state, so the first executeBindings applies the background color.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets only flag 5 (0x20), which the 0x30 mask in executeBindings catches, so the
                // color is read again on the next pass. The included bindings are invalidated
                // separately, one by one.
                mDirtyFlags = 0x20L;
        }
        booklibraryCustomActionBar.invalidateAll();
        booklibraryuiCompositionLoading.invalidateAll();
        booklibraryuiCompositionLoadingError.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Checks this binding's own flags under the lock first, then each included binding in
        // turn, and returns true as soon as any of them has work pending.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (booklibraryCustomActionBar.hasPendingBindings()) {
            return true;
        }
        if (booklibraryuiCompositionLoading.hasPendingBindings()) {
            return true;
        }
        if (booklibraryuiCompositionLoadingError.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Stores nothing and reports true for any id and value.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        // Passes the owner on to every included binding, so that all of them observe the same
        // lifecycle.
        super.setLifecycleOwner(lifecycleOwner);
        booklibraryCustomActionBar.setLifecycleOwner(lifecycleOwner);
        booklibraryuiCompositionLoading.setLifecycleOwner(lifecycleOwner);
        booklibraryuiCompositionLoadingError.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the index given to updateRegistration; only id 1, the ColorProvider, is
        // registered in executeBindings.
        switch (localFieldId) {
            case 0 :
                return onChangeBooklibraryCustomActionBar((fi.selbenix.booklibraryui.databinding.BooklibraryuiCustomActionBarBinding) object, fieldId);
            case 1 :
                return onChangeColorProviderINSTANCE((fi.selbenix.booklibraryui.binding.ColorProvider) object, fieldId);
            case 2 :
                return onChangeBooklibraryuiCompositionLoading((fi.selbenix.booklibraryui.databinding.BooklibraryuiLoadingSpinnerOverlayBinding) object, fieldId);
            case 3 :
                return onChangeBooklibraryuiCompositionLoadingError((fi.selbenix.booklibraryui.databinding.BooklibraryuiLoadingErrorOverlayBinding) object, fieldId);
        }
        return false;
    }
    /**
     * Flags 0x1, 0x4 and 0x8 fall outside the 0x30 mask, so they only make hasPendingBindings
     * report true.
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
                    // A whole-object change sets 0x2 and 0x10. Since 0x12 & 0x30 equals 0x10,
                    // which is nonzero, the background is redrawn; 0x2 alone would not redraw it.
                    mDirtyFlags |= 0x2L | 0x10L;
            }
            return true;
        }
        else if (fieldId == BR.mainBackgroundColor) {
            // A change to mainBackgroundColor alone sets just flag 4.
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeBooklibraryuiCompositionLoading(fi.selbenix.booklibraryui.databinding.BooklibraryuiLoadingSpinnerOverlayBinding object, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeBooklibraryuiCompositionLoadingError(fi.selbenix.booklibraryui.databinding.BooklibraryuiLoadingErrorOverlayBinding object, int fieldId) {
        if (fieldId == BR._all) {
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
        // Takes and clears the flags in one locked step, so changes that arrive during the pass
        // are kept for the next one.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Integer colorProviderMainBackgroundColor = null;
        long dirtyFlagsAndColorProvider = dirtyFlags & 0x30L;
        fi.selbenix.booklibraryui.binding.ColorProvider colorProviderINSTANCE = null;

        // For example, after invalidateAll the flags are 0x20, and 0x20 & 0x30 is nonzero, so
        // INSTANCE is read.
        if ((dirtyFlags & 0x30L) != 0) {



                    // read ColorProvider.INSTANCE
                    colorProviderINSTANCE = fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE;
                    // Registering INSTANCE under id 1 makes its later property changes reach
                    // onChangeColorProviderINSTANCE.
                    updateRegistration(1, colorProviderINSTANCE);


                    // read ColorProvider.INSTANCE.getMainBackgroundColor()
                    colorProviderMainBackgroundColor = colorProviderINSTANCE.getMainBackgroundColor();
        }
        if ((dirtyFlagsAndColorProvider) != 0) {

            // safeUnbox turns a null color into 0, which yields a fully transparent ColorDrawable.
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.mboundView0, androidx.databinding.adapters.Converters.convertColorToDrawable(safeUnbox(colorProviderMainBackgroundColor)));
        }
        // The included bindings run after this binding's own work, even when none of its flags was
        // set.
        executeBindingsOn(booklibraryCustomActionBar);
        executeBindingsOn(booklibraryuiCompositionLoading);
        executeBindingsOn(booklibraryuiCompositionLoadingError);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): booklibraryCustomActionBar
        flag 1 (0x2L): ColorProvider.INSTANCE
        flag 2 (0x4L): booklibraryuiCompositionLoading
        flag 3 (0x8L): booklibraryuiCompositionLoadingError
        flag 4 (0x10L): ColorProvider.INSTANCE.mainBackgroundColor
        flag 5 (0x20L): null
    flag mapping end*/
}
