/*
 * Binds the add-to-playlist layout: the root linear layout, an included custom action bar binding
 * and a recycler view. It keeps the root background in step with ColorProvider.INSTANCE.
 * onFieldChange records changes as bits in mDirtyFlags, and requestRebind later leads to
 * executeBindings, which clears the bits, applies the colour and then runs the action bar's own
 * bindings. invalidateAll, setLifecycleOwner and hasPendingBindings are passed on to the included
 * action bar so both bindings stay in step.
 */
package fi.selbenix.booklibraryui.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import fi.selbenix.booklibraryui.BR;
import fi.selbenix.booklibraryui.R;

public class BooklibraryuiFragmentAddToPlaylistBindingImpl extends BooklibraryuiFragmentAddToPlaylistBinding  {

    /**
     * Slot table for mapBindings. Slot 0 (the root) includes the action bar layout, whose binding
     * lands in slot 1; there are three slots in all.
     */
    @Nullable
    private static final IncludedLayouts sIncludes;
    /**
     * Maps the recycler view id to slot 2, so mapBindings stores that view there.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = new IncludedLayouts(3);
        sIncludes.setIncludes(0, 
            new String[] {"booklibraryui_custom_action_bar"},
            new int[] {1},
            new int[] {R.layout.booklibraryui_custom_action_bar});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.booklibraryui_add_to_playlist_recycler_view, 2);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    /**
     * Starts with every bit set, so anything checked before the constructor's invalidateAll sees
     * everything as dirty.
     */
    private long mDirtyFlags = -1L;

    public BooklibraryuiFragmentAddToPlaylistBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the inflated tree and fills a three-slot array, which the private
        // constructor unpacks by index.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private BooklibraryuiFragmentAddToPlaylistBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Two local fields are watched: id 0 is the action bar binding and id 1 is
        // ColorProvider.INSTANCE, matching the cases in onFieldChange.
        super(bindingComponent, root, 2
            , (fi.selbenix.booklibraryui.databinding.BooklibraryuiCustomActionBarBinding) bindings[1]
            , (androidx.recyclerview.widget.RecyclerView) bindings[2]
            );
        // Registers the included binding as a child so its changes notify this binding.
        setContainedBinding(this.booklibraryCustomActionBar);

        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Schedules the first full bind; without it the background stays unset until a field
        // changes.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x8 is the invalidate-all bit and falls inside the 0xc mask tested in
                // executeBindings, so the next pass rereads the colour.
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
        // Also true when only the action bar has work pending, even if this binding's own flags
        // are clear.
        if (booklibraryCustomActionBar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // The id and value are ignored, and true is returned for every id.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The action bar gets the same owner, so anything lifecycle-aware it observes follows this
        // screen.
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
    private boolean onChangeBooklibraryCustomActionBar(fi.selbenix.booklibraryui.databinding.BooklibraryuiCustomActionBarBinding BooklibraryCustomActionBar, int fieldId) {
        // Only a whole-object change of the action bar sets bit 0x1; none of its single properties
        // is watched here.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeColorProviderINSTANCE(fi.selbenix.booklibraryui.binding.ColorProvider ColorProviderINSTANCE, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    // A whole-provider change sets both the object bit and the colour bit, since
                    // the colour may have changed too.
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
            // Flags are copied and zeroed under the lock, so a change arriving mid-bind sets fresh
            // bits for a later pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Integer colorProviderINSTANCEMainBackgroundColor = null;

        // 0xc is 0x4 | 0x8, so this runs after a colour change or invalidateAll. For example,
        // flags 0x1 from an action bar change give 0x1 & 0xc = 0, and the provider is not read.
        if ((dirtyFlags & 0xcL) != 0) {

            // Re-registers the provider as local field 1, so its later property changes reach
            // onChangeColorProviderINSTANCE.
            updateRegistration(1, fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE);
            colorProviderINSTANCEMainBackgroundColor = fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE.getMainBackgroundColor();
        }
        if ((dirtyFlags & 0xcL) != 0) {

            // safeUnbox turns a null colour into 0 before it becomes a ColorDrawable background.
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.mboundView0, androidx.databinding.adapters.Converters.convertColorToDrawable(androidx.databinding.ViewDataBinding.safeUnbox(colorProviderINSTANCEMainBackgroundColor)));
        }
        // Runs the action bar's pending bindings after this layout's own.
        executeBindingsOn(booklibraryCustomActionBar);
    }
    /* flag mapping
        flag 0 (0x1L): booklibraryCustomActionBar
        flag 1 (0x2L): colorProviderINSTANCE
        flag 2 (0x4L): colorProviderINSTANCE.mainBackgroundColor
        flag 3 (0x8L): null
    flag mapping end*/
}
