package fi.selbenix.booklibraryui.databinding;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

/**
 * Binds the segments of the library's segmented control. They are separate roots with no
 * enclosing layout and no bound expressions.
 */
public class BooklibraryuiLibrarySegmentedControlSegmentsBindingImpl extends BooklibraryuiLibrarySegmentedControlSegmentsBinding {

  public BooklibraryuiLibrarySegmentedControlSegmentsBindingImpl(@Nullable DataBindingComponent bindingComponent, View[] roots) {
    // Mapping walks every root; the segment fills slot 0.
    this(bindingComponent, roots, mapBindings(bindingComponent, roots, 1, null, null));
  }

  private BooklibraryuiLibrarySegmentedControlSegmentsBindingImpl(DataBindingComponent bindingComponent, View[] roots, Object[] bindings) {
    super(bindingComponent, roots[0], 0);
    ((View) bindings[0]).setTag(null);
    setRootTag(roots);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      return mDirtyFlags != 0;
    }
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
