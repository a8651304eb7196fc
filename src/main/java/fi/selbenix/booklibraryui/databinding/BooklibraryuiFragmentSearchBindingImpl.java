/*
 * Fills in the search binding from an inflated view tree. mapBindings puts the root in slot 0 and
 * each view listed in sViewsWithIds in its slot. The constructor then wraps the three included
 * roots with their own bind methods and casts the two plain views. No fields are observed and no
 * expressions are bound, so the only state is mDirtyFlags, set by invalidateAll and cleared by
 * executeBindings.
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
 * Binds the search screen; the included layouts are plain view bindings, found by id like the
 * other views.
 */
public class BooklibraryuiFragmentSearchBindingImpl extends BooklibraryuiFragmentSearchBinding {

  @Nullable
  private static final IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    // Slot 0 is the root, then the views found by id.
    sIncludes = null;
    // Each value is a slot in the six-entry array that mapBindings fills, so these slots must stay
    // below the count 6 passed further down.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.booklibrary_book_list_view, 1);
    sViewsWithIds.put(R.id.booklibrary_search_initial_background, 2);
    sViewsWithIds.put(R.id.booklibraryuiSearchNoResults, 3);
    sViewsWithIds.put(R.id.fragmentSearchBookType, 4);
    sViewsWithIds.put(R.id.fragmentSearchSearchView, 5);
  }

  @NonNull
  private final android.widget.LinearLayout mboundView0;

  public BooklibraryuiFragmentSearchBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }

  private BooklibraryuiFragmentSearchBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // With no observed fields the count is 0. An included root that mapping did not find gives a
    // null field instead of a bind call on null.
    super(bindingComponent, root, 0
        , (bindings[1] != null) ? BooklibraryuiBookListViewBinding.bind((View) bindings[1]) : null
        , (bindings[2] != null) ? BooklibraryuiSearchInitialBackgroundBinding.bind((View) bindings[2]) : null
        , (android.widget.TextView) bindings[3]
        , (bindings[4] != null) ? BooklibraryuiSegmentedControlBookTypeBinding.bind((View) bindings[4]) : null
        , (androidx.appcompat.widget.SearchView) bindings[5]
        );
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    // The root's tag was only needed to find it during mapping.
    this.mboundView0.setTag(null);
    setRootTag(root);
    // invalidateAll replaces the all-ones initializer with 0x1, so hasPendingBindings reports true
    // until the first executeBindings.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // With no field bits, bit 0 alone stands for a full invalidation. The included bindings are
      // not invalidated here, because they were never registered as contained.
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
    // No fields are observed, so no change can mark this binding dirty.
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      // Clearing the flag is the whole rebind, since nothing in the layout is bound to an
      // expression.
      mDirtyFlags = 0;
    }
  }

  private long mDirtyFlags = 0xffffffffffffffffL;
}
