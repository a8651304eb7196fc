/*
 * Keeps the miniplayer views in step with the shared FontProvider and ColorProvider singletons.
 * When either provider reports a property change, onFieldChange turns it into one bit of
 * mDirtyFlags and returns true, so ViewDataBinding schedules a rebind. executeBindings then takes
 * and clears the bits under the object's lock, re-reads only the changed properties and pushes
 * them to the views. Bit 0x800 means a full refresh and is part of every mask in executeBindings.
 * Because the constructor's invalidateAll sets it, the first pass reads every property and
 * registers both providers.
 */
package fi.selbenix.booklibraryui.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import fi.selbenix.booklibraryui.BR;
import fi.selbenix.booklibraryui.R;

public class BooklibraryuiMiniplayerBindingImpl extends BooklibraryuiMiniplayerBinding {

  @Nullable
  private static final IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Only the progress bar container is listed here. It has an id but no bound attribute, so
    // mapBindings finds it by id and places it in slot 7, after the seven views found by their
    // binding tags.
    sViewsWithIds.put(R.id.booklibraryui_miniplayer_progress_bar_container, 7);
  }

  public BooklibraryuiMiniplayerBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    // 8 is the number of view slots mapBindings fills: the seven bound views plus the container.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
  }
  private BooklibraryuiMiniplayerBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // 2 is the number of observable slots: 0 for FontProvider.INSTANCE and 1 for
    // ColorProvider.INSTANCE, the same ids onFieldChange switches on. Slots do not follow field
    // order (title 1, remaining 2, buffering 3, play/pause 4, close 5), so each cast must stay
    // paired with its constructor parameter.
    super(bindingComponent, root, 2
        , (android.widget.LinearLayout) bindings[0]
        , (android.widget.ProgressBar) bindings[3]
        , (android.widget.ImageView) bindings[5]
        , (android.widget.ImageView) bindings[4]
        , (android.widget.ProgressBar) bindings[6]
        , (android.widget.FrameLayout) bindings[7]
        , (android.widget.TextView) bindings[2]
        , (android.widget.TextView) bindings[1]
        );
    // Clears the binding markers that mapBindings read from the tagged views. The container in
    // slot 7 is skipped, since it was matched by id and carries no such marker.
    this.booklibraryuiMiniplayer.setTag(null);
    this.booklibraryuiMiniplayerBuffering.setTag(null);
    this.booklibraryuiMiniplayerClose.setTag(null);
    this.booklibraryuiMiniplayerPlayPause.setTag(null);
    this.booklibraryuiMiniplayerProgressBar.setTag(null);
    this.booklibraryuiMiniplayerRemaining.setTag(null);
    this.booklibraryuiMiniplayerTitle.setTag(null);
    // Stores this binding on the root view, so a later bind call on that view finds this instance.
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Assigns rather than ORs, which drops any pending property bits. 0x800 alone is enough,
        // because every mask in executeBindings includes it.
        mDirtyFlags = 0x800L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      // Any set bit counts as pending, including 0x1 and 0x2, which executeBindings never tests on
      // their own.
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
    switch (localFieldId) {
      case 0 :
        return onChangeFontProviderINSTANCE((fi.selbenix.booklibraryui.binding.FontProvider) object, fieldId);
      case 1 :
        return onChangeColorProviderINSTANCE((fi.selbenix.booklibraryui.binding.ColorProvider) object, fieldId);
    }
    return false;
  }
  private boolean onChangeFontProviderINSTANCE(fi.selbenix.booklibraryui.binding.FontProvider FontProviderINSTANCE, int fieldId) {
    // 0x1 is in none of the masks executeBindings tests, so a whole-object change also sets every
    // property bit.
    if (fieldId == BR._all) {
      synchronized(this) {
          mDirtyFlags |= 0x1L | 0x4L | 0x8L | 0x10L | 0x20L;
      }
      return true;
    }
    else if (fieldId == BR.miniplayerTitleFontSize) {
      // Example: a new title font size sets 0x4. The next pass then runs only the 0x804 blocks,
      // re-reading getMiniplayerTitleFontSize and calling setTextSize on the title.
      synchronized(this) {
          mDirtyFlags |= 0x4L;
      }
      return true;
    }
    else if (fieldId == BR.miniplayerTitleFont) {
      synchronized(this) {
          mDirtyFlags |= 0x8L;
      }
      return true;
    }
    else if (fieldId == BR.miniplayerRemainingFontSize) {
      synchronized(this) {
          mDirtyFlags |= 0x10L;
      }
      return true;
    }
    else if (fieldId == BR.miniplayerRemainingFont) {
      synchronized(this) {
          mDirtyFlags |= 0x20L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeColorProviderINSTANCE(fi.selbenix.booklibraryui.binding.ColorProvider ColorProviderINSTANCE, int fieldId) {
    // As with fonts, 0x2 is in no executeBindings mask, so every property bit is set too.
    if (fieldId == BR._all) {
      synchronized(this) {
          mDirtyFlags |= 0x2L | 0x40L | 0x80L | 0x100L | 0x200L | 0x400L;
      }
      return true;
    }
    else if (fieldId == BR.miniplayerBackgroundColor) {
      synchronized(this) {
          mDirtyFlags |= 0x40L;
      }
      return true;
    }
    else if (fieldId == BR.miniplayerTextColor) {
      // Bit 0x80 drives both the remaining-time view and the title view, through mask 0x880.
      synchronized(this) {
          mDirtyFlags |= 0x80L;
      }
      return true;
    }
    else if (fieldId == BR.miniplayerButtonTint) {
      synchronized(this) {
          mDirtyFlags |= 0x100L;
      }
      return true;
    }
    else if (fieldId == BR.playerTocEntryProgressBarTintColor) {
      synchronized(this) {
          mDirtyFlags |= 0x200L;
      }
      return true;
    }
    else if (fieldId == BR.playerTocEntryProgressBarBackgroundTintColor) {
      // The progress background tint has its own bit, separate from the progress tint's 0x200.
      // Each can change without the other being re-read.
      synchronized(this) {
          mDirtyFlags |= 0x400L;
      }
      return true;
    }
    return false;
  }

  @Override
  public void executeBindings() {
    // Copying and zeroing the flags inside one lock means a change that arrives during this pass
    // sets fresh bits and schedules another pass, instead of being lost.
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    // Every local starts at 0 or null. Each one is read and applied under the same mask, so a
    // default is never written to a view.
    int miniplayerRemainingFontSizeGetValue = 0;
    android.graphics.Typeface miniplayerTitleFontJavaLangObjectNullFontProviderGetMiniplayerTitleFont = null;
    java.lang.Integer playerTocEntryProgressBarTintColorJavaLangObjectNull = null;
    java.lang.Integer miniplayerTextColorJavaLangObjectNull = null;
    android.graphics.Typeface miniplayerRemainingFontJavaLangObjectNullFontProviderGetMiniplayerRemainingFont = null;
    int miniplayerBackgroundColorJavaLangObjectNullColorProviderMiniplayerBackgroundColor = 0;
    int miniplayerTitleFontSizeGetValue = 0;
    java.lang.Integer miniplayerButtonTintJavaLangObjectNull = null;
    java.lang.Integer miniplayerBackgroundColorJavaLangObjectNull = null;
    int playerTocEntryProgressBarBackgroundTintColorJavaLangObjectNullColorProviderGetPlayerTocEntryProgressBarBackgroundTintColor = 0;
    int miniplayerButtonTintJavaLangObjectNullColorProviderGetMiniplayerButtonTint = 0;
    int miniplayerTextColorJavaLangObjectNullColorProviderMiniplayerTextColor = 0;

    if ((dirtyFlags & 0x808L) != 0) {

        // Registration happens only in the 0x808 and 0xa00 blocks. Both include 0x800, so the
        // first pass registers both providers. A later call with the same object in the same slot
        // keeps the existing listener.
        updateRegistration(0, fi.selbenix.booklibraryui.binding.FontProvider.INSTANCE);
        // read miniplayerTitleFont
        miniplayerTitleFontJavaLangObjectNullFontProviderGetMiniplayerTitleFont = fi.selbenix.booklibraryui.binding.FontProvider.INSTANCE.getMiniplayerTitleFont();
    }
    if ((dirtyFlags & 0xa00L) != 0) {

        updateRegistration(1, fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE);
        // read playerTocEntryProgressBarTintColor
        playerTocEntryProgressBarTintColorJavaLangObjectNull = fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE.getPlayerTocEntryProgressBarTintColor();
    }
    // safeUnbox turns a null background tint into 0.
    if ((dirtyFlags & 0xc00L) != 0) {

        // read playerTocEntryProgressBarBackgroundTintColor
        playerTocEntryProgressBarBackgroundTintColorJavaLangObjectNullColorProviderGetPlayerTocEntryProgressBarBackgroundTintColor = safeUnbox(fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE.getPlayerTocEntryProgressBarBackgroundTintColor());
    }
    if ((dirtyFlags & 0x840L) != 0) {

        // read miniplayerBackgroundColor
        miniplayerBackgroundColorJavaLangObjectNull = fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE.getMiniplayerBackgroundColor();

        // A null background color falls back to 0, which as an ARGB int is fully transparent.
        miniplayerBackgroundColorJavaLangObjectNullColorProviderMiniplayerBackgroundColor = 0;
        if(miniplayerBackgroundColorJavaLangObjectNull != null) {
            miniplayerBackgroundColorJavaLangObjectNullColorProviderMiniplayerBackgroundColor = miniplayerBackgroundColorJavaLangObjectNull.intValue();
        }
    }
    // The unboxed value, where null becomes 0, goes to the API 21+ tint list and the two image
    // tints.
    if ((dirtyFlags & 0x900L) != 0) {

        // read miniplayerButtonTint
        miniplayerButtonTintJavaLangObjectNull = fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE.getMiniplayerButtonTint();
        miniplayerButtonTintJavaLangObjectNullColorProviderGetMiniplayerButtonTint = safeUnbox(miniplayerButtonTintJavaLangObjectNull);
    }
    if ((dirtyFlags & 0x810L) != 0) {

        // read miniplayerRemainingFontSize
        miniplayerRemainingFontSizeGetValue = safeUnbox(fi.selbenix.booklibraryui.binding.FontProvider.INSTANCE.getMiniplayerRemainingFontSize());
    }
    if ((dirtyFlags & 0x820L) != 0) {

        // read miniplayerRemainingFont
        miniplayerRemainingFontJavaLangObjectNullFontProviderGetMiniplayerRemainingFont = fi.selbenix.booklibraryui.binding.FontProvider.INSTANCE.getMiniplayerRemainingFont();
    }
    if ((dirtyFlags & 0x880L) != 0) {

        // read miniplayerTextColor
        miniplayerTextColorJavaLangObjectNull = fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE.getMiniplayerTextColor();

        // As with the background, a null text color becomes 0, so both text views turn fully
        // transparent.
        miniplayerTextColorJavaLangObjectNullColorProviderMiniplayerTextColor = 0;
        if(miniplayerTextColorJavaLangObjectNull != null) {
            miniplayerTextColorJavaLangObjectNullColorProviderMiniplayerTextColor = miniplayerTextColorJavaLangObjectNull.intValue();
        }
    }
    if ((dirtyFlags & 0x804L) != 0) {

        // read miniplayerTitleFontSize
        miniplayerTitleFontSizeGetValue = safeUnbox(fi.selbenix.booklibraryui.binding.FontProvider.INSTANCE.getMiniplayerTitleFontSize());
    }

    if ((dirtyFlags & 0x840L) != 0) {

        this.booklibraryuiMiniplayer.setBackgroundColor(miniplayerBackgroundColorJavaLangObjectNullColorProviderMiniplayerBackgroundColor);
    }
    if ((dirtyFlags & 0x900L) != 0) {

        // setIndeterminateTintList exists only from API 21. On older devices the buffering spinner
        // keeps its current tint, while the two image tints below still apply.
        if (getBuildSdkInt() >= 21) {
            android.content.res.ColorStateList colorStateList = android.content.res.ColorStateList.valueOf(miniplayerButtonTintJavaLangObjectNullColorProviderGetMiniplayerButtonTint);
            this.booklibraryuiMiniplayerBuffering.setIndeterminateTintList(colorStateList);
        }
        fi.selbenix.booklibraryui.binding.BindingStaticProvider.setImageViewTint(this.booklibraryuiMiniplayerClose, miniplayerButtonTintJavaLangObjectNullColorProviderGetMiniplayerButtonTint);
        fi.selbenix.booklibraryui.binding.BindingStaticProvider.setImageViewTint(this.booklibraryuiMiniplayerPlayPause, miniplayerButtonTintJavaLangObjectNullColorProviderGetMiniplayerButtonTint);
    }
    if ((dirtyFlags & 0xa00L) != 0) {

        // The progress tint is likewise skipped below API 21. The background tint at the next
        // block goes through BindingStaticProvider, with no version check here.
        if (getBuildSdkInt() >= 21) {
            android.content.res.ColorStateList colorStateList_1 = android.content.res.ColorStateList.valueOf(safeUnbox(playerTocEntryProgressBarTintColorJavaLangObjectNull));
            this.booklibraryuiMiniplayerProgressBar.setProgressTintList(colorStateList_1);
        }
    }
    if ((dirtyFlags & 0xc00L) != 0) {

        fi.selbenix.booklibraryui.binding.BindingStaticProvider.setProgressBackgroundTint(this.booklibraryuiMiniplayerProgressBar, playerTocEntryProgressBarBackgroundTintColorJavaLangObjectNullColorProviderGetPlayerTocEntryProgressBarBackgroundTintColor);
    }
    if ((dirtyFlags & 0x880L) != 0) {

        this.booklibraryuiMiniplayerRemaining.setTextColor(miniplayerTextColorJavaLangObjectNullColorProviderMiniplayerTextColor);
        this.booklibraryuiMiniplayerTitle.setTextColor(miniplayerTextColorJavaLangObjectNullColorProviderMiniplayerTextColor);
    }
    if ((dirtyFlags & 0x810L) != 0) {

        // COMPLEX_UNIT_PX takes the provider's value as raw pixels. For example, 36 gives 36 px on
        // every screen density, so any density scaling must already be in the value.
        this.booklibraryuiMiniplayerRemaining.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, (float) miniplayerRemainingFontSizeGetValue);
    }
    if ((dirtyFlags & 0x820L) != 0) {

        this.booklibraryuiMiniplayerRemaining.setTypeface(miniplayerRemainingFontJavaLangObjectNullFontProviderGetMiniplayerRemainingFont);
    }
    if ((dirtyFlags & 0x804L) != 0) {

        this.booklibraryuiMiniplayerTitle.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, (float) miniplayerTitleFontSizeGetValue);
    }
    if ((dirtyFlags & 0x808L) != 0) {

        // A null typeface from the provider is passed straight to setTypeface.
        this.booklibraryuiMiniplayerTitle.setTypeface(miniplayerTitleFontJavaLangObjectNullFontProviderGetMiniplayerTitleFont);
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      0x1L: FontProvider.INSTANCE
      0x2L: ColorProvider.INSTANCE
      0x4L: miniplayerTitleFontSize
      0x8L: miniplayerTitleFont
      0x10L: miniplayerRemainingFontSize
      0x20L: miniplayerRemainingFont
      0x40L: miniplayerBackgroundColor
      0x80L: miniplayerTextColor
      0x100L: miniplayerButtonTint
      0x200L: playerTocEntryProgressBarTintColor
      0x400L: playerTocEntryProgressBarBackgroundTintColor
      0x800L: all bindings
  */
}
