/*
 * Maps the main layout's views once and passes all binding work on to the included miniplayer
 * binding. mapBindings fills a six-slot array: slot 0 is the root LinearLayout, slot 1 is the
 * miniplayer binding, and slots 2 to 5 are the views found by id. The layout has no variables, so
 * invalidateAll, hasPendingBindings, setLifecycleOwner and executeBindings act only on mDirtyFlags
 * and the miniplayer. mDirtyFlags is read and written only while synchronized on this.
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
 * Binds the book library's main layout: the miniplayer is an included binding, the other views
 * are found by id.
 */
public class BooklibraryuiMainLayoutBindingImpl extends BooklibraryuiMainLayoutBinding {

  @Nullable
  private static final IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    // Slot 0 is the root, 1 the included layout, then the views found by id.
    sIncludes = new IncludedLayouts(6);
    // The miniplayer layout is inflated under the root (slot 0) and its binding lands in slot 1.
    sIncludes.setIncludes(0,
        new String[] {"booklibraryui_miniplayer"},
        new int[] {1},
        new int[] {R.layout.booklibraryui_miniplayer});
    sViewsWithIds = new SparseIntArray();
    // These slot numbers are the indexes the constructor casts: 2 is the bottom tab bar, 3 the
    // failure text, 4 the top tab bar and 5 the progress bar.
    sViewsWithIds.put(R.id.booklibraryuiBottomTabBar, 2);
    sViewsWithIds.put(R.id.booklibraryuiContentLoadingFailed, 3);
    sViewsWithIds.put(R.id.booklibraryuiTopTabBar, 4);
    sViewsWithIds.put(R.id.booklibraryuiWaitingForContentProgress, 5);
  }

  @NonNull
  private final android.widget.LinearLayout mboundView0;

  public BooklibraryuiMainLayoutBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // The count of 6 must match the IncludedLayouts size and the highest slot plus one.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }

  private BooklibraryuiMainLayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // One observed slot per included layout, numbered as in onFieldChange.
    super(bindingComponent, root, 1
        , (com.google.android.material.bottomnavigation.BottomNavigationView) bindings[2]
        , (android.widget.TextView) bindings[3]
        , (fi.selbenix.booklibraryui.databinding.BooklibraryuiMiniplayerBinding) bindings[1]
        , (com.google.android.material.tabs.TabLayout) bindings[4]
        , (android.widget.ProgressBar) bindings[5]
        );
    setContainedBinding(this.booklibraryuiMiniplayer);
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    // The root's tag was only needed while mapping, so it is cleared.
    this.mboundView0.setTag(null);
    setRootTag(root);
    // This marks everything dirty and schedules the first bind.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // 0x2 is the bit just above the one observed slot (bit 0).
      mDirtyFlags = 0x2L;
    }
    // The miniplayer is invalidated too, so its own bindings also rerun.
    booklibraryuiMiniplayer.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    if (booklibraryuiMiniplayer.hasPendingBindings()) {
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
    booklibraryuiMiniplayer.setLifecycleOwner(lifecycleOwner);
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Only a whole-object change of an included binding marks its slot.
    if (fieldId == BR._all && localFieldId >= 0 && localFieldId < 1) {
      synchronized(this) {
        // For example, slot 0 sets bit 0 and ORs 0x1 into the flags.
        mDirtyFlags |= 1L << localFieldId;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      // The flags are cleared under the lock before the miniplayer binds, so a change arriving
      // during the bind sets them again and is not lost.
      mDirtyFlags = 0;
    }
    executeBindingsOn(booklibraryuiMiniplayer);
  }

  /**
   * This starts with every bit set, and the constructor's invalidateAll then replaces it with 0x2.
   */
  private long mDirtyFlags = 0xffffffffffffffffL;
}
