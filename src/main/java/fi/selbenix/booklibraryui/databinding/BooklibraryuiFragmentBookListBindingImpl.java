/*
 * Binds the book list screen's root background to ColorProvider's main background color and keeps
 * the included action bar binding in step with this one. The list view and the book type control
 * are wrapped with their own bind calls rather than as included layouts. As a result, only the
 * action bar takes part in invalidation, pending checks, lifecycle forwarding and the child flush.
 * Change notices reach onFieldChange as local id 0 (action bar) or 1 (ColorProvider) and set bits
 * in mDirtyFlags. executeBindings rereads the color only when bit 0x4 or 0x8 is set.
 */
package fi.selbenix.booklibraryui.databinding;

import android.graphics.drawable.ColorDrawable;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import fi.selbenix.booklibraryui.BR;
import fi.selbenix.booklibraryui.R;
import fi.selbenix.booklibraryui.binding.ColorProvider;

public class BooklibraryuiFragmentBookListBindingImpl extends BooklibraryuiFragmentBookListBinding {

  @Nullable
  private static final IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    // Four slots: the root at slot 0 includes the action bar at slot 3, and slots 1 and 2 come
    // from the ids below.
    sIncludes = new IncludedLayouts(4);
    sIncludes.setIncludes(0, 
        new String[] {"booklibraryui_custom_action_bar"},
        new int[] {3},
        new int[] {R.layout.booklibraryui_custom_action_bar});
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.fragmentLibraryBookType, 1);
    sViewsWithIds.put(R.id.booklibrary_book_list_view, 2);
  }
  // views
  @NonNull
  private final android.widget.LinearLayout mboundView0;
  /**
   * 0x1 means the action bar changed, 0x2 means ColorProvider changed as a whole, 0x4 means
   * mainBackgroundColor changed and 0x8 is the full rebind set by invalidateAll.
   */
  private long mDirtyFlags = -1L;

  public BooklibraryuiFragmentBookListBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }
  private BooklibraryuiFragmentBookListBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // 2 is the local field count, for ids 0 and 1. Slots 1 and 2 hold plain views, so each is
    // wrapped by its own bind and left null if the view was not found.
    super(bindingComponent, root, 2
      , (bindings[2] != null) ? fi.selbenix.booklibraryui.databinding.BooklibraryuiBookListViewBinding.bind((View) bindings[2]) : null
      , (fi.selbenix.booklibraryui.databinding.BooklibraryuiCustomActionBarBinding) bindings[3]
      , (bindings[1] != null) ? fi.selbenix.booklibraryui.databinding.BooklibraryuiSegmentedControlBookTypeBinding.bind((View) bindings[1]) : null
      );
    // Only the action bar is registered as a contained child.
    setContainedBinding(this.booklibraryCustomActionBar);
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Assigning 0x8 drops any other bits; none are needed, since 0x8 alone matches mask 0xc.
        mDirtyFlags = 0x8L;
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
    if (booklibraryCustomActionBar.hasPendingBindings()) {
        return true;
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
      // Returns true for any id without storing the value.
      return true;
  }

  @Override
  public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
      super.setLifecycleOwner(lifecycleOwner);
      booklibraryCustomActionBar.setLifecycleOwner(lifecycleOwner);
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
        return onChangeBooklibraryCustomActionBar((fi.selbenix.booklibraryui.databinding.BooklibraryuiCustomActionBarBinding) object, fieldId);
      case 1 :
        return onChangeColorProviderINSTANCE((fi.selbenix.booklibraryui.binding.ColorProvider) object, fieldId);
    }
    return false;
  }
  private boolean onChangeBooklibraryCustomActionBar(fi.selbenix.booklibraryui.databinding.BooklibraryuiCustomActionBarBinding BooklibraryCustomActionBar, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
          // 0x1 lies outside mask 0xc. It only marks the binding pending, and the action bar
          // refreshes itself through executeBindingsOn.
          mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeColorProviderINSTANCE(fi.selbenix.booklibraryui.binding.ColorProvider ColorProviderINSTANCE, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
          // _all also sets 0x4 so that it passes the 0xc test in executeBindings, which 0x2 alone
          // would fail.
          mDirtyFlags |= 0x2L | 0x4L;
      }
      return true;
    }
    else if (fieldId == BR.mainBackgroundColor) {
      synchronized(this) {
          mDirtyFlags |= 0x4L;
      }
      return true;
    }
    return false;
  }

  @Override
  public void executeBindings() {
    long dirtyFlags = 0;
    // Takes a snapshot and clears the bits under the lock, so changes made during the pass wait
    // for the next one.
    synchronized(this) {
        dirtyFlags = mDirtyFlags;
        mDirtyFlags = 0;
    }
    java.lang.Integer mainBackgroundColor = null;

    if ((dirtyFlags & 0xcL) != 0) {
        // Registers ColorProvider under id 1 so later changes come back through onFieldChange.
        updateRegistration(1, ColorProvider.INSTANCE);
        // read ColorProvider.INSTANCE.getMainBackgroundColor()
        mainBackgroundColor = ColorProvider.INSTANCE.getMainBackgroundColor();
    }
    // 0xc = 0x4 | 0x8. For example, a mainBackgroundColor change sets 0x4; 0x4 & 0xc is 0x4, so
    // the root background is replaced. A change to only the action bar (0x1) gives 0 and skips
    // both blocks.
    if ((dirtyFlags & 0xcL) != 0) {
        this.mboundView0.setBackground(new ColorDrawable(mainBackgroundColor));
    }
    // Flushes the action bar after the root background has been set.
    ViewDataBinding.executeBindingsOn(booklibraryCustomActionBar);
  }
}
