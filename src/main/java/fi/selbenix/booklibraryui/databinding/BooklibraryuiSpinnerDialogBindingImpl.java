/*
 * Styles a modal spinner dialog from two shared providers. The title gets the alert message font
 * and the primary dark color, and the progress bar gets the accent color as its indeterminate
 * tint. The constructor maps three views and queues a full rebind. onFieldChange turns provider
 * changes into per-property dirty bits. executeBindings then updates only the views whose bits are
 * set.
 */
package fi.selbenix.booklibraryui.databinding;

import android.view.View;

import fi.selbenix.booklibraryui.BR;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class BooklibraryuiSpinnerDialogBindingImpl extends BooklibraryuiSpinnerDialogBinding  {

    private static final IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    private final android.widget.LinearLayout mboundView0;
    /**
     * The progress bar is kept here because executeBindings tints it directly.
     */
    private final android.widget.ProgressBar mboundView2;

    public BooklibraryuiSpinnerDialogBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Three slots: root 0, title 1, progress bar 2. All three are located by tag.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private BooklibraryuiSpinnerDialogBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Two observed local fields. In this class ColorProvider is index 0 and FontProvider is
        // index 1.
        super(bindingComponent, root, 2
            , (android.widget.TextView) bindings[1]
            );
        this.booklibraryuiModalSpinnerTitle.setTag(null);
        mboundView0 = (android.widget.LinearLayout) bindings[0];
        mboundView0.setTag(null);
        mboundView2 = (android.widget.ProgressBar) bindings[2];
        mboundView2.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x20 lies in all three masks used by executeBindings (0x30, 0x28, 0x24), so
                // a full invalidate re-applies font, accent tint and title color.
                mDirtyFlags = 0x20L;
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
        // Indexes match the updateRegistration calls: 0 is the color provider, 1 is the font
        // provider.
        switch (localFieldId) {
            case 0 :
                return onChangeColorProviderINSTANCE((fi.selbenix.booklibraryui.binding.ColorProvider) object, fieldId);
            case 1 :
                return onChangeFontProviderINSTANCE((fi.selbenix.booklibraryui.binding.FontProvider) object, fieldId);
        }
        return false;
    }
    private boolean onChangeColorProviderINSTANCE(fi.selbenix.booklibraryui.binding.ColorProvider INSTANCE, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    // A whole-object change marks both color properties, 0x4 and 0x8, so both
                    // colored views are refreshed.
                    mDirtyFlags |= 0x1L | 0x4L | 0x8L;
            }
            return true;
        }
        else if (fieldId == BR.primaryDarkColor) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == BR.accentColor) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeFontProviderINSTANCE(fi.selbenix.booklibraryui.binding.FontProvider INSTANCE, int fieldId) {
        // A font provider change sets 0x10, which only the 0x30 mask tests.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L | 0x10L;
            }
            return true;
        }
        else if (fieldId == BR.alertMessageFont) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // Copy and clear under the lock, so changes during binding are kept for the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int instancePrimaryDarkColor = 0;
        int instanceAccentColor = 0;
        android.graphics.Typeface alertMessageFont = null;

        if ((dirtyFlags & 0x30L) != 0) {
            updateRegistration(1, fi.selbenix.booklibraryui.binding.FontProvider.INSTANCE);
            alertMessageFont = fi.selbenix.booklibraryui.binding.FontProvider.INSTANCE.getAlertMessageFont();
        }
        // The ColorProvider registration under index 0 is renewed in this accent branch; the
        // primary dark branch below does not call updateRegistration.
        if ((dirtyFlags & 0x28L) != 0) {
            updateRegistration(0, fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE);
            instanceAccentColor = ViewDataBinding.safeUnbox(fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE.getAccentColor());
        }
        // For example, a primaryDarkColor change sets only 0x4. Then 0x4 & 0x30 and 0x4 & 0x28 are
        // both 0, and 0x4 & 0x24 = 0x4, so only the title's text color is updated.
        if ((dirtyFlags & 0x24L) != 0) {
            instancePrimaryDarkColor = ViewDataBinding.safeUnbox(fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE.getPrimaryDarkColor());
        }
        if ((dirtyFlags & 0x24L) != 0) {
            this.booklibraryuiModalSpinnerTitle.setTextColor(instancePrimaryDarkColor);
        }
        if ((dirtyFlags & 0x30L) != 0) {
            this.booklibraryuiModalSpinnerTitle.setTypeface(alertMessageFont);
        }
        if ((dirtyFlags & 0x28L) != 0) {
            // Uses the shared static helper to tint the progress bar's indeterminate drawable with
            // the accent color.
            fi.selbenix.booklibraryui.binding.BindingStaticProvider.setProgressIndeterminateTint(this.mboundView2, instanceAccentColor);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): ColorProvider.INSTANCE
        flag 1 (0x2L): FontProvider.INSTANCE
        flag 2 (0x4L): ColorProvider.INSTANCE.primaryDarkColor
        flag 3 (0x8L): ColorProvider.INSTANCE.accentColor
        flag 4 (0x10L): FontProvider.INSTANCE.alertMessageFont
        flag 5 (0x20L): null
    flag mapping end*/
}
