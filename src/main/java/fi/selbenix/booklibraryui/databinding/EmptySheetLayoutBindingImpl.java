/*
 * Keeps the empty sheet's root LinearLayout background in step with the playerSheetBackground
 * colour of the ColorProvider singleton. A long of dirty flags, guarded by synchronizing on this
 * binding, links the methods: invalidateAll and onFieldChange set bits, hasPendingBindings tests
 * them, and executeBindings clears them, registers on the provider and applies the colour. The
 * constructor calls invalidateAll so that the first pass reads the colour and starts listening.
 */
package fi.selbenix.booklibraryui.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class EmptySheetLayoutBindingImpl extends EmptySheetLayoutBinding {

    /**
     * Both stay null because mapBindings needs no included layouts and no extra id map here.
     */
    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.LinearLayout boundView0;

    public EmptySheetLayoutBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills one view slot, and with no includes or id map, slot 0 is the root view
        // itself.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }
    private EmptySheetLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 reserves one observed-field slot, which the provider fills as local field 0.
        super(bindingComponent, root, 1
            );
        this.boundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the view tag that mapBindings read.
        this.boundView0.setTag(null);
        // Stores this binding on the root so it can be found again from the view.
        setRootTag(root);
        // This runs after the field initializer has set every flag. It replaces them with flag 2
        // alone and schedules the first pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 is flag 2, which falls inside executeBindings' 0x7 mask, so this forces the
                // background to be reapplied.
                mDirtyFlags = 0x4L;
        }
        // This schedules executeBindings instead of running it at once.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means executeBindings still has work to do.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is the ColorProvider that executeBindings registers; any other id is
        // ignored.
        switch (localFieldId) {
            case 0 :
                return onChangeColorProviderINSTANCE((fi.selbenix.booklibraryui.binding.ColorProvider) object, fieldId);
        }
        return false;
    }
    private boolean onChangeColorProviderINSTANCE(fi.selbenix.booklibraryui.binding.ColorProvider ColorProviderINSTANCE, int fieldId) {
        // A whole-object notice sets flag 0 and a playerSheetBackground notice sets flag 1.
        // Returning true asks the library to rebind, while any other field returns false and
        // causes no update.
        if (fieldId == fi.selbenix.booklibraryui.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == fi.selbenix.booklibraryui.BR.playerSheetBackground) {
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
        synchronized(this) {
            // Copying and then clearing under the lock means a change that arrives during the
            // update sets new bits for the next pass, so it is not lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Integer colorProviderINSTANCEPlayerSheetBackground = null;
        java.lang.Integer colorProviderINSTANCEGetPlayerSheetBackground = null;

        // 0x7 = 0x1 | 0x2 | 0x4, so this runs when the provider or its playerSheetBackground changed
        // or after invalidateAll.
        if ((dirtyFlags & 0x7L) != 0) {



                // Each pass registers this binding again as listener on the singleton, so later
                // changes reach onFieldChange as local field 0.
                updateRegistration(0, fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE);
                // read colorProviderINSTANCE.playerSheetBackground
                colorProviderINSTANCEPlayerSheetBackground = fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE.getPlayerSheetBackground();


                // read colorProviderINSTANCEGetPlayerSheetBackground
                colorProviderINSTANCEGetPlayerSheetBackground = colorProviderINSTANCEPlayerSheetBackground;

            // safeUnbox turns a null colour into 0. For example, after a playerSheetBackground
            // notice the flags are 0x2, 0x2 & 0x7 is nonzero, and the new colour is read and
            // applied here.
            fi.selbenix.booklibraryui.extensions.BaseKt.applyBackgroundColor(boundView0, androidx.databinding.ViewDataBinding.safeUnbox(colorProviderINSTANCEGetPlayerSheetBackground));
        }
        // batch finished
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): colorProviderINSTANCE._all
        flag 1 (0x2L): colorProviderINSTANCE.playerSheetBackground
        flag 2 (0x4L): null
    flag mapping end*/
}
