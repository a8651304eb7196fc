/*
 * Implements the add-to-playlist row binding by reading a divider color, a text color and a title
 * typeface from the shared FontProvider and ColorProvider singletons and applying them to the
 * views. Each provider is registered as an observed field, so a property change reaches
 * onFieldChange, which sets bits in mDirtyFlags. executeBindings later takes and clears those bits
 * under a lock and updates only the views whose bits are set. invalidateAll raises a bit that all
 * three updates test, which forces a full first bind.
 */
package fi.selbenix.booklibraryui.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import fi.selbenix.booklibraryui.BR;
import fi.selbenix.booklibraryui.R;
import fi.selbenix.booklibraryui.binding.ColorProvider;
import fi.selbenix.booklibraryui.binding.FontProvider;

public class BooklibraryuiAddToPlaylistItemBindingImpl extends BooklibraryuiAddToPlaylistItemBinding {

    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views that have ids but no bound expressions, mapped to their slots in the bindings
        // array; the cover and its container are looked up but never updated here.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.booklibraryui_add_to_playlist_item_cover_container, 4);
        sViewsWithIds.put(R.id.booklibraryui_add_to_playlist_item_cover, 5);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public BooklibraryuiAddToPlaylistItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Six slots: the root at 0, the three views with expressions at 1 to 3, and the two
        // id-only views at 4 and 5.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private BooklibraryuiAddToPlaylistItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 is the number of observed fields: slot 0 for FontProvider and slot 1 for
        // ColorProvider, matching the cases in onFieldChange.
        super(bindingComponent, root, 2
            , (android.widget.ImageView) bindings[5]
            , (android.widget.FrameLayout) bindings[4]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.TextView) bindings[2]
            , (android.widget.LinearLayout) bindings[1]
            );
        // Views found through their binding tags have those tags cleared once they are captured.
        this.booklibraryuiAddToPlaylistItemDivider.setTag(null);
        this.booklibraryuiAddToPlaylistItemTitle.setTag(null);
        this.booklibraryuiAddToPlaylistItemTopDivider.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Records this binding on the root view so that a later bind on that view returns this
        // instance.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x20 falls inside all three masks that executeBindings tests (0x24, 0x28,
                // 0x30), so it marks every view update as pending.
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending work, including the all-ones starting value.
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
        // localFieldId is the slot given to updateRegistration, 0 for FontProvider and 1 for
        // ColorProvider; other ids are ignored and return false.
        switch (localFieldId) {
            case 0 :
                return onChangeFontProviderINSTANCE((FontProvider) object, fieldId);
            case 1 :
                return onChangeColorProviderINSTANCE((ColorProvider) object, fieldId);
        }
        return false;
    }
    private boolean onChangeFontProviderINSTANCE(FontProvider FontProviderINSTANCE, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    // A change to all FontProvider properties sets the provider bit and the title
                    // font bit 0x4.
                    mDirtyFlags |= 0x1L | 0x4L;
            }
            return true;
        }
        else if (fieldId == BR.detailSongItemTitleFont) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeColorProviderINSTANCE(ColorProvider ColorProviderINSTANCE, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    // Bit 0x8 drives the divider color and 0x10 the title text color. For example,
                    // a primaryDarkColor change sets only 0x10, so executeBindings matches only
                    // the 0x30 mask and just recolors the title.
                    mDirtyFlags |= 0x2L | 0x8L | 0x10L;
            }
            return true;
        }
        else if (fieldId == BR.categoryListDividerColor) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == BR.primaryDarkColor) {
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
        // The flags are copied and reset under the lock, so a change arriving during this pass
        // sets fresh bits for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Integer categoryListDividerColor = null;
        android.graphics.Typeface detailSongItemTitleFont = null;
        // safeUnbox turns a null Integer into 0, so a missing color becomes 0 rather than
        // throwing.
        int primaryDarkColorcolor = 0;

        // 0x28 is the invalidate-all bit 0x20 plus the divider color bit 0x8.
        if ((dirtyFlags & 0x28L) != 0) {

                    // Registering in slot 1 makes later ColorProvider property changes flow back
                    // through onFieldChange.
                    updateRegistration(1, ColorProvider.INSTANCE);
                    // read ColorProvider.INSTANCE.categoryListDividerColor
                    categoryListDividerColor = ColorProvider.INSTANCE.getCategoryListDividerColor();
        }
        if ((dirtyFlags & 0x24L) != 0) {

                    updateRegistration(0, FontProvider.INSTANCE);
                    // read FontProvider.INSTANCE.detailSongItemTitleFont
                    detailSongItemTitleFont = FontProvider.INSTANCE.getDetailSongItemTitleFont();
        }
        if ((dirtyFlags & 0x30L) != 0) {

                    // read ColorProvider.INSTANCE.primaryDarkColor
                    primaryDarkColorcolor = ViewDataBinding.safeUnbox(ColorProvider.INSTANCE.getPrimaryDarkColor());
        }
        if ((dirtyFlags & 0x28L) != 0) {
            // divider backgrounds take the category list divider color
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.booklibraryuiAddToPlaylistItemDivider, androidx.databinding.adapters.Converters.convertColorToDrawable(ViewDataBinding.safeUnbox(categoryListDividerColor)));
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.booklibraryuiAddToPlaylistItemTopDivider, androidx.databinding.adapters.Converters.convertColorToDrawable(ViewDataBinding.safeUnbox(categoryListDividerColor)));
        }
        if ((dirtyFlags & 0x30L) != 0) {
            this.booklibraryuiAddToPlaylistItemTitle.setTextColor(primaryDarkColorcolor);
        }
        // 0x24 is the invalidate-all bit plus the font bit 0x4, so the typeface is applied only on
        // a full bind or a font change.
        if ((dirtyFlags & 0x24L) != 0) {
            this.booklibraryuiAddToPlaylistItemTitle.setTypeface(detailSongItemTitleFont);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
