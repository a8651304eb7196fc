/*
 * Fills in the podcast binding from an inflated view tree. The static tables tell mapBindings
 * which slot each included layout and each id-bearing view goes into, and the constructor casts
 * those slots into the parent's fields. Both overlay bindings are registered as contained, and
 * invalidateAll, hasPendingBindings, setLifecycleOwner and executeBindings each pass through to
 * both of them. Dirty state lives in mDirtyFlags, guarded by synchronizing on this: bits 0 and 1
 * mark a changed overlay, bit 2 marks a full invalidation, and executeBindings clears all bits
 * before running the overlays' own bindings.
 */
package fi.selbenix.booklibraryui.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.lifecycle.LifecycleOwner;

import fi.selbenix.booklibraryui.BR;
import fi.selbenix.booklibraryui.R;

/**
 * Binds the podcast screen: the two overlays are included bindings, the list is found by id.
 */
public class BooklibraryuiFragmentPodcastBindingImpl extends BooklibraryuiFragmentPodcastBinding {

  @Nullable
  private static final IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    // Slot 0 is the root, 1 to 2 the included layouts, then the views found by id.
    sIncludes = new IncludedLayouts(4);
    // The first argument, 0, is the index of the view holding the includes, here the root; the
    // includes then take slots 1 and 2 in the order given, each inflated from the matching layout.
    sIncludes.setIncludes(0,
        new String[] {"booklibraryui_loading_spinner_overlay", "booklibraryui_loading_error_overlay"},
        new int[] {1, 2},
        new int[] {R.layout.booklibraryui_loading_spinner_overlay, R.layout.booklibraryui_loading_error_overlay});
    sViewsWithIds = new SparseIntArray();
    // Slot 3 follows the two include slots, so the array size passed to mapBindings must be at
    // least 4.
    sViewsWithIds.put(R.id.booklibraryuiPodcastRecyclerView, 3);
  }

  @NonNull
  private final android.widget.FrameLayout mboundView0;

  public BooklibraryuiFragmentPodcastBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }

  private BooklibraryuiFragmentPodcastBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // One observed slot per included layout, numbered as in onFieldChange.
    super(bindingComponent, root, 2
        , (fi.selbenix.booklibraryui.databinding.BooklibraryuiLoadingSpinnerOverlayBinding) bindings[1]
        , (fi.selbenix.booklibraryui.databinding.BooklibraryuiLoadingErrorOverlayBinding) bindings[2]
        , (androidx.recyclerview.widget.RecyclerView) bindings[3]
        );
    // Marks each overlay as owned by this binding, which then drives its rebinding, as
    // executeBindings below shows.
    setContainedBinding(this.booklibraryuiLibraryLoading);
    setContainedBinding(this.booklibraryuiLibraryLoadingError);
    this.mboundView0 = (android.widget.FrameLayout) bindings[0];
    // The root's tag was only needed to find it during mapping.
    this.mboundView0.setTag(null);
    setRootTag(root);
    // The mDirtyFlags initializer has already run once super returns, so this call replaces its
    // all-ones value with the single invalidation bit.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // 0x4 is bit 2, just past the field bits 0x1 and 0x2, so a full invalidation never reads as
      // a change to one overlay alone.
      mDirtyFlags = 0x4L;
    }
    booklibraryuiLibraryLoading.invalidateAll();
    booklibraryuiLibraryLoadingError.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    // The overlays are asked only after this binding's own flags, so a pending overlay still
    // counts when nothing is left to do here.
    if (booklibraryuiLibraryLoading.hasPendingBindings()) {
      return true;
    }
    if (booklibraryuiLibraryLoadingError.hasPendingBindings()) {
      return true;
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // The layout declares no variables.
    return true;
  }

  @Override
  public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
    super.setLifecycleOwner(lifecycleOwner);
    booklibraryuiLibraryLoading.setLifecycleOwner(lifecycleOwner);
    booklibraryuiLibraryLoadingError.setLifecycleOwner(lifecycleOwner);
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Only a whole-object change of an included binding marks its slot.
    if (fieldId == BR._all && localFieldId >= 0 && localFieldId < 2) {
      synchronized(this) {
        // For example, localFieldId 1 sets 0x2; an id of 2 or more, or any fieldId other than
        // BR._all, returns false and leaves the flags alone.
        mDirtyFlags |= 1L << localFieldId;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      // Flags are cleared before the overlays run, so a change arriving while they execute sets a
      // fresh bit instead of being wiped.
      mDirtyFlags = 0;
    }
    executeBindingsOn(booklibraryuiLibraryLoading);
    executeBindingsOn(booklibraryuiLibraryLoadingError);
  }

  private long mDirtyFlags = 0xffffffffffffffffL;
}
