/*
 * Keeps the podcast detail row's fonts, colours, tints and backgrounds in step with four shared
 * style providers, and reapplies them when a provider reports a change. Construction finds the
 * views, clears their binding tags and calls `invalidateAll`, which sets the all-bit and schedules
 * a rebind. Provider events arrive in `onFieldChange`, which routes them by registration slot to a
 * per-provider handler; that handler sets the dirty bits of the affected properties.
 * `executeBindings` later takes and clears those bits under the lock, reads only the values whose
 * bits are set, renews its registrations and pushes the values into the views. `mDirtyFlags` is
 * the state these paths share.
 */
package fi.selbenix.booklibraryui.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import fi.selbenix.booklibraryui.BR;
import fi.selbenix.booklibraryui.R;

public class BooklibraryuiDetailPodcastItemBindingImpl extends BooklibraryuiDetailPodcastItemBinding {

    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // The layout has no included layouts, so `mapBindings` has nothing to expand.
        sIncludes = null;
        // Lists the views that are found by id rather than by binding tag. The cover container,
        // cover and playing indicator go to slots 7, 8 and 9 of the bindings array.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.booklibraryui_detail_music_item_cover_container, 7);
        sViewsWithIds.put(R.id.booklibraryui_detail_music_item_cover, 8);
        sViewsWithIds.put(R.id.booklibraryui_detail_music_item_playing, 9);
    }
    /**
     * Root ConstraintLayout taken from slot 0. It is kept so that its binding tag can be cleared.
     */
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public BooklibraryuiDetailPodcastItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // `mapBindings` walks `root` and fills a 10-slot array, one slot per bound or id-named
        // view, before the private constructor unpacks it.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private BooklibraryuiDetailPodcastItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each slot is cast to the type the base constructor expects, in the base field order
        // rather than slot order: slot 3 becomes the artist TextView, slot 8 the cover, and slot 1
        // the top divider. The 4 is the number of provider slots this binding registers.
        super(bindingComponent, root, 4
            , (android.widget.TextView) bindings[3]
            , (com.google.android.material.imageview.ShapeableImageView) bindings[8]
            , (android.widget.FrameLayout) bindings[7]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.ImageButton) bindings[5]
            , (android.widget.TextView) bindings[4]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.TextView) bindings[2]
            , (android.widget.LinearLayout) bindings[1]
            );
        // Clears the binding tags that `mapBindings` read from the tagged views. The views in
        // slots 7 to 9, found by id, are left as they are.
        this.booklibraryuiDetailMusicItemArtist.setTag(null);
        this.booklibraryuiDetailMusicItemDivider.setTag(null);
        this.booklibraryuiDetailMusicItemMore.setTag(null);
        this.booklibraryuiDetailMusicItemPlay.setTag(null);
        this.booklibraryuiDetailMusicItemTitle.setTag(null);
        this.booklibraryuiDetailMusicItemTopDivider.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Tags `root` with this binding so the binding can be looked up again from the view.
        setRootTag(root);
        // Marks everything dirty so that the first pass of `executeBindings` applies every value.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns instead of OR-ing because bit 12 alone is enough: every test in
                // `executeBindings` includes `0x1000`, so all branches run.
                mDirtyFlags = 0x1000L;
        }
        // Schedules a pass of `executeBindings` rather than binding immediately.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending work, including the all-ones starting value seen
            // before `invalidateAll` first runs.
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
        // `localFieldId` is the slot passed to `updateRegistration`: 0 FontProvider, 1
        // ColorStateListProvider, 2 ColorProvider, 3 DrawableProvider. Returning true tells the
        // caller that a rebind is needed.
        switch (localFieldId) {
            case 0 :
                return onChangeFontProviderINSTANCE(((fi.selbenix.booklibraryui.binding.FontProvider) object), fieldId);
            case 1 :
                return onChangeColorStateListProviderINSTANCE(((fi.selbenix.booklibraryui.binding.ColorStateListProvider) object), fieldId);
            case 2 :
                return onChangeColorProviderINSTANCE(((fi.selbenix.booklibraryui.binding.ColorProvider) object), fieldId);
            case 3 :
                return onChangeDrawableProviderINSTANCE(((fi.selbenix.booklibraryui.binding.DrawableProvider) object), fieldId);
        }
        // An unknown slot reports no change, so no rebind is requested.
        return false;
    }
    private boolean onChangeFontProviderINSTANCE(fi.selbenix.booklibraryui.binding.FontProvider FontProviderINSTANCE, int fieldId) {
        // `_all` means any property may have changed, so the handler sets the instance bit and all
        // three font bits, giving `0x71`. That value matches the title, artist and button font
        // tests in `executeBindings`.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L | 0x10L | 0x20L | 0x40L;
            }
            return true;
        }
        else if (fieldId == BR.detailSongItemTitleFont) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == BR.detailSongItemArtistFont) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == BR.detailButtonFont) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        // Font properties this layout does not use are ignored, and false is returned so no rebind
        // follows.
        return false;
    }
    private boolean onChangeColorStateListProviderINSTANCE(fi.selbenix.booklibraryui.binding.ColorStateListProvider ColorStateListProviderINSTANCE, int fieldId) {
        // An all-properties event sets the instance bit and bit 7, which is the only
        // ColorStateListProvider value this layout reads.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L | 0x80L;
            }
            return true;
        }
        else if (fieldId == BR.buttonTitleInverted) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeColorProviderINSTANCE(fi.selbenix.booklibraryui.binding.ColorProvider ColorProviderINSTANCE, int fieldId) {
        // An all-properties event gives `0x704`, covering the divider colour, the play button's
        // drawable tint and the more button's tint.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L | 0x100L | 0x200L | 0x400L;
            }
            return true;
        }
        else if (fieldId == BR.categoryListDividerColor) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        else if (fieldId == BR.invertedButtonText) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        else if (fieldId == BR.primaryDarkColor) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        // Colour properties the layout does not read leave the mask untouched.
        return false;
    }
    private boolean onChangeDrawableProviderINSTANCE(fi.selbenix.booklibraryui.binding.DrawableProvider DrawableProviderINSTANCE, int fieldId) {
        // An all-properties event gives `0x808`, which covers the play button background.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L | 0x800L;
            }
            return true;
        }
        else if (fieldId == BR.buttonSelectorSmallInverted) {
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // Snapshots and clears the mask under the lock. An event arriving during this pass then
        // sets bits for the next pass instead of being wiped out afterwards.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Each local keeps its default when its branch is skipped. The apply step tests the same
        // mask, so a default is never pushed into a view.
        java.lang.Integer javaLangIntegerBooklibraryuiCategoryListDividerColor = null;
        android.graphics.drawable.StateListDrawable drawableProviderButtonSelectorSmallInverted = null;
        int javaLangIntegerBooklibraryuiInvertedButtonTextCalculateColorValue = 0;
        int integerBooklibraryuiPrimaryDarkColor = 0;
        android.content.res.ColorStateList colorStateListProviderButtonTitleInverted = null;
        android.graphics.Typeface typefaceFontProviderDetailSongItemTitleFont = null;
        android.graphics.Typeface typefaceFontProviderDetailButtonFont = null;
        android.graphics.Typeface typefaceFontProviderDetailSongItemArtistFont = null;

        // Each mask is one property bit plus `0x1000`, so a full invalidation reads everything
        // while a single event reads one value. For example, after a divider colour event
        // `dirtyFlags` is `0x100`: `0x100 & 0x1100` is nonzero, so the divider colour is read, and
        // `0x100 & 0x1400` is zero, so the primary dark colour is skipped.
        if ((dirtyFlags & 0x1020L) != 0) {
            // Registering slot 0 subscribes this binding to FontProvider events, which come back
            // through `onFieldChange` case 0.
            updateRegistration(0, fi.selbenix.booklibraryui.binding.FontProvider.INSTANCE);
            typefaceFontProviderDetailSongItemArtistFont = fi.selbenix.booklibraryui.binding.FontProvider.INSTANCE.getDetailSongItemArtistFont();
        }
        if ((dirtyFlags & 0x1010L) != 0) {
            typefaceFontProviderDetailSongItemTitleFont = fi.selbenix.booklibraryui.binding.FontProvider.INSTANCE.getDetailSongItemTitleFont();
        }
        if ((dirtyFlags & 0x1100L) != 0) {
            // Slot 2 must match the case in `onFieldChange` that casts to ColorProvider.
            updateRegistration(2, fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE);
            javaLangIntegerBooklibraryuiCategoryListDividerColor = fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE.getCategoryListDividerColor();
        }
        if ((dirtyFlags & 0x1080L) != 0) {
            updateRegistration(1, fi.selbenix.booklibraryui.binding.ColorStateListProvider.INSTANCE);
            colorStateListProviderButtonTitleInverted = fi.selbenix.booklibraryui.binding.ColorStateListProvider.INSTANCE.getButtonTitleInverted();
        }
        if ((dirtyFlags & 0x1200L) != 0) {
            // `safeUnbox` turns a null Integer into 0 so that the value fits the int local without
            // a NullPointerException.
            javaLangIntegerBooklibraryuiInvertedButtonTextCalculateColorValue = androidx.databinding.ViewDataBinding.safeUnbox(fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE.getInvertedButtonText());
        }
        if ((dirtyFlags & 0x1800L) != 0) {
            // Slot 3 ties DrawableProvider events to `onChangeDrawableProviderINSTANCE`.
            updateRegistration(3, fi.selbenix.booklibraryui.binding.DrawableProvider.INSTANCE);
            drawableProviderButtonSelectorSmallInverted = fi.selbenix.booklibraryui.binding.DrawableProvider.INSTANCE.getButtonSelectorSmallInverted();
        }
        if ((dirtyFlags & 0x1040L) != 0) {
            typefaceFontProviderDetailButtonFont = fi.selbenix.booklibraryui.binding.FontProvider.INSTANCE.getDetailButtonFont();
        }
        if ((dirtyFlags & 0x1400L) != 0) {
            integerBooklibraryuiPrimaryDarkColor = androidx.databinding.ViewDataBinding.safeUnbox(fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE.getPrimaryDarkColor());
        }
        // Apply step: each view update is guarded by the same mask that read its value, so every
        // read is paired with its write.
        if ((dirtyFlags & 0x1020L) != 0) {
            this.booklibraryuiDetailMusicItemArtist.setTypeface(typefaceFontProviderDetailSongItemArtistFont);
        }
        if ((dirtyFlags & 0x1100L) != 0) {
            // divider backgrounds use the color as a solid drawable
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.booklibraryuiDetailMusicItemDivider, androidx.databinding.adapters.Converters.convertColorToDrawable(androidx.databinding.ViewDataBinding.safeUnbox(javaLangIntegerBooklibraryuiCategoryListDividerColor)));
            // The top divider gets a second drawable converted from the same colour.
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.booklibraryuiDetailMusicItemTopDivider, androidx.databinding.adapters.Converters.convertColorToDrawable(androidx.databinding.ViewDataBinding.safeUnbox(javaLangIntegerBooklibraryuiCategoryListDividerColor)));
        }
        if ((dirtyFlags & 0x1400L) != 0) {
            // Passes the primary dark colour, 0 if it was null, to the project's image-tint helper
            // for the more button.
            fi.selbenix.booklibraryui.binding.BindingStaticProvider.setImageViewTint(this.booklibraryuiDetailMusicItemMore, integerBooklibraryuiPrimaryDarkColor);
        }
        if ((dirtyFlags & 0x1800L) != 0) {
            // The play TextView takes its background, text colour, font and drawable tint from
            // three providers, each under its own bit. A change in one provider therefore touches
            // only its own part of the button.
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.booklibraryuiDetailMusicItemPlay, drawableProviderButtonSelectorSmallInverted);
        }
        if ((dirtyFlags & 0x1080L) != 0) {
            this.booklibraryuiDetailMusicItemPlay.setTextColor(colorStateListProviderButtonTitleInverted);
        }
        if ((dirtyFlags & 0x1040L) != 0) {
            this.booklibraryuiDetailMusicItemPlay.setTypeface(typefaceFontProviderDetailButtonFont);
        }
        if ((dirtyFlags & 0x1200L) != 0) {
            fi.selbenix.booklibraryui.binding.BindingStaticProvider.setDrawableTint(this.booklibraryuiDetailMusicItemPlay, javaLangIntegerBooklibraryuiInvertedButtonTextCalculateColorValue);
        }
        if ((dirtyFlags & 0x1010L) != 0) {
            // The title font is applied last. Its value was read only when bit 4 or bit 12 was
            // set.
            this.booklibraryuiDetailMusicItemTitle.setTypeface(typefaceFontProviderDetailSongItemTitleFont);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): fi.selbenix.booklibraryui.binding.FontProvider.INSTANCE
        flag 1 (0x2L): fi.selbenix.booklibraryui.binding.ColorStateListProvider.INSTANCE
        flag 2 (0x4L): fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE
        flag 3 (0x8L): fi.selbenix.booklibraryui.binding.DrawableProvider.INSTANCE
        flag 4 (0x10L): detailSongItemTitleFont
        flag 5 (0x20L): detailSongItemArtistFont
        flag 6 (0x40L): detailButtonFont
        flag 7 (0x80L): buttonTitleInverted
        flag 8 (0x100L): categoryListDividerColor
        flag 9 (0x200L): invertedButtonText
        flag 10 (0x400L): primaryDarkColor
        flag 11 (0x800L): buttonSelectorSmallInverted
        flag 12 (0x1000L): fi.selbenix.booklibraryui.BR.all
    flag mapping end*/
}
