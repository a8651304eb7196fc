/*
 * Connects the composition list item layout to FontProvider.INSTANCE, ColorProvider.INSTANCE and a
 * nested book list item binding. Fonts go to the title, book title, author, description and
 * episode count texts. Colors go to the episode count text and the title separator background.
 * Provider notifications enter through onFieldChange and set bits in mDirtyFlags. executeBindings
 * takes and clears those bits under the lock, reapplies only the affected views, then runs the
 * nested binding. invalidateAll, lifecycle owner changes and pending-state checks are passed on to
 * the nested binding so both stay in step.
 */
package fi.selbenix.booklibraryui.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import fi.selbenix.booklibraryui.BR;

public class BooklibraryuiCompositionListItemBindingImpl extends BooklibraryuiCompositionListItemBinding {

    private static final IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // 19 matches the slot count given to mapBindings. The include sits inside the view at slot
        // 3, the description container, and its root fills slot 10 with a
        // booklibraryui_book_list_item binding.
        sIncludes = new IncludedLayouts(19);
        sIncludes.setIncludes(3, 
            new String[] {"booklibraryui_book_list_item"},
            new int[] {10},
            new int[] {fi.selbenix.booklibraryui.R.layout.booklibraryui_book_list_item});
        // Slots 0 to 9 are tagged views and 10 is the include, so this id table fills the
        // remaining slots 11 to 18 and every index from 0 to 18 has a source.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(fi.selbenix.booklibraryui.R.id.booklibraryuiCompositionFeatureGradient, 11);
        sViewsWithIds.put(fi.selbenix.booklibraryui.R.id.compositionListItemTopContainer, 12);
        sViewsWithIds.put(fi.selbenix.booklibraryui.R.id.compositionBlurredCover, 13);
        sViewsWithIds.put(fi.selbenix.booklibraryui.R.id.compositionCoverGradient, 14);
        sViewsWithIds.put(fi.selbenix.booklibraryui.R.id.compositionListItemCoverWrapper, 15);
        sViewsWithIds.put(fi.selbenix.booklibraryui.R.id.compositionListItemCover, 16);
        sViewsWithIds.put(fi.selbenix.booklibraryui.R.id.compositionListItemBookListTitleContainer, 17);
        sViewsWithIds.put(fi.selbenix.booklibraryui.R.id.compositionListItemBookList, 18);
    }

    public BooklibraryuiCompositionListItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // mapBindings walks the root with the include and id tables above and returns the 19-slot
        // array read by the private constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
    }
    private BooklibraryuiCompositionListItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Positions follow the mapping tables: slot 0 is compositionListItemContainer (the root),
        // slot 10 the included book binding, slot 18 the RecyclerView from the id table. The 3 is
        // the observer slot count: 0 font provider, 1 included binding, 2 color provider.
        super(bindingComponent, root, 3
            , (android.widget.FrameLayout) bindings[11]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[4]
            , (android.widget.ImageView) bindings[13]
            , (android.widget.FrameLayout) bindings[14]
            , (fi.selbenix.booklibraryui.databinding.BooklibraryuiBookListItemBinding) bindings[10]
            , (androidx.recyclerview.widget.RecyclerView) bindings[18]
            , (android.widget.TextView) bindings[8]
            , (android.widget.LinearLayout) bindings[17]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.ImageView) bindings[16]
            , (androidx.cardview.widget.CardView) bindings[15]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[2]
            , (android.widget.LinearLayout) bindings[9]
            , (android.widget.TextView) bindings[1]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[12]
            );
        // Only the ten tagged views, slots 0 to 9, have their binding tags cleared; views found
        // through the id table are left alone.
        this.booklibraryuiCompositionListItemBookAuthor.setTag(null);
        this.booklibraryuiCompositionListItemBookTitle.setTag(null);
        // Links the included binding to this one, so a rebind request from the child is routed
        // through this binding.
        setContainedBinding(this.compositionListItemBook);
        this.compositionListItemBookListTitle.setTag(null);
        this.compositionListItemContainer.setTag(null);
        this.compositionListItemDescriptionContainer.setTag(null);
        this.compositionListItemDescriptionText.setTag(null);
        this.compositionListItemExtraInfo.setTag(null);
        this.compositionListItemTitle.setTag(null);
        this.compositionListItemTitleSeparator.setTag(null);
        this.compositionListItemTitleSmall.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x400 is the all-values bit contained in every mask of executeBindings. The
                // included binding is invalidated too, so it refreshes all of its own values.
                mDirtyFlags = 0x400L;
        }
        compositionListItemBook.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the nested book binding also counts, because executeBindings runs it
        // through executeBindingsOn.
        if (compositionListItemBook.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        // Ignores both arguments and reports success for any id.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public void setLifecycleOwner(androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Forwarded so the included binding observes with the same lifecycle owner as its parent.
        compositionListItemBook.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot numbers: 0 FontProvider.INSTANCE, 1 the included book binding, 2
        // ColorProvider.INSTANCE. Unknown slots report no change.
        switch (localFieldId) {
            case 0 :
                return onChangeFontProviderINSTANCE((fi.selbenix.booklibraryui.binding.FontProvider) object, fieldId);
            case 1 :
                return onChangeCompositionListItemBook((fi.selbenix.booklibraryui.databinding.BooklibraryuiBookListItemBinding) object, fieldId);
            case 2 :
                return onChangeColorProviderINSTANCE((fi.selbenix.booklibraryui.binding.ColorProvider) object, fieldId);
        }
        return false;
    }
    private boolean onChangeFontProviderINSTANCE(fi.selbenix.booklibraryui.binding.FontProvider FontProviderINSTANCE, int fieldId) {
        // A whole-provider change sets the object bit 0x1 and all five font bits, so every text
        // that takes a font is refreshed.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L | 0x8L | 0x10L | 0x20L | 0x40L | 0x80L;
            }
            return true;
        }
        else if (fieldId == BR.compositionItemBookTitleFont) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == BR.compositionItemTitleFont) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == BR.compositionItemBookAuthorFont) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == BR.compositionItemDescriptionFont) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        else if (fieldId == BR.podcastEpisodeCountFont) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeCompositionListItemBook(fi.selbenix.booklibraryui.databinding.BooklibraryuiBookListItemBinding CompositionListItemBook, int fieldId) {
        // Only whole-object changes of the included binding are tracked. Bit 0x2 is in no mask of
        // executeBindings, so it only keeps hasPendingBindings true until the next pass clears it.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeColorProviderINSTANCE(fi.selbenix.booklibraryui.binding.ColorProvider ColorProviderINSTANCE, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    // A whole-provider change sets the object bit 0x4 plus both color bits,
                    // refreshing the episode count color and the separator background.
                    mDirtyFlags |= 0x4L | 0x100L | 0x200L;
            }
            return true;
        }
        else if (fieldId == BR.compositionItemPodcastEpisodeCountColor) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        else if (fieldId == BR.backgroundBorderColor) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and clear under the lock so changes made during this pass set bits for the
            // next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        android.graphics.Typeface compositionItemBookTitleFontGet = null;
        java.lang.Integer backgroundBorderColorGet = null;
        android.graphics.Typeface compositionItemDescriptionFontGet = null;
        android.graphics.Typeface compositionListItemTitleFontGet = null;
        android.graphics.Typeface compositionItemBookAuthorFontGet = null;
        java.lang.Integer compositionItemPodcastEpisodeCountColorGet = null;
        int compositionItemPodcastEpisodeCountColorUnbox = 0;
        android.graphics.Typeface podcastEpisodeCountFontGet = null;

        // Each mask here is one property bit plus 0x400. Example:
        // BR.compositionItemDescriptionFont sets 0x40. 0x40 & 0x440 is nonzero, but against 0x408,
        // 0x410, 0x420, 0x480, 0x500 and 0x600 it is zero. So only the description font is read
        // and only compositionListItemDescriptionText is updated.
        if ((dirtyFlags & 0x408L) != 0) {

                // Registers FontProvider.INSTANCE in slot 0 so later font notifications reach
                // onFieldChange.
                updateRegistration(0, fi.selbenix.booklibraryui.binding.FontProvider.INSTANCE);
                // read FontProvider.INSTANCE.compositionItemBookTitleFont
                compositionItemBookTitleFontGet = fi.selbenix.booklibraryui.binding.FontProvider.INSTANCE.getCompositionItemBookTitleFont();
        }
        if ((dirtyFlags & 0x600L) != 0) {

                // Registers ColorProvider.INSTANCE in slot 2 so later color notifications reach
                // onFieldChange.
                updateRegistration(2, fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE);
                // read ColorProvider.INSTANCE.backgroundBorderColor
                backgroundBorderColorGet = fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE.getBackgroundBorderColor();
        }
        if ((dirtyFlags & 0x440L) != 0) {

                // read FontProvider.INSTANCE.compositionItemDescriptionFont
                compositionItemDescriptionFontGet = fi.selbenix.booklibraryui.binding.FontProvider.INSTANCE.getCompositionItemDescriptionFont();
        }
        if ((dirtyFlags & 0x410L) != 0) {

                // read FontProvider.INSTANCE.compositionItemTitleFont
                compositionListItemTitleFontGet = fi.selbenix.booklibraryui.binding.FontProvider.INSTANCE.getCompositionItemTitleFont();
        }
        if ((dirtyFlags & 0x420L) != 0) {

                // read FontProvider.INSTANCE.compositionItemBookAuthorFont
                compositionItemBookAuthorFontGet = fi.selbenix.booklibraryui.binding.FontProvider.INSTANCE.getCompositionItemBookAuthorFont();
        }
        if ((dirtyFlags & 0x500L) != 0) {

                // read ColorProvider.INSTANCE.compositionItemPodcastEpisodeCountColor
                compositionItemPodcastEpisodeCountColorGet = fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE.getCompositionItemPodcastEpisodeCountColor();
                // safeUnbox maps a null Integer to 0, so setTextColor below receives a primitive.
                compositionItemPodcastEpisodeCountColorUnbox = androidx.databinding.ViewDataBinding.safeUnbox(compositionItemPodcastEpisodeCountColorGet);
        }
        if ((dirtyFlags & 0x480L) != 0) {

                // read FontProvider.INSTANCE.podcastEpisodeCountFont
                podcastEpisodeCountFontGet = fi.selbenix.booklibraryui.binding.FontProvider.INSTANCE.getPodcastEpisodeCountFont();
        }
        if ((dirtyFlags & 0x420L) != 0) {

            this.booklibraryuiCompositionListItemBookAuthor.setTypeface(compositionItemBookAuthorFontGet);
        }
        if ((dirtyFlags & 0x408L) != 0) {

            this.booklibraryuiCompositionListItemBookTitle.setTypeface(compositionItemBookTitleFontGet);
            // The small title uses the book title font, not the title font.
            this.compositionListItemTitleSmall.setTypeface(compositionItemBookTitleFontGet);
        }
        if ((dirtyFlags & 0x410L) != 0) {

            this.compositionListItemBookListTitle.setTypeface(compositionListItemTitleFontGet);
            // The book list title and the main title share the title font.
            this.compositionListItemTitle.setTypeface(compositionListItemTitleFontGet);
        }
        if ((dirtyFlags & 0x440L) != 0) {

            this.compositionListItemDescriptionText.setTypeface(compositionItemDescriptionFontGet);
        }
        if ((dirtyFlags & 0x500L) != 0) {

            // The episode count text takes both a color and a font, each updated under its own
            // bit.
            this.compositionListItemExtraInfo.setTextColor(compositionItemPodcastEpisodeCountColorUnbox);
        }
        if ((dirtyFlags & 0x480L) != 0) {

            this.compositionListItemExtraInfo.setTypeface(podcastEpisodeCountFontGet);
        }
        if ((dirtyFlags & 0x600L) != 0) {

            // The separator background takes the border color read above.
            fi.selbenix.booklibraryui.extensions.BaseKt.applyBackgroundColor(this.compositionListItemTitleSeparator, backgroundBorderColorGet);
        }
        // Runs the included binding's pending bindings after this binding's own, on every pass
        // whatever the dirty bits.
        executeBindingsOn(compositionListItemBook);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): FontProvider.INSTANCE
        flag 1 (0x2L): compositionListItemBook
        flag 2 (0x4L): ColorProvider.INSTANCE
        flag 3 (0x8L): FontProvider.INSTANCE.compositionItemBookTitleFont
        flag 4 (0x10L): FontProvider.INSTANCE.compositionItemTitleFont
        flag 5 (0x20L): FontProvider.INSTANCE.compositionItemBookAuthorFont
        flag 6 (0x40L): FontProvider.INSTANCE.compositionItemDescriptionFont
        flag 7 (0x80L): FontProvider.INSTANCE.podcastEpisodeCountFont
        flag 8 (0x100L): ColorProvider.INSTANCE.compositionItemPodcastEpisodeCountColor
        flag 9 (0x200L): ColorProvider.INSTANCE.backgroundBorderColor
        flag 10 (0x400L): null
    flag mapping end*/
}
