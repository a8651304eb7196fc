/*
 * Data binding implementation for the title-and-author header of the book details. Its constructor
 * maps the root LinearLayout and the two views with ids into a three-slot array, and passes the
 * TextView and the EditText to the base class. The layout has no variables or observed fields, so
 * the dirty flags only record that an initial bind is pending, and executeBindings just clears
 * them.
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
 * Binds the title and author header of the book details; both views are found by id.
 */
public class BooklibraryuiDetailTitleAuthorBindingImpl extends BooklibraryuiDetailTitleAuthorBinding {

  @Nullable
  private static final IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    // Slot 0 is the root, then the views found by id.
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Slot numbers match the indexes the private constructor reads: 1 is the author TextView, 2
    // the title EditText.
    sViewsWithIds.put(R.id.bookDetailsAuthor, 1);
    sViewsWithIds.put(R.id.bookDetailsTitle, 2);
  }

  @NonNull
  private final android.widget.LinearLayout mboundView0;

  public BooklibraryuiDetailTitleAuthorBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Three slots in all: the root plus the two views with ids.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }

  private BooklibraryuiDetailTitleAuthorBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Zero observed fields, since nothing in this layout is observable.
    super(bindingComponent, root, 0
        , (android.widget.TextView) bindings[1]
        , (android.widget.EditText) bindings[2]
        );
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    // The root's tag was only needed to find it during mapping.
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Bit 0 is the only flag; it marks the pending bind.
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

  /**
   * All bits are set at initialization; the constructor's invalidateAll then narrows this to bit
   * 0.
   */
  private long mDirtyFlags = 0xffffffffffffffffL;
}
