/*
 * Colors the plain sheet list item's text from ColorProvider.INSTANCE, its only observed source. A
 * color change marks mDirtyFlags. executeBindings then clears those bits, re-registers the
 * provider as local field 0 and sets the text color on sheetListItemText.
 */
package fi.selbenix.booklibraryui.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import fi.selbenix.booklibraryui.BR;
import fi.selbenix.booklibraryui.binding.ColorProvider;

public class AudiobooksSheetListItemBindingImpl extends AudiobooksSheetListItemBinding {
    private static final IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    /**
     * Bits: 1 means the whole provider changed, 2 that playerSheetText changed and 4 a full
     * invalidate; touched only inside synchronized(this).
     */
    private long mDirtyFlags;

    public AudiobooksSheetListItemBindingImpl(DataBindingComponent dataBindingComponent, View view) {
        this(dataBindingComponent, view, ViewDataBinding.mapBindings(dataBindingComponent, view, 2, sIncludes, sViewsWithIds));
    }

    private AudiobooksSheetListItemBindingImpl(DataBindingComponent dataBindingComponent, View view, Object[] objArr) {
        // Two views are mapped but only one field is observed, hence 1 here against 2 in
        // mapBindings.
        super(dataBindingComponent, view, 1, (LinearLayout) objArr[0], (TextView) objArr[1]);
        // This -1 is replaced by 4 in invalidateAll below, which also schedules the first bind.
        this.mDirtyFlags = -1;
        this.sheetListItem.setTag(null);
        this.sheetListItemText.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    /**
     * Example: a playerSheetText change sets bit 2, and 2 & 7 is 2, so the next executeBindings
     * reads the color again. Any other property id returns false and sets nothing.
     */
    private boolean onChangeColorProviderINSTANCE(ColorProvider colorProvider, int i) {
        if (i == BR._all) {
            synchronized (this) {
                this.mDirtyFlags |= 1;
            }
            return true;
        } else if (i != BR.playerSheetText) {
            return false;
        } else {
            synchronized (this) {
                this.mDirtyFlags |= 2;
            }
            return true;
        }
    }

    @Override
    public void executeBindings() {
        int i;
        long j;
        synchronized (this) {
            j = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        // 7 = 1|2|4, so the color is reapplied after a color change or a full invalidate. A null
        // color unboxes to 0.
        long j2 = j & 7;
        if (j2 != 0) {
            updateRegistration(0, ColorProvider.INSTANCE);
            i = ViewDataBinding.safeUnbox(ColorProvider.INSTANCE.getPlayerSheetText());
        } else {
            i = 0;
        }
        if (j2 != 0) {
            this.sheetListItemText.setTextColor(i);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 4;
        }
        requestRebind();
    }

    @Override
    public boolean onFieldChange(int i, Object obj, int i2) {
        // Only local field 0 exists, so any other id reports no change.
        if (i != 0) {
            return false;
        }
        return onChangeColorProviderINSTANCE((ColorProvider) obj, i2);
    }

    @Override
    public boolean setVariable(int i, Object obj) {
        return true;
    }
}
