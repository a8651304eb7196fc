/*
 * Applies the shared segmented control font to a layout with more than one root view: two radio
 * buttons. The constructor maps both roots, clears their tags and queues a full rebind. A
 * FontProvider change sets dirty bits through onFieldChange. executeBindings then takes and clears
 * those bits and sets the same typeface on both buttons.
 */
package fi.selbenix.booklibraryui.databinding;

import android.view.View;

import fi.selbenix.booklibraryui.BR;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class BooklibraryuiSegmentedControlBookTypeSegmentsBindingImpl extends BooklibraryuiSegmentedControlBookTypeSegmentsBinding  {

    private static final IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }

    /**
     * The layout has several top-level views, so mapBindings scans the whole roots array into two
     * slots.
     */
    public BooklibraryuiSegmentedControlBookTypeSegmentsBindingImpl(DataBindingComponent bindingComponent, View[] roots) {
        this(bindingComponent, roots, ViewDataBinding.mapBindings(bindingComponent, roots, 2, sIncludes, sViewsWithIds));
    }
    private BooklibraryuiSegmentedControlBookTypeSegmentsBindingImpl(DataBindingComponent bindingComponent, View[] roots, Object[] bindings) {
        // The first root serves as the binding's root view. There is one observed local field,
        // FontProvider at index 0.
        super(bindingComponent, roots[0], 1
            , (android.widget.RadioButton) bindings[0]
            , (android.widget.RadioButton) bindings[1]
            );
        this.segmentedControlButtonAllBooks.setTag(null);
        this.segmentedControlButtonAllBooksFiltered.setTag(null);
        // Tags every root, not just the first, so the binding can be found from either button.
        setRootTag(roots);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x4 is inside the 0x6 mask, so the initial pass sets the font on both
                // buttons.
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
                return onChangeFontProviderINSTANCE((fi.selbenix.booklibraryui.binding.FontProvider) object, fieldId);
        }
        return false;
    }
    private boolean onChangeFontProviderINSTANCE(fi.selbenix.booklibraryui.binding.FontProvider INSTANCE, int fieldId) {
        // A change to segmentedControlFont, or to the whole provider, sets 0x2 and schedules a
        // rebind. Any other property is ignored.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L | 0x2L;
            }
            return true;
        }
        else if (fieldId == BR.segmentedControlFont) {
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
        // Copy and clear under the lock, so a change arriving mid-bind waits for the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        android.graphics.Typeface segmentedControlFont = null;

        // Re-registering under index 0 keeps later font changes flowing to onFieldChange. The font
        // read here may be null and is passed on as is.
        if ((dirtyFlags & 0x6L) != 0) {
            updateRegistration(0, fi.selbenix.booklibraryui.binding.FontProvider.INSTANCE);
            segmentedControlFont = fi.selbenix.booklibraryui.binding.FontProvider.INSTANCE.getSegmentedControlFont();
        }
        if ((dirtyFlags & 0x6L) != 0) {
            this.segmentedControlButtonAllBooks.setTypeface(segmentedControlFont);
            this.segmentedControlButtonAllBooksFiltered.setTypeface(segmentedControlFont);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): FontProvider.INSTANCE
        flag 1 (0x2L): FontProvider.INSTANCE.segmentedControlFont
        flag 2 (0x4L): null
    flag mapping end*/
}
