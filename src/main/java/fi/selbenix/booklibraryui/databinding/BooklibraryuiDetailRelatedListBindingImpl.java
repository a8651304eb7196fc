/*
 * Styles the title of a related-books list section, with a text color from ColorProvider.INSTANCE
 * and a typeface from FontProvider.INSTANCE; the RecyclerView is only exposed, not bound.
 * executeBindings registers the color provider as local field 0 and the font provider as local
 * field 1. Their property changes arrive through onFieldChange and set bits in mDirtyFlags, and
 * the next pass reapplies the color, the font, or both. invalidateAll sets the full-rebind bit,
 * which both masks include.
 */
package fi.selbenix.booklibraryui.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import fi.selbenix.booklibraryui.BR;
import fi.selbenix.booklibraryui.R;
import fi.selbenix.booklibraryui.binding.ColorProvider;
import fi.selbenix.booklibraryui.binding.FontProvider;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class BooklibraryuiDetailRelatedListBindingImpl extends BooklibraryuiDetailRelatedListBinding  {

    private static final IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The RecyclerView is located by id into slot 2; the root and the title take slots 0 and 1
        // by tag.
        sViewsWithIds.put(R.id.booklibraryuiDetailRelatedItemBookList, 2);
    }

    private final LinearLayout mboundView0;

    // Bits 0-1 mark the provider instances, 0x4 and 0x8 their properties; 0x10 forces a full rebind.
    private long mDirtyFlags = -1L;

    public BooklibraryuiDetailRelatedListBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private BooklibraryuiDetailRelatedListBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Two observable local fields: the color provider and the font provider.
        super(bindingComponent, root, 2
            , (androidx.recyclerview.widget.RecyclerView) bindings[2]
            , (android.widget.TextView) bindings[1]
            );
        this.booklibraryuiDetailRelatedItemTitle.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces any pending bits. 0x10 is in both 0x14 and 0x18, so both the color and
                // the font are read.
                mDirtyFlags = 0x10L;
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

    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Here 0 is color and 1 is font. These ids are local to this binding and must match the
        // updateRegistration calls in executeBindings.
        switch (localFieldId) {
            case 0 :
                return onChangeColorProviderINSTANCE((ColorProvider) object, fieldId);
            case 1 :
                return onChangeFontProviderINSTANCE((FontProvider) object, fieldId);
        }
        return false;
    }
    private boolean onChangeColorProviderINSTANCE(ColorProvider object, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    // Of the two bits set, only 0x4 is in the color mask 0x14; 0x1 by itself
                    // triggers nothing.
                    mDirtyFlags |= 0x1L | 0x4L;
            }
            return true;
        }
        else if (fieldId == BR.compositionItemTitleColor) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeFontProviderINSTANCE(FontProvider object, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    // Of the two bits set, only 0x8 is in the font mask 0x18; 0x2 by itself
                    // triggers nothing.
                    mDirtyFlags |= 0x2L | 0x8L;
            }
            return true;
        }
        else if (fieldId == BR.compositionItemTitleFont) {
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
        // The flags are read and cleared under the lock, so a change that arrives mid-pass sets
        // fresh bits for another pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int compositionItemTitleColorInstancegetCompositionItemTitleColor0 = 0;
        android.graphics.Typeface compositionItemTitleFontInstancegetCompositionItemTitleFont1 = null;

        // 0x14 is the full-rebind bit plus the color bit. Example: a title color change sets 0x4.
        // Since 0x4 & 0x14 is nonzero and 0x4 & 0x18 is zero, only the color is reread and
        // applied.
        if ((dirtyFlags & 0x14L) != 0) {
            updateRegistration(0, ColorProvider.INSTANCE);
            // safeUnbox maps a null Integer to 0, the fully transparent color int, instead of
            // throwing.
            compositionItemTitleColorInstancegetCompositionItemTitleColor0 = ViewDataBinding.safeUnbox(ColorProvider.INSTANCE.getCompositionItemTitleColor());
        }
        // 0x18 is the full-rebind bit plus the font bit.
        if ((dirtyFlags & 0x18L) != 0) {
            updateRegistration(1, FontProvider.INSTANCE);
            compositionItemTitleFontInstancegetCompositionItemTitleFont1 = FontProvider.INSTANCE.getCompositionItemTitleFont();
        }
        // The color and the font go to the same title view but are applied independently, each
        // under its own mask.
        if ((dirtyFlags & 0x14L) != 0) {
            this.booklibraryuiDetailRelatedItemTitle.setTextColor(compositionItemTitleColorInstancegetCompositionItemTitleColor0);
        }
        if ((dirtyFlags & 0x18L) != 0) {
            this.booklibraryuiDetailRelatedItemTitle.setTypeface(compositionItemTitleFontInstancegetCompositionItemTitleFont1);
        }
    }
}
