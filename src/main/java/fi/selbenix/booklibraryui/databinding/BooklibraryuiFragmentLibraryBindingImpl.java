/*
 * Data binding implementation for the library screen. The constructor maps 12 slots: the root,
 * three included layouts (action bar, loading spinner overlay, loading error overlay) and eight
 * views found by id. It also wraps the book list view in its own binding through bind. The three
 * included bindings are registered as contained bindings and observed as local fields 0 to 2.
 * invalidateAll, hasPendingBindings, setLifecycleOwner and executeBindings each forward to them,
 * so the screen and its includes rebind together. Bit 3 of mDirtyFlags marks the screen's own
 * pending bind.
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
 * Binds the library screen: the action bar and the two overlays are included bindings, the book
 * list is a plain view binding, the other views are found by id.
 */
public class BooklibraryuiFragmentLibraryBindingImpl extends BooklibraryuiFragmentLibraryBinding {

  @Nullable
  private static final IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    // Slot 0 is the root, 1 to 3 the included layouts, then the views found by id.
    sIncludes = new IncludedLayouts(12);
    // The includes hang off slot 0, the root, and take slots 1 to 3 in the order listed, each with
    // its layout resource.
    sIncludes.setIncludes(0,
        new String[] {"booklibraryui_custom_action_bar", "booklibraryui_loading_spinner_overlay", "booklibraryui_loading_error_overlay"},
        new int[] {1, 2, 3},
        new int[] {R.layout.booklibraryui_custom_action_bar, R.layout.booklibraryui_loading_spinner_overlay, R.layout.booklibraryui_loading_error_overlay});
    sViewsWithIds = new SparseIntArray();
    // The book list is found by id rather than included, so the constructor binds it separately
    // and leaves that binding null if the view is absent.
    sViewsWithIds.put(R.id.booklibrary_book_list_view, 4);
    sViewsWithIds.put(R.id.booklibraryuiEditModeButtonContainer, 5);
    sViewsWithIds.put(R.id.booklibraryuiEditModeDeleteButton, 6);
    sViewsWithIds.put(R.id.booklibraryuiEditModeSelectAllButton, 7);
    sViewsWithIds.put(R.id.booklibraryuiLibraryContent, 8);
    sViewsWithIds.put(R.id.booklibraryuiLibraryEmptyButton, 9);
    sViewsWithIds.put(R.id.booklibraryuiLibraryEmptyContainer, 10);
    sViewsWithIds.put(R.id.booklibraryuiLibraryEmptyDescription, 11);
  }

  @NonNull
  private final android.widget.LinearLayout mboundView0;

  public BooklibraryuiFragmentLibraryBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 12 must match the IncludedLayouts size, which is the highest slot, 11, plus one.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
  }

  private BooklibraryuiFragmentLibraryBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // One observed slot per included layout, numbered as in onFieldChange.
    super(bindingComponent, root, 3
        , (bindings[4] != null) ? BooklibraryuiBookListViewBinding.bind((View) bindings[4]) : null
        , (fi.selbenix.booklibraryui.databinding.BooklibraryuiCustomActionBarBinding) bindings[1]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[5]
        , (android.widget.Button) bindings[6]
        , (android.widget.Button) bindings[7]
        , (android.widget.FrameLayout) bindings[8]
        , (android.widget.Button) bindings[9]
        , (android.widget.LinearLayout) bindings[10]
        , (android.widget.TextView) bindings[11]
        , (fi.selbenix.booklibraryui.databinding.BooklibraryuiLoadingSpinnerOverlayBinding) bindings[2]
        , (fi.selbenix.booklibraryui.databinding.BooklibraryuiLoadingErrorOverlayBinding) bindings[3]
        );
    // Registering each included binding ties it to this one, so its rebind requests go through
    // this binding.
    setContainedBinding(this.booklibraryCustomActionBar);
    setContainedBinding(this.booklibraryuiLibraryLoading);
    setContainedBinding(this.booklibraryuiLibraryLoadingError);
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    // The root's tag was only needed to find it during mapping.
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // 0x8 is bit 3, just above bits 0 to 2 that onFieldChange sets for the includes, so the
      // screen's own flag never collides with an include's.
      mDirtyFlags = 0x8L;
    }
    // The includes are invalidated as well, so a full rebind reaches them.
    booklibraryCustomActionBar.invalidateAll();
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
    // Pending bindings in any include count as pending for the whole screen.
    if (booklibraryCustomActionBar.hasPendingBindings()) {
      return true;
    }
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
    // The included bindings get the same owner, so anything they observe follows this screen's
    // lifecycle.
    booklibraryCustomActionBar.setLifecycleOwner(lifecycleOwner);
    booklibraryuiLibraryLoading.setLifecycleOwner(lifecycleOwner);
    booklibraryuiLibraryLoadingError.setLifecycleOwner(lifecycleOwner);
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Only a whole-object change of an included binding marks its slot.
    if (fieldId == BR._all && localFieldId >= 0 && localFieldId < 3) {
      synchronized(this) {
        // Example: a whole-object change on local field 2 sets bit 2, adding 0x4 to the flags.
        mDirtyFlags |= 1L << localFieldId;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      // The flags are cleared before the includes run, so a change raised while they bind marks a
      // fresh rebind.
      mDirtyFlags = 0;
    }
    // Runs each include's pending bindings within this same pass, in a fixed order.
    executeBindingsOn(booklibraryCustomActionBar);
    executeBindingsOn(booklibraryuiLibraryLoading);
    executeBindingsOn(booklibraryuiLibraryLoadingError);
  }

  /**
   * All bits are set at initialization; the constructor's invalidateAll then narrows this to bit
   * 3.
   */
  private long mDirtyFlags = 0xffffffffffffffffL;
}
