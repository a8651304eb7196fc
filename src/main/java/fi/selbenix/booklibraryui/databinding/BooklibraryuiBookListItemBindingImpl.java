/*
 * Binds one book list row to two shared style singletons, FontProvider.INSTANCE and
 * ColorProvider.INSTANCE. It maps the inflated views into slots, listens for property changes on
 * both providers and on the included progress overlay, and reapplies only the affected typefaces,
 * text colors, tints and background. onFieldChange records each change as bits in mDirtyFlags.
 * executeBindings later takes and clears those bits, reads the provider values whose bits are set,
 * and writes them to the views. The included overlay binding is invalidated, rebound and given the
 * lifecycle owner together with this one.
 */
package fi.selbenix.booklibraryui.databinding;

import android.graphics.Typeface;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import fi.selbenix.booklibraryui.BR;
import fi.selbenix.booklibraryui.R;
import fi.selbenix.booklibraryui.binding.ColorProvider;
import fi.selbenix.booklibraryui.binding.FontProvider;

public class BooklibraryuiBookListItemBindingImpl extends BooklibraryuiBookListItemBinding {

    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // 18 slots in all: indices 0 to 11 hold tagged views, 12 holds the included overlay
        // binding, and 13 to 17 hold the id-only views listed below.
        sIncludes = new IncludedLayouts(18);
        // The include sits inside the view in slot 1 (the FrameLayout), and its binding goes into
        // slot 12, which the constructor passes on as booklibraryuiProgressOverlay.
        sIncludes.setIncludes(1, 
            new String[] {"booklibraryui_progress_overlay"},
            new int[] {12},
            new int[] {R.layout.booklibraryui_progress_overlay});
        // Views found by id alone get slots 13 to 17. They are still exposed as fields, but
        // executeBindings never writes to them.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.booklibraryuiBookListItemCoverPositioningContainer, 13);
        sViewsWithIds.put(R.id.booklibraryuiBookListItemCoverContainer, 14);
        sViewsWithIds.put(R.id.bookListItemCover, 15);
        sViewsWithIds.put(R.id.bookListTitleContainer, 16);
        sViewsWithIds.put(R.id.booklibraryuiBookListItemRatingContainer, 17);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    /**
     * Hosts the included progress overlay; it is kept only so its tag can be cleared.
     */
    @NonNull
    private final android.widget.FrameLayout mboundView1;
    /**
     * Text view whose color follows the selected-for-deletion color and whose typeface follows the
     * cover overlay title font.
     */
    @NonNull
    private final android.widget.TextView mboundView3;

