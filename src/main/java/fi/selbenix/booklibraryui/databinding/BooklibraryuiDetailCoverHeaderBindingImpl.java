/*
 * Keeps the views of the book detail cover header styled with colors, fonts, drawables and color
 * state lists read from four provider singletons, and drives one included progress overlay
 * binding. The constructors turn the inflated view tree into an array of 51 slots, give those
 * slots to the superclass fields, and then mark everything dirty. When a provider reports a
 * property change, the matching onChange method sets one bit in the 64-bit dirty mask.
 * executeBindings later takes and clears that mask, rereads only the properties whose bits are
 * set, and applies them to the views. Every test in executeBindings includes bit 0x20000000, so a
 * full invalidation refreshes every styled property.
 */
package fi.selbenix.booklibraryui.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import fi.selbenix.booklibraryui.BR;
import fi.selbenix.booklibraryui.R;
import fi.selbenix.booklibraryui.binding.BindingStaticProvider;

/**
 * Holds no binding variables: every value comes from the providers' static INSTANCE objects. Its
 * only changing state is mDirtyFlags, and after construction every read or write of it happens
 * inside synchronized(this).
 */
public class BooklibraryuiDetailCoverHeaderBindingImpl extends BooklibraryuiDetailCoverHeaderBinding  {

    /**
     * The view in slot 2 hosts the booklibraryui_progress_overlay include, and mapBindings stores
     * that include's binding in slot 34. The 51 matches the slot count the public constructor
     * passes to mapBindings.
     */
    @Nullable
    private static final IncludedLayouts sIncludes;
    /**
     * Maps view ids to slots 35 to 50, so mapBindings can find these views by id. The private
     * constructor then passes them to the superclass as named fields.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = new IncludedLayouts(51);
        // The four arguments are the host slot, the include tag, the slot for the included
        // binding, and its layout resource. The three arrays are parallel and hold one entry each
        // here.
        sIncludes.setIncludes(2,
            new String[] {"booklibraryui_progress_overlay"},
            new int[] {34},
            new int[] {R.layout.booklibraryui_progress_overlay});
        // Slots 35 to 50 follow the include slot 34. Each index must be unique, because the
        // private constructor reads every slot as exactly one view or binding.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.bookDetailsBlurredCover, 35);
        sViewsWithIds.put(R.id.booklibraryuiDetailTitleAuthorTopContainer, 36);
        sViewsWithIds.put(R.id.bookDetailsCoverArtContainer, 37);
        sViewsWithIds.put(R.id.bookDetailsCoverCard, 38);
        sViewsWithIds.put(R.id.booklibraryuiDetailDownloadReviewContainer, 39);
        sViewsWithIds.put(R.id.booklibraryuiDetailSecondaryContainer, 40);
        sViewsWithIds.put(R.id.booklibraryuiDetailSecondaryDownloadButton, 41);
        sViewsWithIds.put(R.id.booklibraryuiDetailSecondaryDownloadButtonBackground, 42);
        sViewsWithIds.put(R.id.booklibraryuiDetailSecondaryReadingListButton, 43);
        sViewsWithIds.put(R.id.booklibraryuiDetailSecondaryReadingListButtonBackground, 44);
        sViewsWithIds.put(R.id.booklibraryuiDetailSecondaryRateButton, 45);
        sViewsWithIds.put(R.id.booklibraryuiDetailSecondaryRateButtonBackground, 46);
        sViewsWithIds.put(R.id.booklibraryuiDetailReviewCountContainer, 47);
        sViewsWithIds.put(R.id.booklibraryuiDetailReviewCountStars, 48);
        sViewsWithIds.put(R.id.booklibraryuiDetailTitleAuthorBottomContainer, 49);
        sViewsWithIds.put(R.id.booklibraryuiDetailHeaderEpisodesTitleContainer, 50);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    /**
     * The number after mboundView is the slot the view is read from, so mboundView11 comes from
     * bindings[11]. These views receive values in executeBindings but have no named superclass
     * field.
     */
    @NonNull
    private final android.widget.ImageView mboundView11;
    @NonNull
    private final android.widget.ImageView mboundView14;
    @NonNull
    private final android.widget.ImageView mboundView17;
    /**
     * The FrameLayout from slot 2 that hosts the included progress overlay, as declared by the
     * setIncludes call above.
     */
    @NonNull
    private final android.widget.FrameLayout mboundView2;
    @NonNull
    private final android.widget.ImageView mboundView22;
    @NonNull
    private final android.widget.ImageView mboundView5;
    @NonNull
    private final android.widget.TextView mboundView6;
    @NonNull
    private final android.widget.ImageView mboundView8;
    @NonNull
    private final android.widget.TextView mboundView9;

