/*
 * Concrete binding for the music list row: it locates the row's views, then styles them with fonts
 * from FontProvider.INSTANCE and colors from ColorProvider.INSTANCE. Both singletons are observed
 * in local slots 0 and 1. A change notification reaches onFieldChange, which sets bits in
 * mDirtyFlags and returns true so that the base class schedules a rebind. executeBindings then
 * takes and clears the bits under the lock, reads only the provider values whose bits are set, and
 * writes them to the matching views.
 */
package fi.selbenix.booklibraryui.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import fi.selbenix.booklibraryui.BR;
import fi.selbenix.booklibraryui.R;

public class BooklibraryuiDetailMusicItemBindingImpl extends BooklibraryuiDetailMusicItemBinding {
  private static final IncludedLayouts sIncludes = null;

  /**
   * Maps the ids of the cover container, cover and playing marker to slots 8, 9 and 10 of the
   * array mapBindings fills. Slots 0 to 7 come from binding tags on the other views, which is why
   * only those seven views and the root get setTag(null) below.
   */
  private static final android.util.SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new android.util.SparseIntArray();
    sViewsWithIds.put(R.id.booklibraryui_detail_music_item_cover_container, 8);
    sViewsWithIds.put(R.id.booklibraryui_detail_music_item_cover, 9);
    sViewsWithIds.put(R.id.booklibraryui_detail_music_item_playing, 10);
  }
  /**
   * The root ConstraintLayout at slot 0; the abstract parent has no field for it, so it is kept
   * here.
   */
  private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

  public BooklibraryuiDetailMusicItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
  }
  private BooklibraryuiDetailMusicItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // 2 is the local field count: slot 0 for FontProvider and slot 1 for ColorProvider, the
    // indices used by updateRegistration and onFieldChange. The bindings indices must line up with
    // the parent's parameter order, for example bindings[4] is the artist TextView and bindings[9]
    // the cover ImageView.
    super(bindingComponent, root, 2
        , (android.widget.TextView) bindings[4]
        , (android.widget.ImageView) bindings[9]
        , (android.widget.FrameLayout) bindings[8]
        , (android.widget.LinearLayout) bindings[7]
        , (android.widget.ImageView) bindings[6]
        , (android.widget.ImageButton) bindings[5]
        , (android.widget.ImageView) bindings[10]
        , (android.widget.ImageView) bindings[2]
        , (android.widget.TextView) bindings[3]
        , (android.widget.LinearLayout) bindings[1]
        );
    this.booklibraryuiDetailMusicItemArtist.setTag(null);
    this.booklibraryuiDetailMusicItemDivider.setTag(null);
    this.booklibraryuiDetailMusicItemDragHandle.setTag(null);
    this.booklibraryuiDetailMusicItemMore.setTag(null);
    this.booklibraryuiDetailMusicItemRemove.setTag(null);
    this.booklibraryuiDetailMusicItemTitle.setTag(null);
    this.booklibraryuiDetailMusicItemTopDivider.setTag(null);
    this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    // Sets the full-refresh bit and requests a rebind, so the row is styled once without waiting
    // for a provider notification.
    invalidateAll();
  }

  /**
   * Replaces the flags rather than ORing into them. The single bit 0x100 enters every read and
   * write block in executeBindings, so nothing else needs to be set.
   */
  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x100L;
    }
    requestRebind();
  }

  /**
   * True from construction until the first executeBindings clears the flags, and again after any
   * provider change; there are no child bindings to consult.
   */
  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  /**
   * Nothing is stored, because the row takes its values only from the two singletons; the method
   * reports true for any id.
   */
  @Override
  public boolean setVariable(int variableId, Object variable)  {
    boolean variableSet = true;
    return variableSet;
  }

  /**
   * Dispatches by the slots passed to updateRegistration. Any other slot returns false, which
   * leaves the flags unchanged and asks for no rebind.
   */
  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
        return onChangeFontProviderINSTANCE((fi.selbenix.booklibraryui.binding.FontProvider) object, fieldId);
      case 1 :
        return onChangeColorProviderINSTANCE((fi.selbenix.booklibraryui.binding.ColorProvider) object, fieldId);
    }
    return false;
  }
  private boolean onChangeFontProviderINSTANCE(fi.selbenix.booklibraryui.binding.FontProvider FontProviderINSTANCE, int fieldId) {
    // A whole-object change sets the provider-wide bit and every property bit. Named properties set
    // their own bits below, so that only the view depending on them is refreshed.
    if (fieldId == BR._all) {
      synchronized(this) {
        mDirtyFlags |= 0x1L | 0x4L | 0x8L;
      }
      return true;
    }
    else if (fieldId == BR.detailSongItemTitleFont) {
      synchronized(this) {
        mDirtyFlags |= 0x4L;
      }
      return true;
    }
    else if (fieldId == BR.detailSongItemArtistFont) {
      synchronized(this) {
        mDirtyFlags |= 0x8L;
      }
      return true;
    }
    // A FontProvider property this row does not read returns false, so its change causes no
    // rebind.
    return false;
  }
  /**
   * Example: a primaryDarkColor notification sets 0x40, and only the blocks masked 0x140 read and
   * apply it, so just the more button is re-tinted. The provider-wide bit 0x2, like 0x1 for fonts,
   * is tested by no mask in executeBindings; the property bits set beside it drive the refresh.
   */
  private boolean onChangeColorProviderINSTANCE(fi.selbenix.booklibraryui.binding.ColorProvider ColorProviderINSTANCE, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
        mDirtyFlags |= 0x2L | 0x10L | 0x20L | 0x40L | 0x80L;
      }
      return true;
    }
    else if (fieldId == BR.categoryListDividerColor) {
      synchronized(this) {
        mDirtyFlags |= 0x10L;
      }
      return true;
    }
    else if (fieldId == BR.removeCircleTintColor) {
      synchronized(this) {
        mDirtyFlags |= 0x20L;
      }
      return true;
    }
    else if (fieldId == BR.primaryDarkColor) {
      synchronized(this) {
        mDirtyFlags |= 0x40L;
      }
      return true;
    }
    else if (fieldId == BR.dragHandleTintColor) {
      synchronized(this) {
        mDirtyFlags |= 0x80L;
      }
      return true;
    }
    return false;
  }

  @Override
  public void executeBindings() {
    // Copying and zeroing the flags under the lock means a notification that arrives while views
    // are being updated sets fresh bits for the next pass instead of being cleared unseen.
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    // Locals start at null or 0 and are filled only when their bit is set. The write blocks use
    // the same masks, so an unfilled local is never written to a view.
    android.graphics.Typeface detailSongItemArtistFontProviderDetailSongItemArtistFont = null;
    android.graphics.Typeface detailSongItemTitleFontProviderDetailSongItemTitleFont = null;
    int dragHandleTintColorProviderDragHandleTintColorSafeUnboxDragHandleTintColorGetColor = 0;
    int removeCircleTintColorProviderRemoveCircleTintColorSafeUnboxRemoveCircleTintColorGetColor = 0;
    java.lang.Integer categoryListDividerColorProviderCategoryListDividerColor = null;
    int primaryDarkColorProviderPrimaryDarkColorSafeUnboxPrimaryDarkColorGetColor = 0;

    if ((dirtyFlags & 0x108L) != 0) {



        // Slot 0 is registered only inside this artist-font block. The first pass enters it
        // through 0x100, and a later title-only change (0x4) reads the title font without
        // registering again.
        updateRegistration(0, fi.selbenix.booklibraryui.binding.FontProvider.INSTANCE);
        // read fi.selbenix.booklibraryui.binding.FontProvider.INSTANCE.detailSongItemArtistFont
        detailSongItemArtistFontProviderDetailSongItemArtistFont = fi.selbenix.booklibraryui.binding.FontProvider.INSTANCE.getDetailSongItemArtistFont();
    }
    if ((dirtyFlags & 0x104L) != 0) {



        // read fi.selbenix.booklibraryui.binding.FontProvider.INSTANCE.detailSongItemTitleFont
        detailSongItemTitleFontProviderDetailSongItemTitleFont = fi.selbenix.booklibraryui.binding.FontProvider.INSTANCE.getDetailSongItemTitleFont();
    }
    if ((dirtyFlags & 0x180L) != 0) {



        // Likewise, slot 1 is registered for ColorProvider inside the drag-handle block, which the
        // first pass enters through 0x100.
        updateRegistration(1, fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE);
        // read fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE.dragHandleTintColor
        dragHandleTintColorProviderDragHandleTintColorSafeUnboxDragHandleTintColorGetColor = androidx.databinding.ViewDataBinding.safeUnbox(fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE.getDragHandleTintColor());
    }
    if ((dirtyFlags & 0x120L) != 0) {



        // read fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE.removeCircleTintColor
        removeCircleTintColorProviderRemoveCircleTintColorSafeUnboxRemoveCircleTintColorGetColor = androidx.databinding.ViewDataBinding.safeUnbox(fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE.getRemoveCircleTintColor());
    }
    if ((dirtyFlags & 0x110L) != 0) {



        // read fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE.categoryListDividerColor
        categoryListDividerColorProviderCategoryListDividerColor = fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE.getCategoryListDividerColor();
    }
    if ((dirtyFlags & 0x140L) != 0) {



        // read fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE.primaryDarkColor
        primaryDarkColorProviderPrimaryDarkColorSafeUnboxPrimaryDarkColorGetColor = androidx.databinding.ViewDataBinding.safeUnbox(fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE.getPrimaryDarkColor());
    }
    if ((dirtyFlags & 0x108L) != 0) {

        this.booklibraryuiDetailMusicItemArtist.setTypeface(detailSongItemArtistFontProviderDetailSongItemArtistFont);
    }
    if ((dirtyFlags & 0x110L) != 0) {

        // The divider color stays boxed until here. safeUnbox maps null to 0, which
        // convertColorToDrawable turns into a fully transparent color drawable. Both dividers get
        // the same color.
        androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.booklibraryuiDetailMusicItemDivider, androidx.databinding.adapters.Converters.convertColorToDrawable(androidx.databinding.ViewDataBinding.safeUnbox(categoryListDividerColorProviderCategoryListDividerColor)));
        androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.booklibraryuiDetailMusicItemTopDivider, androidx.databinding.adapters.Converters.convertColorToDrawable(androidx.databinding.ViewDataBinding.safeUnbox(categoryListDividerColorProviderCategoryListDividerColor)));
    }
    if ((dirtyFlags & 0x180L) != 0) {

        fi.selbenix.booklibraryui.binding.BindingStaticProvider.setImageViewTint(this.booklibraryuiDetailMusicItemDragHandle, dragHandleTintColorProviderDragHandleTintColorSafeUnboxDragHandleTintColorGetColor);
    }
    if ((dirtyFlags & 0x140L) != 0) {

        fi.selbenix.booklibraryui.binding.BindingStaticProvider.setImageViewTint(this.booklibraryuiDetailMusicItemMore, primaryDarkColorProviderPrimaryDarkColorSafeUnboxPrimaryDarkColorGetColor);
    }
    if ((dirtyFlags & 0x120L) != 0) {

        fi.selbenix.booklibraryui.binding.BindingStaticProvider.setImageViewTint(this.booklibraryuiDetailMusicItemRemove, removeCircleTintColorProviderRemoveCircleTintColorSafeUnboxRemoveCircleTintColorGetColor);
    }
    if ((dirtyFlags & 0x104L) != 0) {

        this.booklibraryuiDetailMusicItemTitle.setTypeface(detailSongItemTitleFontProviderDetailSongItemTitleFont);
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): fontProvider._all
      flag 1 (0x2L): colorProvider._all
      flag 2 (0x4L): detailSongItemTitleFont
      flag 3 (0x8L): detailSongItemArtistFont
      flag 4 (0x10L): categoryListDividerColor
      flag 5 (0x20L): removeCircleTintColor
      flag 6 (0x40L): primaryDarkColor
      flag 7 (0x80L): dragHandleTintColor
    flag mapping end*/
}