    /**
     * mapBindings walks the inflated tree once and returns the 18-slot array that the private
     * constructor unpacks.
     */
    public BooklibraryuiBookListItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds));
    }
    private BooklibraryuiBookListItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 3 is the number of observed local fields: 0 is the overlay, 1 is FontProvider and 2
        // is ColorProvider. These match the cases in onFieldChange and the ids passed to
        // updateRegistration.
        super(bindingComponent, root, 3
            , (android.widget.TextView) bindings[5]
            , (android.widget.ImageView) bindings[15]
            , (android.widget.TextView) bindings[4]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.ImageView) bindings[11]
            , (android.widget.LinearLayout) bindings[16]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[14]
            , (android.widget.LinearLayout) bindings[13]
            , (android.widget.LinearLayout) bindings[2]
            , (android.widget.LinearLayout) bindings[17]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.TextView) bindings[6]
            , (fi.selbenix.booklibraryui.databinding.BooklibraryuiProgressOverlayBinding) bindings[12]
            );
        // Clears the tags that were used to locate these views during mapping, leaving each view's
        // tag free for other use.
        this.bookListItemAuthor.setTag(null);
        this.bookListItemTitle.setTag(null);
        this.bookListListenButton.setTag(null);
        this.bookListListenDiskButton.setTag(null);
        this.bookListReadButton.setTag(null);
        this.bookListReadDiskButton.setTag(null);
        this.booklibraryuiBookListItemCoverSelectedOverlay.setTag(null);
        this.booklibraryuiBookListItemRatingIcon.setTag(null);
        this.booklibraryuiBookListItemRatingLabel.setTag(null);
        // Marks the overlay binding as contained in this one, so its rebind requests go through
        // this binding.
        setContainedBinding(this.booklibraryuiProgressOverlay);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.FrameLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView3 = (android.widget.TextView) bindings[3];
        this.mboundView3.setTag(null);
        // Stores this binding on the root view so the binding can later be found from that view.
        setRootTag(root);
        // Comes last because it touches booklibraryuiProgressOverlay, which must already be
        // assigned; it schedules the first full bind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces the flags rather than ORing into them. 0x800 alone matches every mask
                // in executeBindings, so all provider values are read again and all views
                // rewritten.
                mDirtyFlags = 0x800L;
        }
        // Resets the overlay as well, so a full rebind of the row also rewrites the included
        // layout.
        booklibraryuiProgressOverlay.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // The lock covers only the flag read; the overlay check runs outside it on the overlay's
        // own state.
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

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        // Passes the same owner to the overlay, so both bindings follow one lifecycle.
        super.setLifecycleOwner(lifecycleOwner);
        booklibraryuiProgressOverlay.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returns true only when a recognised change marked something dirty; unknown local field
        // ids and property ids return false.
        switch (localFieldId) {
            case 0 :
                return onChangeBooklibraryuiProgressOverlay((fi.selbenix.booklibraryui.databinding.BooklibraryuiProgressOverlayBinding) object, fieldId);
            case 1 :
                return onChangeFontProviderINSTANCE((FontProvider) object, fieldId);
            case 2 :
                return onChangeColorProviderINSTANCE((ColorProvider) object, fieldId);
        }
        return false;
    }
    private boolean onChangeBooklibraryuiProgressOverlay(fi.selbenix.booklibraryui.databinding.BooklibraryuiProgressOverlayBinding BooklibraryuiProgressOverlay, int fieldId) {
        // Only a whole-object change of the overlay counts. It sets 0x1, which no mask in
        // executeBindings tests, because the overlay is rebound unconditionally at the end of that
        // method.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Font bits: BR._all sets 0x2 and every font bit below, cover overlay title 0x8, title 0x10,
     * author 0x20 and rating 0x40.
     */
    private boolean onChangeFontProviderINSTANCE(FontProvider FontProviderINSTANCE, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L | 0x8L | 0x10L | 0x20L | 0x40L;
            }
            return true;
        }
        else if (fieldId == BR.bookListItemCoverOverlayTitleFont) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == BR.bookListItemTitleFont) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == BR.bookListItemAuthorFont) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == BR.ratingFont) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    /**
     * Color bits: BR._all sets 0x4 and every color bit below, overlay background 0x80,
     * selected-for-deletion text 0x100, item text color 0x200 and small icon tint 0x400.
     */
    private boolean onChangeColorProviderINSTANCE(ColorProvider ColorProviderINSTANCE, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L | 0x80L | 0x100L | 0x200L | 0x400L;
            }
            return true;
        }
        else if (fieldId == BR.librarySelectedItemOverlayBackgroundColor) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        else if (fieldId == BR.selectedForDeletionText) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        else if (fieldId == BR.bookListItemTextColor) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        else if (fieldId == BR.smallIconTint) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        // Copying and clearing under the lock means a change arriving while views are being
        // written sets fresh bits for the next pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These defaults only stand when a branch is skipped. The write branches below use the
        // same masks as the reads, so a skipped value is never written.
        java.lang.Integer librarySelectedItemOverlayBackgroundColor = null;
        int bookListItemTextColor = 0;
        java.lang.Integer smallIconTint = null;
        Typeface fontProviderINSTANCE = null;
        int selectedForDeletionText = 0;
        Typeface fontProviderINSTANCE1 = null;
        Typeface fontProviderINSTANCE2 = null;
        Typeface fontProviderINSTANCE3 = null;

        // Each mask is the property's own bit plus 0x800. For example, dirty 0x280 (text color and
        // overlay background) matches only 0x880 and 0xa00, so fonts and tints stay untouched.
        if ((dirtyFlags & 0x880L) != 0) {
                // ColorProvider is registered as local field 2 only under this mask; because the
                // mask includes 0x800, the first full bind always registers it.
                updateRegistration(2, fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE);
                librarySelectedItemOverlayBackgroundColor = fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE.getLibrarySelectedItemOverlayBackgroundColor();
        }
        if ((dirtyFlags & 0xa00L) != 0) {


                // safeUnbox turns a null Integer into 0, so a missing text color is applied as the
                // int 0.
                bookListItemTextColor = androidx.databinding.ViewDataBinding.safeUnbox(fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE.getBookListItemTextColor());
        }
        if ((dirtyFlags & 0xc00L) != 0) {


                smallIconTint = fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE.getSmallIconTint();
        }
        if ((dirtyFlags & 0x900L) != 0) {
                // Unboxed the same way, so a null color becomes 0 for the text view in slot 3.
                selectedForDeletionText = androidx.databinding.ViewDataBinding.safeUnbox(fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE.getSelectedForDeletionText());
        }
        if ((dirtyFlags & 0x808L) != 0) {
                // FontProvider is registered as local field 1, on a full bind or on a cover
                // overlay title font change.
                updateRegistration(1, fi.selbenix.booklibraryui.binding.FontProvider.INSTANCE);
                fontProviderINSTANCE = fi.selbenix.booklibraryui.binding.FontProvider.INSTANCE.getBookListItemCoverOverlayTitleFont();
        }
        if ((dirtyFlags & 0x820L) != 0) {
                fontProviderINSTANCE1 = fi.selbenix.booklibraryui.binding.FontProvider.INSTANCE.getBookListItemAuthorFont();
        }
        if ((dirtyFlags & 0x840L) != 0) {
                fontProviderINSTANCE2 = fi.selbenix.booklibraryui.binding.FontProvider.INSTANCE.getRatingFont();
        }
        if ((dirtyFlags & 0x810L) != 0) {
                fontProviderINSTANCE3 = fi.selbenix.booklibraryui.binding.FontProvider.INSTANCE.getBookListItemTitleFont();
        }
        // One color value serves both title and author, so a single color change updates both text
        // views.
        if ((dirtyFlags & 0xa00L) != 0) {

            this.bookListItemAuthor.setTextColor(bookListItemTextColor);
            this.bookListItemTitle.setTextColor(bookListItemTextColor);
        }
        if ((dirtyFlags & 0x820L) != 0) {

            this.bookListItemAuthor.setTypeface(fontProviderINSTANCE1);
        }
        if ((dirtyFlags & 0x810L) != 0) {

            this.bookListItemTitle.setTypeface(fontProviderINSTANCE3);
        }
        if ((dirtyFlags & 0xc00L) != 0) {

            // setImageTintList exists only from API 21, so on older builds this branch reads the
            // tint but changes no view.
            if (getBuildSdkInt() >= 21) {

                this.bookListListenButton.setImageTintList(android.content.res.ColorStateList.valueOf(smallIconTint));
                this.bookListListenDiskButton.setImageTintList(android.content.res.ColorStateList.valueOf(smallIconTint));
                this.bookListReadButton.setImageTintList(android.content.res.ColorStateList.valueOf(smallIconTint));
                this.bookListReadDiskButton.setImageTintList(android.content.res.ColorStateList.valueOf(smallIconTint));
                this.booklibraryuiBookListItemRatingIcon.setImageTintList(android.content.res.ColorStateList.valueOf(smallIconTint));
            }
        }
        if ((dirtyFlags & 0x880L) != 0) {

            // A null overlay color unboxes to 0 before being turned into a ColorDrawable for the
            // background.
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.booklibraryuiBookListItemCoverSelectedOverlay, androidx.databinding.adapters.Converters.convertColorToDrawable(androidx.databinding.ViewDataBinding.safeUnbox(librarySelectedItemOverlayBackgroundColor)));
        }
        if ((dirtyFlags & 0x840L) != 0) {

            this.booklibraryuiBookListItemRatingLabel.setTypeface(fontProviderINSTANCE2);
        }
        if ((dirtyFlags & 0x900L) != 0) {

            this.mboundView3.setTextColor(selectedForDeletionText);
        }
        if ((dirtyFlags & 0x808L) != 0) {

            this.mboundView3.setTypeface(fontProviderINSTANCE);
        }
        // Runs on every pass whatever the flags, so pending changes in the included overlay are
        // applied after this row's own views.
        androidx.databinding.ViewDataBinding.executeBindingsOn(booklibraryuiProgressOverlay);
    }
    // dirty flag: one bit per observed property, 0x800L requests a full rebind
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