    /**
     * mapBindings walks the root once and returns an Object array of 51 slots, one per index used
     * by the private constructor and the static tables above.
     */
    public BooklibraryuiDetailCoverHeaderBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 51, sIncludes, sViewsWithIds));
    }
    /**
     * The 5 passed to super is the number of observable local fields, which matches localFieldId 0
     * to 4 in onFieldChange. Each cast must fit the real class of the view in that slot, or
     * construction throws ClassCastException.
     */
    private BooklibraryuiDetailCoverHeaderBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 5
            , (android.widget.ImageView) bindings[35]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.LinearLayout) bindings[37]
            , (androidx.cardview.widget.CardView) bindings[38]
            , (android.widget.FrameLayout) bindings[1]
            , (android.widget.LinearLayout) bindings[10]
            , (android.widget.TextView) bindings[12]
            , (android.widget.LinearLayout) bindings[13]
            , (android.widget.TextView) bindings[15]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.LinearLayout) bindings[16]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[19]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[39]
            , (android.widget.TextView) bindings[30]
            , (android.widget.Button) bindings[32]
            , (android.widget.Button) bindings[33]
            , (android.widget.TextView) bindings[31]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[50]
            , (android.widget.TextView) bindings[29]
            , (android.widget.LinearLayout) bindings[47]
            , (android.widget.LinearLayout) bindings[48]
            , (android.widget.LinearLayout) bindings[40]
            , (android.widget.LinearLayout) bindings[41]
            , (android.widget.LinearLayout) bindings[42]
            , (android.widget.TextView) bindings[23]
            , (android.widget.ProgressBar) bindings[21]
            , (android.widget.LinearLayout) bindings[45]
            , (android.widget.LinearLayout) bindings[46]
            , (android.widget.TextView) bindings[27]
            , (android.widget.ImageView) bindings[26]
            , (android.widget.TextView) bindings[28]
            , (android.widget.LinearLayout) bindings[43]
            , (android.widget.LinearLayout) bindings[44]
            , (android.widget.ImageView) bindings[24]
            , (android.widget.TextView) bindings[25]
            , (android.widget.LinearLayout) bindings[49]
            , (android.widget.LinearLayout) bindings[36]
            , (fi.selbenix.booklibraryui.databinding.BooklibraryuiProgressOverlayBinding) bindings[34]
            , (android.widget.FrameLayout) bindings[20]
            );
        // Clearing each tag removes the marker that mapBindings used to find the bound view, which
        // leaves the tag free for other use once binding is set up.
        this.bookDetailsCover.setTag(null);
        this.bookDetailsCoverGradient.setTag(null);
        this.bookDetailsEditionButton.setTag(null);
        this.bookDetailsEditionButtonText.setTag(null);
        this.bookDetailsEpub3Button.setTag(null);
        this.bookDetailsEpub3ButtonText.setTag(null);
        this.bookDetailsListenButton.setTag(null);
        this.bookDetailsReadButton.setTag(null);
        this.bookDetailsShuffleButton.setTag(null);
        this.bookDetailsShuffleButtonText.setTag(null);
        this.bookDetailsUpcomingTitle.setTag(null);
        this.booklibraryuiDetailHeaderDescription.setTag(null);
        this.booklibraryuiDetailHeaderEpisodesPlay.setTag(null);
        this.booklibraryuiDetailHeaderEpisodesSettings.setTag(null);
        this.booklibraryuiDetailHeaderEpisodesTitle.setTag(null);
        this.booklibraryuiDetailReviewCount.setTag(null);
        this.booklibraryuiDetailSecondaryDownloadButtonLabel.setTag(null);
        this.booklibraryuiDetailSecondaryProgress.setTag(null);
        this.booklibraryuiDetailSecondaryRateButtonContentLabel.setTag(null);
        this.booklibraryuiDetailSecondaryRateButtonIcon.setTag(null);
        this.booklibraryuiDetailSecondaryRateButtonLabel.setTag(null);
        this.booklibraryuiDetailSecondaryReadingListButtonImage.setTag(null);
        this.booklibraryuiDetailSecondaryReadingListButtonLabel.setTag(null);
        // Registers the overlay binding as contained by this one, so a rebind the overlay requests
        // is routed through this binding.
        setContainedBinding(this.booklibraryuiProgressOverlay);
        this.booklibraryuiSecondaryGradient.setTag(null);
        // Views without a named superclass field are taken from their slots here, with their tags
        // cleared like the others.
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView11 = (android.widget.ImageView) bindings[11];
        this.mboundView11.setTag(null);
        this.mboundView14 = (android.widget.ImageView) bindings[14];
        this.mboundView14.setTag(null);
        this.mboundView17 = (android.widget.ImageView) bindings[17];
        this.mboundView17.setTag(null);
        this.mboundView2 = (android.widget.FrameLayout) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView22 = (android.widget.ImageView) bindings[22];
        this.mboundView22.setTag(null);
        this.mboundView5 = (android.widget.ImageView) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView6 = (android.widget.TextView) bindings[6];
        this.mboundView6.setTag(null);
        this.mboundView8 = (android.widget.ImageView) bindings[8];
        this.mboundView8.setTag(null);
        this.mboundView9 = (android.widget.TextView) bindings[9];
        this.mboundView9.setTag(null);
        // Stores this binding on the root view so it can be looked up from that view later.
        setRootTag(root);
        // Must come last, because the pass it schedules touches every field assigned above. It
        // also replaces the all-ones starting value of mDirtyFlags: that field initializer runs
        // before this constructor body, so the mask ends up as 0x20000000.
        invalidateAll();
    }

    /**
     * Assigns rather than ORs 0x20000000. Every mask in executeBindings contains that bit, so any
     * per-property bits set earlier would add nothing to the next pass.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x20000000L;
        }
        // Invalidates the overlay as well, because hasPendingBindings and executeBindings both
        // defer to it. requestRebind then schedules a pass that ends in executeBindings.
        booklibraryuiProgressOverlay.invalidateAll();
        requestRebind();
    }

    /**
     * Returns true when this binding has any dirty bit or the included overlay still has work.
     * Either case means the next pass will change views.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (booklibraryuiProgressOverlay.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    /**
     * Keeps no variable. It stores nothing, schedules no rebind, and returns true for any id and
     * value.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        return variableSet;
    }

    /**
     * Passes the owner on to the included overlay, so both bindings observe lifecycle-aware data
     * against the same owner.
     */
    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        booklibraryuiProgressOverlay.setLifecycleOwner(lifecycleOwner);
    }

    /**
     * Routes a change notification by the local id the source was registered under: 0
     * ColorProvider, 1 DrawableProvider, 2 the overlay, 3 FontProvider, 4 ColorStateListProvider.
     * Ids 0, 1, 3 and 4 match the updateRegistration calls in executeBindings. A true result tells
     * the caller that a rebind is needed.
     */
    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeColorProviderINSTANCE((fi.selbenix.booklibraryui.binding.ColorProvider) object, fieldId);
            case 1 :
                return onChangeDrawableProviderINSTANCE((fi.selbenix.booklibraryui.binding.DrawableProvider) object, fieldId);
            case 2 :
                return onChangeBooklibraryuiProgressOverlay((fi.selbenix.booklibraryui.databinding.BooklibraryuiProgressOverlayBinding) object, fieldId);
            case 3 :
                return onChangeFontProviderINSTANCE((fi.selbenix.booklibraryui.binding.FontProvider) object, fieldId);
            case 4 :
                return onChangeColorStateListProviderINSTANCE((fi.selbenix.booklibraryui.binding.ColorStateListProvider) object, fieldId);
        }
        // Unknown local ids return false, so no rebind is requested and the dirty mask stays as it
        // was.
        return false;
    }
    /**
     * Each ColorProvider property owns one bit, from 0x20 to 0x2000, and BR._all sets bit 0 and all
     * of them. For example, an accentColor change sets 0x1000. That matches only the mask 0x20001000,
     * so the next pass rereads getAccentColor and updates only the description link color.
     */
    private boolean onChangeColorProviderINSTANCE(fi.selbenix.booklibraryui.binding.ColorProvider ColorProviderINSTANCE, int fieldId) {
        // Bit 0x1 set in this branch is not part of any mask tested in executeBindings. The
        // rereads come from the property bits set alongside it.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L | 0x20L | 0x40L | 0x80L | 0x100L | 0x200L | 0x400L | 0x800L | 0x1000L | 0x2000L;
            }
            return true;
        }
        else if (fieldId == BR.bookCoverLoadingBackgroundColor) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == BR.detailUpcomingTitleColor) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        else if (fieldId == BR.secondaryButtonTextColor) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        else if (fieldId == BR.secondaryButtonTintUnselectedColor) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        else if (fieldId == BR.secondaryButtonTintSelectedColor) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        else if (fieldId == BR.detailReviewCountColor) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        else if (fieldId == BR.bookDetailsTextColor) {
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        else if (fieldId == BR.accentColor) {
            synchronized(this) {
                    mDirtyFlags |= 0x1000L;
            }
            return true;
        }
        else if (fieldId == BR.bookDetailsBookTitleColor) {
            synchronized(this) {
                    mDirtyFlags |= 0x2000L;
            }
            return true;
        }
        // A fieldId not listed above falls through to false, so a change to a property this layout
        // never reads causes no rebind.
        return false;
    }
    /**
     * Drawable properties each own one bit, from 0x4000 to 0x100000. For example, a buttonSelector
     * change sets 0x8000, which matches only the mask 0x20008000. The next pass then rereads
     * getButtonSelector and resets the background of the five book detail buttons. BR._all also
     * sets 0x2, which executeBindings never tests.
     */
    private boolean onChangeDrawableProviderINSTANCE(fi.selbenix.booklibraryui.binding.DrawableProvider DrawableProviderINSTANCE, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L | 0x4000L | 0x8000L | 0x10000L | 0x20000L | 0x40000L | 0x80000L | 0x100000L;
            }
            return true;
        }
        else if (fieldId == BR.detailCoverBackgroundGradient) {
            synchronized(this) {
                    mDirtyFlags |= 0x4000L;
            }
            return true;
        }
        else if (fieldId == BR.buttonSelector) {
            synchronized(this) {
                    mDirtyFlags |= 0x8000L;
            }
            return true;
        }
        else if (fieldId == BR.detailSecondaryGradient) {
            synchronized(this) {
                    mDirtyFlags |= 0x10000L;
            }
            return true;
        }
        else if (fieldId == BR.circleShape) {
            synchronized(this) {
                    mDirtyFlags |= 0x20000L;
            }
            return true;
        }
        else if (fieldId == BR.circularProgress) {
            synchronized(this) {
                    mDirtyFlags |= 0x40000L;
            }
            return true;
        }
        else if (fieldId == BR.detailSecondaryDownload) {
            synchronized(this) {
                    mDirtyFlags |= 0x80000L;
            }
            return true;
        }
        else if (fieldId == BR.detailSecondaryReadingList) {
            synchronized(this) {
                    mDirtyFlags |= 0x100000L;
            }
            return true;
        }
        // Unlisted property ids return false and leave mDirtyFlags unchanged.
        return false;
    }
    /**
     * Only a whole-binding change of the overlay is recorded, as bit 0x4. No mask in
     * executeBindings tests that bit; the overlay is handled by executeBindingsOn at the end of
     * each pass.
     */
    private boolean onChangeBooklibraryuiProgressOverlay(fi.selbenix.booklibraryui.databinding.BooklibraryuiProgressOverlayBinding BooklibraryuiProgressOverlayINSTANCE, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    /**
     * Font properties own bits 0x200000 to 0x8000000. For example, a detailButtonFont change sets
     * 0x200000, which matches mask 0x20200000. That block applies one typeface to seven labels,
     * from bookDetailsEditionButtonText through mboundView9. BR._all also sets 0x8, which no mask
     * tests.
     */
    private boolean onChangeFontProviderINSTANCE(fi.selbenix.booklibraryui.binding.FontProvider FontProviderINSTANCE, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L | 0x200000L | 0x400000L | 0x800000L | 0x1000000L | 0x2000000L | 0x4000000L | 0x8000000L;
            }
            return true;
        }
        else if (fieldId == BR.detailButtonFont) {
            synchronized(this) {
                    mDirtyFlags |= 0x200000L;
            }
            return true;
        }
        else if (fieldId == BR.detailUpcomingTitleFont) {
            synchronized(this) {
                    mDirtyFlags |= 0x400000L;
            }
            return true;
        }
        else if (fieldId == BR.detailSecondaryButtonFont) {
            synchronized(this) {
                    mDirtyFlags |= 0x800000L;
            }
            return true;
        }
        else if (fieldId == BR.detailSecondaryButtonContentFont) {
            synchronized(this) {
                    mDirtyFlags |= 0x1000000L;
            }
            return true;
        }
        else if (fieldId == BR.detailReviewCountFont) {
            synchronized(this) {
                    mDirtyFlags |= 0x2000000L;
            }
            return true;
        }
        else if (fieldId == BR.detailDescriptionFont) {
            synchronized(this) {
                    mDirtyFlags |= 0x4000000L;
            }
            return true;
        }
        else if (fieldId == BR.detailTitleFont) {
            synchronized(this) {
                    mDirtyFlags |= 0x8000000L;
            }
            return true;
        }
        return false;
    }
    /**
     * The only property here, buttonTitle, owns bit 0x10000000. Together with the full-refresh bit
     * it forms mask 0x30000000. That block recolors seven text views and tints five image views
     * through BindingStaticProvider.
     */
    private boolean onChangeColorStateListProviderINSTANCE(fi.selbenix.booklibraryui.binding.ColorStateListProvider ColorStateListProviderINSTANCE, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L | 0x10000000L;
            }
            return true;
        }
        else if (fieldId == BR.buttonTitle) {
            synchronized(this) {
                    mDirtyFlags |= 0x10000000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Works in two phases. It first reads each provider value whose bit is set, then applies each
     * value to its views under the same mask. A local left at its null or 0 default is therefore
     * never written to a view, and only properties flagged since the last pass are touched.
     */
    @Override
    public void executeBindings() {
        // The mask is copied and zeroed under the lock. A change that arrives while views are
        // being updated sets fresh bits for the next pass, and no later clear wipes them.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These defaults only fill locals whose read is skipped. Each local is used only behind
        // the same mask that assigns it.
        android.graphics.drawable.StateListDrawable buttonSelectorDrawableProviderINSTANCE = null;
        int secondaryButtonTextColorColorProviderINSTANCE = 0;
        java.lang.Integer bookCoverLoadingBackgroundColorColorProviderINSTANCE = null;
        android.content.res.ColorStateList buttonTitleColorStateListProviderINSTANCE = null;
        android.graphics.drawable.RotateDrawable circularProgressDrawableProviderINSTANCE = null;
        android.graphics.drawable.GradientDrawable detailCoverBackgroundGradientDrawableProviderINSTANCE = null;
        android.graphics.Typeface detailReviewCountFontFontProviderINSTANCE = null;
        // The providers are static singletons, so every pass reads the same INSTANCE objects and
        // registers them under fixed local ids.
        fi.selbenix.booklibraryui.binding.ColorProvider ColorProviderINSTANCE = fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE;
        android.graphics.drawable.GradientDrawable circleShapeDrawableProviderINSTANCE = null;
        android.graphics.Typeface detailDescriptionFontFontProviderINSTANCE = null;
        android.graphics.Typeface detailButtonFontFontProviderINSTANCE = null;
        int detailReviewCountColorColorProviderINSTANCE = 0;
        android.graphics.Typeface detailUpcomingTitleFontFontProviderINSTANCE = null;
        android.graphics.drawable.StateListDrawable detailSecondaryReadingListDrawableProviderINSTANCE = null;
        android.graphics.drawable.GradientDrawable detailSecondaryGradientDrawableProviderINSTANCE = null;
        android.graphics.drawable.StateListDrawable detailSecondaryDownloadDrawableProviderINSTANCE = null;
        android.graphics.Typeface detailSecondaryButtonFontFontProviderINSTANCE = null;
        android.graphics.Typeface detailTitleFontFontProviderINSTANCE = null;
        android.graphics.Typeface detailSecondaryButtonContentFontFontProviderINSTANCE = null;
        int detailUpcomingTitleColorColorProviderINSTANCE = 0;
        int accentColorColorProviderINSTANCE = 0;
        int bookDetailsTextColorColorProviderINSTANCE = 0;
        fi.selbenix.booklibraryui.binding.FontProvider FontProviderINSTANCE = fi.selbenix.booklibraryui.binding.FontProvider.INSTANCE;
        fi.selbenix.booklibraryui.binding.DrawableProvider DrawableProviderINSTANCE = fi.selbenix.booklibraryui.binding.DrawableProvider.INSTANCE;
        int detailSecondaryButtonTintSelectedColorColorProviderINSTANCE = 0;
        int detailSecondaryButtonTintUnselectedColorColorProviderINSTANCE = 0;
        fi.selbenix.booklibraryui.binding.ColorStateListProvider ColorStateListProviderINSTANCE = fi.selbenix.booklibraryui.binding.ColorStateListProvider.INSTANCE;
        int bookDetailsBookTitleColorColorProviderINSTANCE = 0;

        // updateRegistration(1, ...) subscribes this binding to the DrawableProvider, so its later
        // property changes reach onFieldChange case 1. The call sits only in this block, which
        // runs on every full refresh because the mask contains 0x20000000. The other drawable
        // reads rely on that registration.
        if ((dirtyFlags & 0x20040000L) != 0) {
                    updateRegistration(1, DrawableProviderINSTANCE);
                    // read DrawableProvider.INSTANCE.getCircularProgress()
                    circularProgressDrawableProviderINSTANCE = DrawableProviderINSTANCE.getCircularProgress();
        }
        // Registers the FontProvider under local id 3. Like the other registrations, it runs on
        // every full refresh.
        if ((dirtyFlags & 0x22000000L) != 0) {
                    updateRegistration(3, FontProviderINSTANCE);
                    // read FontProvider.INSTANCE.getDetailReviewCountFont()
                    detailReviewCountFontFontProviderINSTANCE = FontProviderINSTANCE.getDetailReviewCountFont();
        }
        if ((dirtyFlags & 0x20001000L) != 0) {
                    // Registers the ColorProvider under local id 0, which ties its notifications
                    // to onChangeColorProviderINSTANCE.
                    updateRegistration(0, ColorProviderINSTANCE);
                    // read ColorProvider.INSTANCE.getAccentColor()
                    accentColorColorProviderINSTANCE = androidx.databinding.ViewDataBinding.safeUnbox(ColorProviderINSTANCE.getAccentColor());
        }
        // This color stays a boxed Integer. It is unboxed only when it is passed to the
        // ColorDrawable constructor in the apply phase.
        if ((dirtyFlags & 0x20000020L) != 0) {
                    // read ColorProvider.INSTANCE.getBookCoverLoadingBackgroundColor()
                    bookCoverLoadingBackgroundColorColorProviderINSTANCE = ColorProviderINSTANCE.getBookCoverLoadingBackgroundColor();
        }
        if ((dirtyFlags & 0x20800000L) != 0) {
                    // read FontProvider.INSTANCE.getDetailSecondaryButtonFont()
                    detailSecondaryButtonFontFontProviderINSTANCE = FontProviderINSTANCE.getDetailSecondaryButtonFont();
        }
        if ((dirtyFlags & 0x28000000L) != 0) {
                    // read FontProvider.INSTANCE.getDetailTitleFont()
                    detailTitleFontFontProviderINSTANCE = FontProviderINSTANCE.getDetailTitleFont();
        }
        if ((dirtyFlags & 0x20080000L) != 0) {
                    // read DrawableProvider.INSTANCE.getDetailSecondaryDownload()
                    detailSecondaryDownloadDrawableProviderINSTANCE = DrawableProviderINSTANCE.getDetailSecondaryDownload();
        }
        if ((dirtyFlags & 0x20400000L) != 0) {
                    // read FontProvider.INSTANCE.getDetailUpcomingTitleFont()
                    detailUpcomingTitleFontFontProviderINSTANCE = FontProviderINSTANCE.getDetailUpcomingTitleFont();
        }
        if ((dirtyFlags & 0x20000200L) != 0) {
                    // read ColorProvider.INSTANCE.getSecondaryButtonTintSelectedColor()
                    detailSecondaryButtonTintSelectedColorColorProviderINSTANCE = androidx.databinding.ViewDataBinding.safeUnbox(ColorProviderINSTANCE.getSecondaryButtonTintSelectedColor());
        }
        if ((dirtyFlags & 0x20100000L) != 0) {
                    // read DrawableProvider.INSTANCE.getDetailSecondaryReadingList()
                    detailSecondaryReadingListDrawableProviderINSTANCE = DrawableProviderINSTANCE.getDetailSecondaryReadingList();
        }
        // Mask 0x30000000 fires on either the buttonTitle bit or the full-refresh bit. The
        // ColorStateListProvider is registered here under local id 4.
        if ((dirtyFlags & 0x30000000L) != 0) {
                    updateRegistration(4, ColorStateListProviderINSTANCE);
                    // read ColorStateListProvider.INSTANCE.getButtonTitle()
                    buttonTitleColorStateListProviderINSTANCE = ColorStateListProviderINSTANCE.getButtonTitle();
        }
        if ((dirtyFlags & 0x20000400L) != 0) {
                    // read ColorProvider.INSTANCE.getDetailReviewCountColor()
                    detailReviewCountColorColorProviderINSTANCE = androidx.databinding.ViewDataBinding.safeUnbox(ColorProviderINSTANCE.getDetailReviewCountColor());
        }
        if ((dirtyFlags & 0x20000100L) != 0) {
                    // read ColorProvider.INSTANCE.getSecondaryButtonTintUnselectedColor()
                    detailSecondaryButtonTintUnselectedColorColorProviderINSTANCE = androidx.databinding.ViewDataBinding.safeUnbox(ColorProviderINSTANCE.getSecondaryButtonTintUnselectedColor());
        }
        if ((dirtyFlags & 0x24000000L) != 0) {
                    // read FontProvider.INSTANCE.getDetailDescriptionFont()
                    detailDescriptionFontFontProviderINSTANCE = FontProviderINSTANCE.getDetailDescriptionFont();
        }
        if ((dirtyFlags & 0x21000000L) != 0) {
                    // read FontProvider.INSTANCE.getDetailSecondaryButtonContentFont()
                    detailSecondaryButtonContentFontFontProviderINSTANCE = FontProviderINSTANCE.getDetailSecondaryButtonContentFont();
        }
        if ((dirtyFlags & 0x20200000L) != 0) {
                    // read FontProvider.INSTANCE.getDetailButtonFont()
                    detailButtonFontFontProviderINSTANCE = FontProviderINSTANCE.getDetailButtonFont();
        }
        if ((dirtyFlags & 0x20002000L) != 0) {
                    // read ColorProvider.INSTANCE.getBookDetailsBookTitleColor()
                    bookDetailsBookTitleColorColorProviderINSTANCE = androidx.databinding.ViewDataBinding.safeUnbox(ColorProviderINSTANCE.getBookDetailsBookTitleColor());
        }
        if ((dirtyFlags & 0x20000080L) != 0) {
                    // read ColorProvider.INSTANCE.getSecondaryButtonTextColor()
                    secondaryButtonTextColorColorProviderINSTANCE = androidx.databinding.ViewDataBinding.safeUnbox(ColorProviderINSTANCE.getSecondaryButtonTextColor());
        }
        if ((dirtyFlags & 0x20008000L) != 0) {
                    // read DrawableProvider.INSTANCE.getButtonSelector()
                    buttonSelectorDrawableProviderINSTANCE = DrawableProviderINSTANCE.getButtonSelector();
        }
        if ((dirtyFlags & 0x20020000L) != 0) {
                    // read DrawableProvider.INSTANCE.getCircleShape()
                    circleShapeDrawableProviderINSTANCE = DrawableProviderINSTANCE.getCircleShape();
        }
        if ((dirtyFlags & 0x20000040L) != 0) {
                    // read ColorProvider.INSTANCE.getDetailUpcomingTitleColor()
                    detailUpcomingTitleColorColorProviderINSTANCE = androidx.databinding.ViewDataBinding.safeUnbox(ColorProviderINSTANCE.getDetailUpcomingTitleColor());
        }
        if ((dirtyFlags & 0x20010000L) != 0) {
                    // read DrawableProvider.INSTANCE.getDetailSecondaryGradient()
                    detailSecondaryGradientDrawableProviderINSTANCE = DrawableProviderINSTANCE.getDetailSecondaryGradient();
        }
        if ((dirtyFlags & 0x20004000L) != 0) {
                    // read DrawableProvider.INSTANCE.getDetailCoverBackgroundGradient()
                    detailCoverBackgroundGradientDrawableProviderINSTANCE = DrawableProviderINSTANCE.getDetailCoverBackgroundGradient();
        }
        if ((dirtyFlags & 0x20000800L) != 0) {
                    // read ColorProvider.INSTANCE.getBookDetailsTextColor()
                    bookDetailsTextColorColorProviderINSTANCE = androidx.databinding.ViewDataBinding.safeUnbox(ColorProviderINSTANCE.getBookDetailsTextColor());
        }
        // Wraps the loading color in a new ColorDrawable each time bit 0x20 or the full-refresh
        // bit is set, and uses it as the cover's background.
        if ((dirtyFlags & 0x20000020L) != 0) {
            bookDetailsCover.setBackground(new android.graphics.drawable.ColorDrawable(bookCoverLoadingBackgroundColorColorProviderINSTANCE));
        }
        if ((dirtyFlags & 0x20004000L) != 0) {
            bookDetailsCoverGradient.setBackground(detailCoverBackgroundGradientDrawableProviderINSTANCE);
        }
        if ((dirtyFlags & 0x20008000L) != 0) {
            bookDetailsEditionButton.setBackground(buttonSelectorDrawableProviderINSTANCE);
            bookDetailsEpub3Button.setBackground(buttonSelectorDrawableProviderINSTANCE);
            bookDetailsListenButton.setBackground(buttonSelectorDrawableProviderINSTANCE);
            bookDetailsReadButton.setBackground(buttonSelectorDrawableProviderINSTANCE);
            bookDetailsShuffleButton.setBackground(buttonSelectorDrawableProviderINSTANCE);
        }
        // Text views take the color state list directly. Image views have no setTextColor, so they
        // get the same list through BindingStaticProvider.setImageViewStateTint.
        if ((dirtyFlags & 0x30000000L) != 0) {
            bookDetailsEditionButtonText.setTextColor(buttonTitleColorStateListProviderINSTANCE);
            bookDetailsEpub3ButtonText.setTextColor(buttonTitleColorStateListProviderINSTANCE);
            bookDetailsShuffleButtonText.setTextColor(buttonTitleColorStateListProviderINSTANCE);
            booklibraryuiDetailHeaderEpisodesPlay.setTextColor(buttonTitleColorStateListProviderINSTANCE);
            booklibraryuiDetailHeaderEpisodesSettings.setTextColor(buttonTitleColorStateListProviderINSTANCE);
            BindingStaticProvider.setImageViewStateTint(mboundView11, buttonTitleColorStateListProviderINSTANCE);
            BindingStaticProvider.setImageViewStateTint(mboundView14, buttonTitleColorStateListProviderINSTANCE);
            BindingStaticProvider.setImageViewStateTint(mboundView17, buttonTitleColorStateListProviderINSTANCE);
            BindingStaticProvider.setImageViewStateTint(mboundView5, buttonTitleColorStateListProviderINSTANCE);
            mboundView6.setTextColor(buttonTitleColorStateListProviderINSTANCE);
            BindingStaticProvider.setImageViewStateTint(mboundView8, buttonTitleColorStateListProviderINSTANCE);
            mboundView9.setTextColor(buttonTitleColorStateListProviderINSTANCE);
        }
        // Seven labels share the detail button font. The upcoming title, description, episodes
        // title and review count use their own font properties below.
        if ((dirtyFlags & 0x20200000L) != 0) {
            bookDetailsEditionButtonText.setTypeface(detailButtonFontFontProviderINSTANCE);
            bookDetailsEpub3ButtonText.setTypeface(detailButtonFontFontProviderINSTANCE);
            bookDetailsShuffleButtonText.setTypeface(detailButtonFontFontProviderINSTANCE);
            booklibraryuiDetailHeaderEpisodesPlay.setTypeface(detailButtonFontFontProviderINSTANCE);
            booklibraryuiDetailHeaderEpisodesSettings.setTypeface(detailButtonFontFontProviderINSTANCE);
            mboundView6.setTypeface(detailButtonFontFontProviderINSTANCE);
            mboundView9.setTypeface(detailButtonFontFontProviderINSTANCE);
        }
        // Color and font of the upcoming title sit under separate bits, 0x40 and 0x400000, so
        // either can update without rereading the other.
        if ((dirtyFlags & 0x20000040L) != 0) {
            bookDetailsUpcomingTitle.setTextColor(detailUpcomingTitleColorColorProviderINSTANCE);
        }
        if ((dirtyFlags & 0x20400000L) != 0) {
            bookDetailsUpcomingTitle.setTypeface(detailUpcomingTitleFontFontProviderINSTANCE);
        }
        // One text color serves the description text and, through
        // BindingStaticProvider.setDrawableTint, the two episode buttons.
        if ((dirtyFlags & 0x20000800L) != 0) {
            booklibraryuiDetailHeaderDescription.setTextColor(bookDetailsTextColorColorProviderINSTANCE);
            BindingStaticProvider.setDrawableTint(booklibraryuiDetailHeaderEpisodesPlay, bookDetailsTextColorColorProviderINSTANCE);
            BindingStaticProvider.setDrawableTint(booklibraryuiDetailHeaderEpisodesSettings, bookDetailsTextColorColorProviderINSTANCE);
        }
        if ((dirtyFlags & 0x20001000L) != 0) {
            booklibraryuiDetailHeaderDescription.setLinkTextColor(accentColorColorProviderINSTANCE);
        }
        if ((dirtyFlags & 0x24000000L) != 0) {
            booklibraryuiDetailHeaderDescription.setTypeface(detailDescriptionFontFontProviderINSTANCE);
        }
        if ((dirtyFlags & 0x20002000L) != 0) {
            booklibraryuiDetailHeaderEpisodesTitle.setTextColor(bookDetailsBookTitleColorColorProviderINSTANCE);
        }
        if ((dirtyFlags & 0x28000000L) != 0) {
            booklibraryuiDetailHeaderEpisodesTitle.setTypeface(detailTitleFontFontProviderINSTANCE);
        }
        if ((dirtyFlags & 0x20000400L) != 0) {
            booklibraryuiDetailReviewCount.setTextColor(detailReviewCountColorColorProviderINSTANCE);
        }
        if ((dirtyFlags & 0x22000000L) != 0) {
            booklibraryuiDetailReviewCount.setTypeface(detailReviewCountFontFontProviderINSTANCE);
        }
        // The three secondary button labels share one text color here and one font in the next
        // block.
        if ((dirtyFlags & 0x20000080L) != 0) {
            booklibraryuiDetailSecondaryDownloadButtonLabel.setTextColor(secondaryButtonTextColorColorProviderINSTANCE);
            booklibraryuiDetailSecondaryRateButtonLabel.setTextColor(secondaryButtonTextColorColorProviderINSTANCE);
            booklibraryuiDetailSecondaryReadingListButtonLabel.setTextColor(secondaryButtonTextColorColorProviderINSTANCE);
        }
        if ((dirtyFlags & 0x20800000L) != 0) {
            booklibraryuiDetailSecondaryDownloadButtonLabel.setTypeface(detailSecondaryButtonFontFontProviderINSTANCE);
            booklibraryuiDetailSecondaryRateButtonLabel.setTypeface(detailSecondaryButtonFontFontProviderINSTANCE);
            booklibraryuiDetailSecondaryReadingListButtonLabel.setTypeface(detailSecondaryButtonFontFontProviderINSTANCE);
        }
        // The progress bar takes its background and its progress drawable from two separate bits,
        // 0x20000 and 0x40000. A change to one leaves the other untouched.
        if ((dirtyFlags & 0x20020000L) != 0) {
            booklibraryuiDetailSecondaryProgress.setBackground(circleShapeDrawableProviderINSTANCE);
        }
        if ((dirtyFlags & 0x20040000L) != 0) {
            booklibraryuiDetailSecondaryProgress.setProgressDrawable(circularProgressDrawableProviderINSTANCE);
        }
        // The rate content label uses the selected tint color, while the rate icon below uses the
        // unselected one. Bits 0x200 and 0x100 drive them independently.
        if ((dirtyFlags & 0x20000200L) != 0) {
            booklibraryuiDetailSecondaryRateButtonContentLabel.setTextColor(detailSecondaryButtonTintSelectedColorColorProviderINSTANCE);
        }
        if ((dirtyFlags & 0x21000000L) != 0) {
            booklibraryuiDetailSecondaryRateButtonContentLabel.setTypeface(detailSecondaryButtonContentFontFontProviderINSTANCE);
        }
        // BindingStaticProvider.setImageViewTint takes a plain int color, unlike the state-list
        // variant used for the primary button icons.
        if ((dirtyFlags & 0x20000100L) != 0) {
            BindingStaticProvider.setImageViewTint(booklibraryuiDetailSecondaryRateButtonIcon, detailSecondaryButtonTintUnselectedColorColorProviderINSTANCE);
        }
        // The reading list image and mboundView22 both get StateListDrawables through
        // setImageDrawable, each from its own drawable bit.
        if ((dirtyFlags & 0x20100000L) != 0) {
            booklibraryuiDetailSecondaryReadingListButtonImage.setImageDrawable(detailSecondaryReadingListDrawableProviderINSTANCE);
        }
        if ((dirtyFlags & 0x20010000L) != 0) {
            booklibraryuiSecondaryGradient.setBackground(detailSecondaryGradientDrawableProviderINSTANCE);
        }
        if ((dirtyFlags & 0x20080000L) != 0) {
            mboundView22.setImageDrawable(detailSecondaryDownloadDrawableProviderINSTANCE);
        }
        // Runs the included overlay's pending bindings after this binding's own views are updated.
        // The call is made at the end of every pass, whatever the dirty bits were.
        executeBindingsOn(booklibraryuiProgressOverlay);
    }
    // dirty flag
    private   long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE
        flag 1 (0x2L): fi.selbenix.booklibraryui.binding.DrawableProvider.INSTANCE
        flag 2 (0x4L): booklibraryuiProgressOverlay
        flag 3 (0x8L): fi.selbenix.booklibraryui.binding.FontProvider.INSTANCE
        flag 4 (0x10L): fi.selbenix.booklibraryui.binding.ColorStateListProvider.INSTANCE
        flag 5 (0x20L): fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE
        flag 6 (0x40L): fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE
        flag 7 (0x80L): fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE
        flag 8 (0x100L): fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE
        flag 9 (0x200L): fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE
        flag 10 (0x400L): fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE
        flag 11 (0x800L): fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE
        flag 12 (0x1000L): fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE
        flag 13 (0x2000L): fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE
        flag 14 (0x4000L): fi.selbenix.booklibraryui.binding.DrawableProvider.INSTANCE
        flag 15 (0x8000L): fi.selbenix.booklibraryui.binding.DrawableProvider.INSTANCE
        flag 16 (0x10000L): fi.selbenix.booklibraryui.binding.DrawableProvider.INSTANCE
        flag 17 (0x20000L): fi.selbenix.booklibraryui.binding.DrawableProvider.INSTANCE
        flag 18 (0x40000L): fi.selbenix.booklibraryui.binding.DrawableProvider.INSTANCE
        flag 19 (0x80000L): fi.selbenix.booklibraryui.binding.DrawableProvider.INSTANCE
        flag 20 (0x100000L): fi.selbenix.booklibraryui.binding.DrawableProvider.INSTANCE
        flag 21 (0x200000L): fi.selbenix.booklibraryui.binding.FontProvider.INSTANCE
        flag 22 (0x400000L): fi.selbenix.booklibraryui.binding.FontProvider.INSTANCE
        flag 23 (0x800000L): fi.selbenix.booklibraryui.binding.FontProvider.INSTANCE
        flag 24 (0x1000000L): fi.selbenix.booklibraryui.binding.FontProvider.INSTANCE
        flag 25 (0x2000000L): fi.selbenix.booklibraryui.binding.FontProvider.INSTANCE
        flag 26 (0x4000000L): fi.selbenix.booklibraryui.binding.FontProvider.INSTANCE
        flag 27 (0x8000000L): fi.selbenix.booklibraryui.binding.FontProvider.INSTANCE
        flag 28 (0x10000000L): fi.selbenix.booklibraryui.binding.ColorStateListProvider.INSTANCE
        flag 29 (0x20000000L): null
    flag mapping end*/
}
