/*
 * Keeps the rate-book title's typeface in step with the shared font provider. The constructor maps
 * the root layout, title, spinner and rating bar, then queues a full rebind. A change on
 * FontProvider sets dirty bits through onFieldChange. executeBindings then takes and clears those
 * bits and re-applies the title font. The spinner and rating bar are only exposed, never bound
 * here.
 */
package fi.selbenix.booklibraryui.databinding;

import android.view.View;

import fi.selbenix.booklibraryui.BR;
import fi.selbenix.booklibraryui.R;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class BooklibraryuiRateBookBindingImpl extends BooklibraryuiRateBookBinding  {

    private static final IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // These two views have no binding tag and are found by id into slots 2 and 3.
        sViewsWithIds.put(R.id.booklibraryuiRateBookSpinner, 2);
        sViewsWithIds.put(R.id.booklibraryuiRateBookRating, 3);
    }
    // views
    private final android.widget.LinearLayout mboundView0;

    public BooklibraryuiRateBookBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Four slots: root layout 0, title 1, spinner 2 and rating bar 3.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private BooklibraryuiRateBookBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observed local field, FontProvider at index 0. The casts must follow the superclass
        // constructor's parameter order.
        super(bindingComponent, root, 1
            , (android.widget.RatingBar) bindings[3]
            , (android.widget.ProgressBar) bindings[2]
            , (android.widget.TextView) bindings[1]
            );
        this.booklibraryuiRateBookTitle.setTag(null);
        // The root layout is kept privately here only so its binding tag can be cleared.
        mboundView0 = (android.widget.LinearLayout) bindings[0];
        mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x4 alone is enough for a full rebind because the only mask in
                // executeBindings, 0x6, contains it.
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
        // Either a whole-object change or a change to detailRateBookTitleFont sets bit 0x2. That
        // bit falls inside the 0x6 mask, so the title font is reapplied. Any other property
        // returns false and triggers nothing.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L | 0x2L;
            }
            return true;
        }
        else if (fieldId == BR.detailRateBookTitleFont) {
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
        // Copy and clear under the lock, so a change during binding is kept for the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        android.graphics.Typeface detailRateBookTitleFont = null;

        // Re-registers the provider under index 0 so later font changes still reach onFieldChange.
        if ((dirtyFlags & 0x6L) != 0) {
            updateRegistration(0, fi.selbenix.booklibraryui.binding.FontProvider.INSTANCE);
            detailRateBookTitleFont = fi.selbenix.booklibraryui.binding.FontProvider.INSTANCE.getDetailRateBookTitleFont();
        }
        if ((dirtyFlags & 0x6L) != 0) {
            this.booklibraryuiRateBookTitle.setTypeface(detailRateBookTitleFont);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): FontProvider.INSTANCE
        flag 1 (0x2L): FontProvider.INSTANCE.detailRateBookTitleFont
        flag 2 (0x4L): null
    flag mapping end*/
}
