/*
 * Data binding for the playlist layout. The constructor maps the view tree into three slots (root,
 * included action bar and recycler view) and calls invalidateAll, so the first rebind runs. The
 * layout has no variables, so a rebind only passes on to the included action bar, and changes
 * reported by that binding set flag bit 0 through onFieldChange.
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
 * Binds the playlist screen: the action bar is an included binding, the list is found by id.
 */
public class BooklibraryuiFragmentPlaylistBindingImpl extends BooklibraryuiFragmentPlaylistBinding {

  @Nullable
  private static final IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    // Slot 0 is the root, 1 the included layout, then the views found by id.
    sIncludes = new IncludedLayouts(3);
    // Names, slot indexes and layout ids are parallel arrays, with one entry per include.
    sIncludes.setIncludes(0,
        new String[] {"booklibraryui_custom_action_bar"},
        new int[] {1},
        new int[] {R.layout.booklibraryui_custom_action_bar});
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.booklibraryuiPlaylistRecyclerView, 2);
  }

  @NonNull
  private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

  public BooklibraryuiFragmentPlaylistBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }

  private BooklibraryuiFragmentPlaylistBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // One observed slot per included layout, numbered as in onFieldChange.
    super(bindingComponent, root, 1
        , (fi.selbenix.booklibraryui.databinding.BooklibraryuiCustomActionBarBinding) bindings[1]
        , (androidx.recyclerview.widget.RecyclerView) bindings[2]
        );
    // Registers this as the action bar's containing binding, so the action bar's rebind requests
    // go through this binding.
    setContainedBinding(this.booklibraryCustomActionBar);
    this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // 0x2 sets bit 1, the bit that invalidateAll owns. Bit 0 is left for the action bar's slot,
      // which onFieldChange sets.
      mDirtyFlags = 0x2L;
    }
    booklibraryCustomActionBar.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    // Pending work in the included binding counts as well, because executeBindings is what runs
    // it.
    if (booklibraryCustomActionBar.hasPendingBindings()) {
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
    booklibraryCustomActionBar.setLifecycleOwner(lifecycleOwner);
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Only a whole-object change of an included binding marks its slot.
    if (fieldId == BR._all && localFieldId >= 0 && localFieldId < 1) {
      synchronized(this) {
        mDirtyFlags |= 1L << localFieldId;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      mDirtyFlags = 0;
    }
    // Flags are cleared before the child runs, so a change that arrives during the child's pass
    // sets a fresh bit and is kept for the next pass.
    executeBindingsOn(booklibraryCustomActionBar);
  }

  /**
   * Every bit stays set until the constructor's invalidateAll narrows the flags to 0x2.
   */
  private long mDirtyFlags = 0xffffffffffffffffL;
}
