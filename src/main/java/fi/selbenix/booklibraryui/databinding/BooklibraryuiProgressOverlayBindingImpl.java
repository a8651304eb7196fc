/*
 * Keeps the overlay text color in step with ColorProvider.INSTANCE. onFieldChange turns a provider
 * change into bit 0x2 and returns true, so ViewDataBinding schedules a rebind. executeBindings
 * takes and clears the bits under the object's lock and, when mask 0x6 matches, re-reads the color
 * and sets it on the text view. Bit 0x4 is the full-refresh bit that the constructor sets, so the
 * first pass registers the provider and applies the color.
 */
package fi.selbenix.booklibraryui.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import fi.selbenix.booklibraryui.BR;

public class BooklibraryuiProgressOverlayBindingImpl extends BooklibraryuiProgressOverlayBinding {

  @Nullable
  private static final IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    // No views are matched by id alone. mapBindings fills both slots from binding tags.
    sViewsWithIds = null;
  }
  // views
  @NonNull
  private final android.widget.FrameLayout mboundView0;

  public BooklibraryuiProgressOverlayBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    // Two slots: the root FrameLayout in slot 0 and the text view in slot 1.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
  }
  private BooklibraryuiProgressOverlayBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // 1 observable slot, used by ColorProvider.INSTANCE, which onFieldChange checks as id 0.
    super(bindingComponent, root, 1
        , (android.widget.TextView) bindings[1]
        );
    this.booklibraryuiProgressOverlayText.setTag(null);
    // The root is held privately, since the base class exposes only the text view.
    this.mboundView0 = (android.widget.FrameLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x4 is enough on its own, because the only mask in executeBindings, 0x6, includes it.
        mDirtyFlags = 0x4L;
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
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    return variableSet;
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Returning false for any other slot leaves the flags unchanged and asks for no rebind.
    switch (localFieldId) {
      case 0 :
        return onChangeColorProviderINSTANCE((fi.selbenix.booklibraryui.binding.ColorProvider) object, fieldId);
    }
    return false;
  }
  private boolean onChangeColorProviderINSTANCE(fi.selbenix.booklibraryui.binding.ColorProvider ColorProviderINSTANCE, int fieldId) {
    // 0x1 is outside the 0x6 mask, so the text color bit 0x2 is set with it.
    if (fieldId == BR._all) {
      synchronized(this) {
          mDirtyFlags |= 0x1L | 0x2L;
      }
      return true;
    }
    else if (fieldId == BR.progressOverlayText) {
      synchronized(this) {
          mDirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }

  @Override
  public void executeBindings() {
    long dirtyFlags = 0;
    // Copying and zeroing the flags inside one lock means a change during this pass sets fresh
    // bits for another pass.
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    java.lang.Integer colorProviderProgressOverlayTextJavaLangObjectNull = null;
    int colorProviderProgressOverlayTextJavaLangObjectNullColorProviderGetProgressOverlayText = 0;

    // Example: a progressOverlayText change sets 0x2, and 0x2 & 0x6 is non-zero, so the color is
    // re-read. A stray 0x1 alone would give 0 and skip it.
    if ((dirtyFlags & 0x6L) != 0) {

        updateRegistration(0, fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE);
        // read colorProvider.progressOverlayText
        colorProviderProgressOverlayTextJavaLangObjectNull = fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE.getProgressOverlayText();

        // A null color falls back to 0, which is fully transparent, so the overlay text turns
        // invisible.
        colorProviderProgressOverlayTextJavaLangObjectNullColorProviderGetProgressOverlayText = 0;
        if(colorProviderProgressOverlayTextJavaLangObjectNull != null) {
            colorProviderProgressOverlayTextJavaLangObjectNullColorProviderGetProgressOverlayText = colorProviderProgressOverlayTextJavaLangObjectNull.intValue();
        }
    }
    if ((dirtyFlags & 0x6L) != 0) {

        this.booklibraryuiProgressOverlayText.setTextColor(colorProviderProgressOverlayTextJavaLangObjectNullColorProviderGetProgressOverlayText);
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      0x1L: ColorProvider.INSTANCE
      0x2L: progressOverlayText
      0x4L: all bindings
  */
}
