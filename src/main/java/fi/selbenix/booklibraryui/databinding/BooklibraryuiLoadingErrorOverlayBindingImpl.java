/*
 * Fills in the error overlay binding from an inflated view tree. mapBindings places the root in
 * slot 0 and the retry button, found by its id, in slot 1, and the constructor casts both. With no
 * observed fields and no bound expressions, mDirtyFlags is the only state: invalidateAll sets it,
 * hasPendingBindings reads it and executeBindings clears it.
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
 * Binds the loading error overlay; the retry button is found by id.
 */
public class BooklibraryuiLoadingErrorOverlayBindingImpl extends BooklibraryuiLoadingErrorOverlayBinding {

  @Nullable
  private static final IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    // Slot 0 is the root, then the views found by id.
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Slot 1 must fit within the array size 2 passed to mapBindings below.
    sViewsWithIds.put(R.id.booklibraryuiLoadingErrorOverlayRetryButton, 1);
  }

  @NonNull
  private final android.widget.LinearLayout mboundView0;

  public BooklibraryuiLoadingErrorOverlayBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
  }

  private BooklibraryuiLoadingErrorOverlayBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // With 0 observed fields, onFieldChange has nothing to track and returns false.
    super(bindingComponent, root, 0
        , (android.widget.Button) bindings[1]
        );
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    // The root's tag was only needed to find it during mapping.
    this.mboundView0.setTag(null);
    setRootTag(root);
    // Replaces the all-ones initializer with 0x1, leaving one rebind pending until executeBindings
    // runs.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Bit 0 is the only bit in use and stands for a full invalidation.
      mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // The layout declares no variables.
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }

  private long mDirtyFlags = 0xffffffffffffffffL;
}
