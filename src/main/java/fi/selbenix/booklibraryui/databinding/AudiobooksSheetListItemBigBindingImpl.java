/*
 * Keeps the big sheet list item's text color and typeface in step with two shared providers,
 * ColorProvider.INSTANCE and FontProvider.INSTANCE. Change callbacks for each provider set bits in
 * mDirtyFlags under a lock. executeBindings then takes and clears those bits, re-registers
 * whichever provider it reads and pushes the new color or typeface into sheetListItemText. Local
 * field 0 is the color provider and field 1 the font provider, and updateRegistration and
 * onFieldChange must agree on these numbers.
 */
package fi.selbenix.booklibraryui.databinding;

import android.graphics.Typeface;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import fi.selbenix.booklibraryui.BR;
import fi.selbenix.booklibraryui.binding.ColorProvider;
import fi.selbenix.booklibraryui.binding.FontProvider;

public class AudiobooksSheetListItemBigBindingImpl extends AudiobooksSheetListItemBigBinding {
    private static final IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    /**
     * Bits: 1 is a whole color provider change, 2 a whole font provider change, 4 the color
     * property, 8 the font property and 16 a full invalidate; read and written only inside
     * synchronized(this).
     */
    private long mDirtyFlags;

    public AudiobooksSheetListItemBigBindingImpl(DataBindingComponent dataBindingComponent, View view) {
        this(dataBindingComponent, view, ViewDataBinding.mapBindings(dataBindingComponent, view, 2, sIncludes, sViewsWithIds));
    }

    private AudiobooksSheetListItemBigBindingImpl(DataBindingComponent dataBindingComponent, View view, Object[] objArr) {
        // objArr holds the two views found by mapBindings, root row first, and the 2 passed here
        // is the count of observed fields. The -1 set below is replaced by 16 in invalidateAll,
        // which also schedules the first bind.
        super(dataBindingComponent, view, 2, (LinearLayout) objArr[0], (TextView) objArr[1]);
        this.mDirtyFlags = -1L;
        this.sheetListItem.setTag(null);
        this.sheetListItemText.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    /**
     * Returns true, asking for a rebind, only for a whole-object change or the playerSheetText
     * property; any other property id sets no bit.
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
                this.mDirtyFlags |= 4;
            }
            return true;
        }
    }

    /**
     * Example: a playerSheetListItemBigFont change sets bit 8. In executeBindings 8 & 26 is 8, so
     * the typeface is reapplied, while 8 & 21 is 0, so the color is left alone.
     */
    private boolean onChangeFontProviderINSTANCE(FontProvider fontProvider, int i) {
        if (i == BR._all) {
            synchronized (this) {
                this.mDirtyFlags |= 2;
            }
            return true;
        } else if (i != BR.playerSheetListItemBigFont) {
            return false;
        } else {
            synchronized (this) {
                this.mDirtyFlags |= 8;
            }
            return true;
        }
    }

    @Override
    public void executeBindings() {
        int i;
        Typeface typeface;
        long j;
        // Taking and clearing the flags in one locked step means a change that arrives during the
        // bind sets fresh bits for a later pass.
        synchronized (this) {
            j = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        // 26 = 2|8|16, so the font is reapplied after a font change or a full invalidate.
        long j2 = j & 26;
        if (j2 != 0) {
            updateRegistration(1, FontProvider.INSTANCE);
            typeface = FontProvider.INSTANCE.getPlayerSheetListItemBigFont();
        } else {
            typeface = null;
        }
        // 21 = 1|4|16, so the color is reapplied after a color change or a full invalidate. A null
        // color unboxes to 0.
        long j3 = j & 21;
        if (j3 != 0) {
            updateRegistration(0, ColorProvider.INSTANCE);
            i = ViewDataBinding.safeUnbox(ColorProvider.INSTANCE.getPlayerSheetText());
        } else {
            i = 0;
        }
        if (j3 != 0) {
            this.sheetListItemText.setTextColor(i);
        }
        if (j2 != 0) {
            this.sheetListItemText.setTypeface(typeface);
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
            this.mDirtyFlags = 16;
        }
        requestRebind();
    }

    @Override
    public boolean onFieldChange(int i, Object obj, int i2) {
        if (i == 0) {
            return onChangeColorProviderINSTANCE((ColorProvider) obj, i2);
        }
        if (i != 1) {
            return false;
        }
        return onChangeFontProviderINSTANCE((FontProvider) obj, i2);
    }

    @Override
    public boolean setVariable(int i, Object obj) {
        return true;
    }
}
