/*
 * Sets the typefaces of the live-audio item's two text views from FontProvider.INSTANCE: the title
 * gets the book title font, and the now-playing text gets the author font. executeBindings
 * registers the provider under local field 0. From then on, its property changes reach
 * onFieldChange and set bits in mDirtyFlags, and the next pass reapplies only the fonts whose bits
 * are set. The image views and the root receive no bound values.
 */
package fi.selbenix.booklibraryui.databinding;

import android.util.SparseIntArray;
import android.view.View;

import fi.selbenix.booklibraryui.BR;
import fi.selbenix.booklibraryui.R;
import fi.selbenix.booklibraryui.binding.FontProvider;

import androidx.databinding.DataBindingComponent;

public class BooklibraryuiCompositionLiveAudioItemBindingImpl extends BooklibraryuiCompositionLiveAudioItemBinding  {

    private static final IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The icon and cover images are located by id into slots 3 and 4; the other views are
        // located by tag.
        sViewsWithIds.put(R.id.booklibraryuiCompositionLiveAudioIcon, 3);
        sViewsWithIds.put(R.id.booklibraryuiCompositionLiveAudioCover, 4);
    }

    // Bit 0 marks the font provider instance, 0x2 and 0x4 its fonts; 0x8 forces a full rebind.
    private long mDirtyFlags = -1L;

    public BooklibraryuiCompositionLiveAudioItemBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Five slots: 0 the root, 1 the title, 2 the now-playing text, 3 the icon, 4 the cover,
        // matching the casts below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private BooklibraryuiCompositionLiveAudioItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observable local field, the font provider.
        super(bindingComponent, root, 1
            , (android.widget.ImageView) bindings[4]
            , (android.widget.ImageView) bindings[3]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[1]
            );
        // Only views located by tag have their tag cleared; the icon and cover were found by id.
        this.booklibraryuiCompositionLiveAudioItem.setTag(null);
        this.booklibraryuiCompositionLiveAudioNowPlaying.setTag(null);
        this.booklibraryuiCompositionLiveAudioTitle.setTag(null);
        setRootTag(root);
        // Queues the first full pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x8 is in both masks, 0xb and 0xd, so both fonts are reapplied.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True while any bit, from invalidateAll or a font change, is waiting for
            // executeBindings.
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
        // Only local field 0 exists; any other id returns false and triggers no rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeFontProviderINSTANCE((FontProvider) object, fieldId);
        }
        return false;
    }
    private boolean onChangeFontProviderINSTANCE(FontProvider object, int fieldId) {
        // Unlike the property cases, a whole-object change sets only 0x1. Because 0x1 is in both
        // masks, 0xb and 0xd, both fonts are still reread and applied.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BR.compositionItemBookTitleFont) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == BR.compositionItemBookAuthorFont) {
            // Example: an author font change sets 0x4. Since 0x4 & 0xd = 0x4, the now-playing font
            // is reapplied; since 0x4 & 0xb = 0, the title is skipped.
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
        // The flags are read and cleared under the lock, so a change that arrives mid-pass sets
        // fresh bits for the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Each null default is applied only under the same mask that assigns the real value.
        android.graphics.Typeface compositionItemBookTitleFontInstancegetCompositionItemBookTitleFont0 = null;
        android.graphics.Typeface compositionItemBookAuthorFontInstancegetCompositionItemBookAuthorFont1 = null;

        // 0xb = 0x8 | 0x2 | 0x1: runs on a full rebind, a whole-object change or a title font change.
        if ((dirtyFlags & 0xbL) != 0) {
            // The subscription under local field 0 covers the whole provider, including the author
            // font read below.
            updateRegistration(0, FontProvider.INSTANCE);
            compositionItemBookTitleFontInstancegetCompositionItemBookTitleFont0 = FontProvider.INSTANCE.getCompositionItemBookTitleFont();
        }
        if ((dirtyFlags & 0xdL) != 0) {
            compositionItemBookAuthorFontInstancegetCompositionItemBookAuthorFont1 = FontProvider.INSTANCE.getCompositionItemBookAuthorFont();
        }
        // 0xd = 0x8 | 0x4 | 0x1. The author font goes to the now-playing text.
        if ((dirtyFlags & 0xdL) != 0) {
            this.booklibraryuiCompositionLiveAudioNowPlaying.setTypeface(compositionItemBookAuthorFontInstancegetCompositionItemBookAuthorFont1);
        }
        if ((dirtyFlags & 0xbL) != 0) {
            this.booklibraryuiCompositionLiveAudioTitle.setTypeface(compositionItemBookTitleFontInstancegetCompositionItemBookTitleFont0);
        }
    }
}
