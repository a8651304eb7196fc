/*
 * Binds the book details screen's views to shared style singletons, reading fonts, colors, color
 * state lists and drawables from each provider's INSTANCE. Each observed source has a local field
 * id. When a source reports a change, onFieldChange sets a bit in mDirtyFlags. executeBindings
 * then takes a snapshot of those bits, rereads only the affected getters and pushes the values to
 * the matching views. Five included layouts are held as child bindings; invalidateAll,
 * hasPendingBindings, setLifecycleOwner and executeBindings all forward to them so the whole tree
 * stays in step. The methods read and write mDirtyFlags only inside synchronized(this).
 */
package fi.selbenix.booklibraryui.databinding;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import fi.selbenix.booklibraryui.BR;
import fi.selbenix.booklibraryui.R;
import fi.selbenix.booklibraryui.binding.ColorProvider;
import fi.selbenix.booklibraryui.binding.ColorStateListProvider;
import fi.selbenix.booklibraryui.binding.DrawableProvider;
import fi.selbenix.booklibraryui.binding.FontProvider;

public class BooklibraryuiFragmentBookDetailsBindingImpl extends BooklibraryuiFragmentBookDetailsBinding {

  @Nullable
  private static final IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    // Sixteen slots, one per entry of the bindings array that mapBindings fills. Slot 0, the root
    // ConstraintLayout, includes the action bar and the two overlays at slots 7, 10 and 11.
    sIncludes = new IncludedLayouts(16);
    sIncludes.setIncludes(0, 
        new String[] {"booklibraryui_custom_action_bar", "booklibraryui_loading_spinner_overlay", "booklibraryui_loading_error_overlay"},
        new int[] {7, 10, 11},
        new int[] {R.layout.booklibraryui_custom_action_bar, R.layout.booklibraryui_loading_spinner_overlay, R.layout.booklibraryui_loading_error_overlay});
    // Slot 1, the content LinearLayout, includes the cover header and the related-items spinner at
    // slots 8 and 9.
    sIncludes.setIncludes(1, 
        new String[] {"booklibraryui_detail_cover_header", "booklibraryui_loading_spinner"},
        new int[] {8, 9},
        new int[] {R.layout.booklibraryui_detail_cover_header, R.layout.booklibraryui_loading_spinner});
    // Views that have no binding expressions are found by their id and put in slots 12 to 15.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.booklibraryui_detail_scroll_view, 12);
    sViewsWithIds.put(R.id.booklibraryuiPodcastDetailContainer, 13);
    sViewsWithIds.put(R.id.bookDetailsSongsContainer, 14);
    sViewsWithIds.put(R.id.bookDetailsRelatedContainer, 15);
  }
  // views
  @NonNull
  private final ConstraintLayout mboundView0;
  /**
   * Bit set of pending work. Bits 0x1 to 0x100 equal 1 << localFieldId and mean a whole source
   * changed. Bits 0x200 to 0x10000 mark single properties. 0x20000 forces every binding. The
   * constructor's call to invalidateAll replaces the initial -1 with 0x20000.
   */
  private long mDirtyFlags = -1L;

  public BooklibraryuiFragmentBookDetailsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    // mapBindings walks the view tree once and returns the 16-slot array that the private
    // constructor casts into typed fields.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
  }
  private BooklibraryuiFragmentBookDetailsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // 9 is the local field count; it matches ids 0 to 8 used by onFieldChange and
    // updateRegistration.
    super(bindingComponent, root, 9
      , (android.widget.Button) bindings[5]
      , (android.widget.TextView) bindings[4]
      , (android.widget.LinearLayout) bindings[6]
      , (android.widget.LinearLayout) bindings[15]
      , (fi.selbenix.booklibraryui.databinding.BooklibraryuiLoadingSpinnerBinding) bindings[9]
      , (android.widget.LinearLayout) bindings[14]
      , (fi.selbenix.booklibraryui.databinding.BooklibraryuiCustomActionBarBinding) bindings[7]
      , (fi.selbenix.booklibraryui.databinding.BooklibraryuiLoadingSpinnerOverlayBinding) bindings[10]
      , (fi.selbenix.booklibraryui.databinding.BooklibraryuiLoadingErrorOverlayBinding) bindings[11]
      , (android.widget.LinearLayout) bindings[1]
      , (fi.selbenix.booklibraryui.databinding.BooklibraryuiDetailCoverHeaderBinding) bindings[8]
      , (android.widget.ScrollView) bindings[12]
      , (android.widget.FrameLayout) bindings[13]
      , (android.widget.TextView) bindings[2]
      , (android.widget.TextView) bindings[3]
      );
    // Clears the tag on each view that is now held in a field.
    this.bookDetailDescriptionReviewButton.setTag(null);
    this.bookDetailsDescription.setTag(null);
    this.bookDetailsDetailContainer.setTag(null);
    // Registers each included binding as a child of this one.
    setContainedBinding(this.bookDetailsRelatedSpinner);
    setContainedBinding(this.booklibraryCustomActionBar);
    setContainedBinding(this.booklibraryuiBookDetailLoading);
    setContainedBinding(this.booklibraryuiBookDetailLoadingError);
    this.booklibraryuiContentContainer.setTag(null);
    setContainedBinding(this.booklibraryuiDetailCoverHeaderContainer);
    this.mboundView0 = (ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.podcastEpisodeDetailLeft.setTag(null);
    this.podcastEpisodeDetailRight.setTag(null);
    setRootTag(root);
    // Only schedules the first bind; nothing reaches the views until executeBindings runs.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Assigns rather than ORs, so any property bits are dropped; 0x20000 alone already matches
        // every mask in executeBindings.
        mDirtyFlags = 0x20000L;
    }
    booklibraryCustomActionBar.invalidateAll();
    booklibraryuiDetailCoverHeaderContainer.invalidateAll();
    bookDetailsRelatedSpinner.invalidateAll();
    booklibraryuiBookDetailLoading.invalidateAll();
    booklibraryuiBookDetailLoadingError.invalidateAll();
    // The children are marked dirty first, so the coming pass rebinds them in full through
    // executeBindingsOn.
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    // This binding's own flags are checked under the lock. The children are then asked in the same
    // order in which executeBindings flushes them.
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    if (booklibraryCustomActionBar.hasPendingBindings()) {
        return true;
    }
    if (booklibraryuiDetailCoverHeaderContainer.hasPendingBindings()) {
        return true;
    }
    if (bookDetailsRelatedSpinner.hasPendingBindings()) {
        return true;
    }
    if (booklibraryuiBookDetailLoading.hasPendingBindings()) {
        return true;
    }
    if (booklibraryuiBookDetailLoadingError.hasPendingBindings()) {
        return true;
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
      // Returns true for any id without storing the value or setting a dirty bit.
      return true;
  }

  @Override
  public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
      // The same owner is passed to this binding and to every child binding.
      super.setLifecycleOwner(lifecycleOwner);
      booklibraryCustomActionBar.setLifecycleOwner(lifecycleOwner);
      booklibraryuiDetailCoverHeaderContainer.setLifecycleOwner(lifecycleOwner);
      bookDetailsRelatedSpinner.setLifecycleOwner(lifecycleOwner);
      booklibraryuiBookDetailLoading.setLifecycleOwner(lifecycleOwner);
      booklibraryuiBookDetailLoadingError.setLifecycleOwner(lifecycleOwner);
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Dispatches on the local field id given at registration. Returning true means a dirty bit was
    // set, and the framework then requests a rebind; false means the change is ignored.
    switch (localFieldId) {
      case 0 :
        return onChangeFontProviderINSTANCE((fi.selbenix.booklibraryui.binding.FontProvider) object, fieldId);
      case 1 :
        return onChangeBooklibraryuiDetailCoverHeaderContainer((fi.selbenix.booklibraryui.databinding.BooklibraryuiDetailCoverHeaderBinding) object, fieldId);
      case 2 :
        return onChangeColorStateListProviderINSTANCE((fi.selbenix.booklibraryui.binding.ColorStateListProvider) object, fieldId);
      case 3 :
        return onChangeBooklibraryuiBookDetailLoading((fi.selbenix.booklibraryui.databinding.BooklibraryuiLoadingSpinnerOverlayBinding) object, fieldId);
      case 4 :
        return onChangeBookDetailsRelatedSpinner((fi.selbenix.booklibraryui.databinding.BooklibraryuiLoadingSpinnerBinding) object, fieldId);
      case 5 :
        return onChangeBooklibraryCustomActionBar((fi.selbenix.booklibraryui.databinding.BooklibraryuiCustomActionBarBinding) object, fieldId);
      case 6 :
        return onChangeColorProviderINSTANCE((fi.selbenix.booklibraryui.binding.ColorProvider) object, fieldId);
      case 7 :
        return onChangeBooklibraryuiBookDetailLoadingError((fi.selbenix.booklibraryui.databinding.BooklibraryuiLoadingErrorOverlayBinding) object, fieldId);
      case 8 :
        return onChangeDrawableProviderINSTANCE((fi.selbenix.booklibraryui.binding.DrawableProvider) object, fieldId);
    }
    return false;
  }
  private boolean onChangeFontProviderINSTANCE(fi.selbenix.booklibraryui.binding.FontProvider FontProviderINSTANCE, int fieldId) {
    // BR._all means the whole provider changed. It sets the source bit 0x1, which is part of the
    // font mask 0x20201.
    if (fieldId == BR._all) {
      synchronized(this) {
          mDirtyFlags |= 0x1L;
      }
      return true;
    }
    else if (fieldId == BR.detailDescriptionFont) {
      synchronized(this) {
          mDirtyFlags |= 0x200L;
      }
      return true;
    }
    return false;
  }
  /**
   * 0x2 appears in no mask in executeBindings. Setting it only makes the binding pending and
   * triggers a pass, during which executeBindingsOn refreshes the child. 0x8, 0x10, 0x20 and 0x80
   * work the same way.
   */
  private boolean onChangeBooklibraryuiDetailCoverHeaderContainer(fi.selbenix.booklibraryui.databinding.BooklibraryuiDetailCoverHeaderBinding BooklibraryuiDetailCoverHeaderContainer, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
          mDirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeColorStateListProviderINSTANCE(fi.selbenix.booklibraryui.binding.ColorStateListProvider ColorStateListProviderINSTANCE, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
          mDirtyFlags |= 0x4L;
      }
      return true;
    }
    else if (fieldId == BR.reviewButtonTitle) {
      synchronized(this) {
          mDirtyFlags |= 0x400L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeBooklibraryuiBookDetailLoading(fi.selbenix.booklibraryui.databinding.BooklibraryuiLoadingSpinnerOverlayBinding BooklibraryuiBookDetailLoading, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
          mDirtyFlags |= 0x8L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeBookDetailsRelatedSpinner(fi.selbenix.booklibraryui.databinding.BooklibraryuiLoadingSpinnerBinding BookDetailsRelatedSpinner, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
          mDirtyFlags |= 0x10L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeBooklibraryCustomActionBar(fi.selbenix.booklibraryui.databinding.BooklibraryuiCustomActionBarBinding BooklibraryCustomActionBar, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
          mDirtyFlags |= 0x20L;
      }
      return true;
    }
    return false;
  }
  /**
   * _all sets 0x40, which is in all six color masks, so every color view is refreshed. A single
   * property sets only its own bit. For example, bookDetailsTextColor sets 0x2000, which only mask
   * 0x22040 contains, so only the description text color is reapplied.
   */
  private boolean onChangeColorProviderINSTANCE(fi.selbenix.booklibraryui.binding.ColorProvider ColorProviderINSTANCE, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
          mDirtyFlags |= 0x40L;
      }
      return true;
    }
    else if (fieldId == BR.bookDetailsBackgroundTopColor) {
      synchronized(this) {
          mDirtyFlags |= 0x800L;
      }
      return true;
    }
    else if (fieldId == BR.bookDetailTitleColor) {
      synchronized(this) {
          mDirtyFlags |= 0x1000L;
      }
      return true;
    }
    else if (fieldId == BR.bookDetailsTextColor) {
      synchronized(this) {
          mDirtyFlags |= 0x2000L;
      }
      return true;
    }
    else if (fieldId == BR.accentColor) {
      synchronized(this) {
          mDirtyFlags |= 0x4000L;
      }
      return true;
    }
    else if (fieldId == BR.bookDetailsBackgroundBottomColor) {
      synchronized(this) {
          mDirtyFlags |= 0x8000L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeBooklibraryuiBookDetailLoadingError(fi.selbenix.booklibraryui.databinding.BooklibraryuiLoadingErrorOverlayBinding BooklibraryuiBookDetailLoadingError, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
          mDirtyFlags |= 0x80L;
      }
      return true;
    }
    return false;
  }
  /**
   * buttonSelectorSmall sets 0x10000, which only mask 0x30100 matches.
   */
  private boolean onChangeDrawableProviderINSTANCE(fi.selbenix.booklibraryui.binding.DrawableProvider DrawableProviderINSTANCE, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
          mDirtyFlags |= 0x100L;
      }
      return true;
    }
    else if (fieldId == BR.buttonSelectorSmall) {
      synchronized(this) {
          mDirtyFlags |= 0x10000L;
      }
      return true;
    }
    return false;
  }

  @Override
  public void executeBindings() {
    long dirtyFlags = 0;
    // Takes a snapshot and clears the bits under the lock. A change that arrives mid-pass sets
    // fresh bits and gets its own pass instead of being lost.
    synchronized(this) {
        dirtyFlags = mDirtyFlags;
        mDirtyFlags = 0;
    }
    // Each setter below is guarded by the same mask as the read that fills its value, so these
    // defaults are never written to a view.
    int accentColor = 0;
    ColorStateList reviewButtonTitle = null;
    Typeface detailDescriptionFont = null;
    StateListDrawable buttonSelectorSmall = null;
    // Kept boxed because it goes straight into a ColorDrawable constructor.
    java.lang.Integer bookDetailsBackgroundBottomColor = null;
    // Filled through safeUnbox, which gives 0 for a null Integer.
    int safeUnboxbookDetailTitleColor = 0;
    java.lang.Integer bookDetailsBackgroundTopColor = null;
    int safeUnboxbookDetailsTextColor = 0;

    // 0x24040 = 0x4000 (accentColor) | 0x40 (ColorProvider _all) | 0x20000 (full rebind). The
    // other masks below follow the same pattern.
    if ((dirtyFlags & 0x24040L) != 0) {
        // Registers ColorProvider under id 6 so its property changes reach onFieldChange. The
        // other ColorProvider reads below do not register again.
        updateRegistration(6, ColorProvider.INSTANCE);
        // read ColorProvider.INSTANCE.getAccentColor()
        accentColor = ViewDataBinding.safeUnbox(ColorProvider.INSTANCE.getAccentColor());
    }
    // 0x20404 matches the reviewButtonTitle property, ColorStateListProvider _all or a full
    // rebind.
    if ((dirtyFlags & 0x20404L) != 0) {
        updateRegistration(2, ColorStateListProvider.INSTANCE);
        // read ColorStateListProvider.INSTANCE.getReviewButtonTitle()
        reviewButtonTitle = ColorStateListProvider.INSTANCE.getReviewButtonTitle();
    }
    // 0x20201 matches the description font, FontProvider _all or a full rebind.
    if ((dirtyFlags & 0x20201L) != 0) {
        updateRegistration(0, FontProvider.INSTANCE);
        // read FontProvider.INSTANCE.getDetailDescriptionFont()
        detailDescriptionFont = FontProvider.INSTANCE.getDetailDescriptionFont();
    }
    // 0x30100 = 0x10000 (buttonSelectorSmall) | 0x100 (DrawableProvider _all) | 0x20000.
    if ((dirtyFlags & 0x30100L) != 0) {
        // Registered under id 8; mask 0x30100 combines buttonSelectorSmall, DrawableProvider _all
        // and a full rebind.
        updateRegistration(8, DrawableProvider.INSTANCE);
        // read DrawableProvider.INSTANCE.getButtonSelectorSmall()
        buttonSelectorSmall = DrawableProvider.INSTANCE.getButtonSelectorSmall();
    }
    // 0x28040 matches the bottom background color, ColorProvider _all or a full rebind.
    if ((dirtyFlags & 0x28040L) != 0) {
        // read ColorProvider.INSTANCE.getBookDetailsBackgroundBottomColor()
        bookDetailsBackgroundBottomColor = ColorProvider.INSTANCE.getBookDetailsBackgroundBottomColor();
    }
    // 0x21040 matches the title color, ColorProvider _all or a full rebind.
    if ((dirtyFlags & 0x21040L) != 0) {
        // read ColorProvider.INSTANCE.getBookDetailTitleColor()
        safeUnboxbookDetailTitleColor = ViewDataBinding.safeUnbox(ColorProvider.INSTANCE.getBookDetailTitleColor());
    }
    // 0x20840 matches the top background color, ColorProvider _all or a full rebind.
    if ((dirtyFlags & 0x20840L) != 0) {
        // read ColorProvider.INSTANCE.getBookDetailsBackgroundTopColor()
        bookDetailsBackgroundTopColor = ColorProvider.INSTANCE.getBookDetailsBackgroundTopColor();
    }
    if ((dirtyFlags & 0x22040L) != 0) {
        // read ColorProvider.INSTANCE.getBookDetailsTextColor()
        safeUnboxbookDetailsTextColor = ViewDataBinding.safeUnbox(ColorProvider.INSTANCE.getBookDetailsTextColor());
    }
    // The setters run only after all reads are done.
    if ((dirtyFlags & 0x30100L) != 0) {
        this.bookDetailDescriptionReviewButton.setBackground(buttonSelectorSmall);
    }
    if ((dirtyFlags & 0x20404L) != 0) {
        this.bookDetailDescriptionReviewButton.setTextColor(reviewButtonTitle);
    }
    if ((dirtyFlags & 0x22040L) != 0) {
        this.bookDetailsDescription.setTextColor(safeUnboxbookDetailsTextColor);
    }
    // For example, an accentColor change sets 0x4000. 0x4000 & 0x24040 is non-zero while every
    // other mask gives 0, so this pass updates only the link color.
    if ((dirtyFlags & 0x24040L) != 0) {
        this.bookDetailsDescription.setLinkTextColor(accentColor);
    }
    // One font read is applied to the description and to both podcast detail labels.
    if ((dirtyFlags & 0x20201L) != 0) {
        this.bookDetailsDescription.setTypeface(detailDescriptionFont);
        this.podcastEpisodeDetailLeft.setTypeface(detailDescriptionFont);
        this.podcastEpisodeDetailRight.setTypeface(detailDescriptionFont);
    }
    if ((dirtyFlags & 0x28040L) != 0) {
        // Each matching pass builds a new ColorDrawable from the boxed color.
        this.bookDetailsDetailContainer.setBackground(new ColorDrawable(bookDetailsBackgroundBottomColor));
    }
    if ((dirtyFlags & 0x20840L) != 0) {
        // The top color paints both the content container and the root view.
        this.booklibraryuiContentContainer.setBackground(new ColorDrawable(bookDetailsBackgroundTopColor));
        this.mboundView0.setBackground(new ColorDrawable(bookDetailsBackgroundTopColor));
    }
    if ((dirtyFlags & 0x21040L) != 0) {
        this.podcastEpisodeDetailLeft.setTextColor(safeUnboxbookDetailTitleColor);
        this.podcastEpisodeDetailRight.setTextColor(safeUnboxbookDetailTitleColor);
    }
    // The children are flushed last, after this binding's own views, in the order
    // hasPendingBindings checks them.
    ViewDataBinding.executeBindingsOn(booklibraryCustomActionBar);
    ViewDataBinding.executeBindingsOn(booklibraryuiDetailCoverHeaderContainer);
    ViewDataBinding.executeBindingsOn(bookDetailsRelatedSpinner);
    ViewDataBinding.executeBindingsOn(booklibraryuiBookDetailLoading);
    ViewDataBinding.executeBindingsOn(booklibraryuiBookDetailLoadingError);
  }
}
