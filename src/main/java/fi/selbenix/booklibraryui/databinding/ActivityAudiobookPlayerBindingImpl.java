/*
 * Binds the audiobook player screen's views to four shared style providers (colors, drawables,
 * fonts and color state lists), and reapplies only the values that changed. Each provider property
 * has its own bit in mDirtyFlags. onFieldChange and its four helpers set those bits when a
 * provider reports a change, and invalidateAll sets one extra bit that every check in
 * executeBindings also matches. executeBindings takes and clears the bits under the lock, reads
 * each value it needs from the provider singletons, and then pushes it onto the matching views.
 * The constructor ends with invalidateAll, so the first pass applies every style.
 */
package fi.selbenix.booklibraryui.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import fi.selbenix.booklibraryui.BR;
import fi.selbenix.booklibraryui.R;
import fi.selbenix.booklibraryui.binding.BindingStaticProvider;

public class ActivityAudiobookPlayerBindingImpl extends ActivityAudiobookPlayerBinding  {

    /**
     * No included layouts are merged into this one, so mapBindings receives null for them.
     */
    private static final IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its fixed slot in the bindings array (slots 26 to 41); the constructor
     * reads slots 0 to 41, which is why mapBindings is asked for 42 entries.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.audiobooksTopContainer, 26);
        sViewsWithIds.put(R.id.audiobooksBlurredCover, 27);
        sViewsWithIds.put(R.id.container, 28);
        sViewsWithIds.put(R.id.audiobooksCloseContainer, 29);
        sViewsWithIds.put(R.id.audiobooksCoverContainer, 30);
        sViewsWithIds.put(R.id.audiobooksCoverImage, 31);
        sViewsWithIds.put(R.id.audiobooksAuthorLabel, 32);
        sViewsWithIds.put(R.id.audiobooksBookTitleLabel, 33);
        sViewsWithIds.put(R.id.audiobooksExtraControlsContainer, 34);
        sViewsWithIds.put(R.id.audiobooksShuffleIconButton, 35);
        sViewsWithIds.put(R.id.audiobooksRepeatIconButton, 36);
        sViewsWithIds.put(R.id.audiobooksPlayControlsContainer, 37);
        sViewsWithIds.put(R.id.audiobooksSeekBarContainer, 38);
        sViewsWithIds.put(R.id.audiobooksLiveIndicator, 39);
        sViewsWithIds.put(R.id.audiobooksTocHeader, 40);
        sViewsWithIds.put(R.id.audiobooksTocView, 41);
    }
    /**
     * Bits 0x1 to 0x8 stand for the four observed providers, bits 0x10 to 0x200000 for single
     * provider properties, and 0x400000 means rebind everything. Starting at -1 marks every bit
     * dirty until the constructor's invalidateAll replaces the value with just 0x400000.
     */
    private long mDirtyFlags = -1L;
    // views
    @NonNull
    private final android.widget.FrameLayout boundView1;
    /**
     * Slots 15 and 17 both receive the seek bar progress background color; slot 16 gets the
     * secondary font and the progress tint as its text color.
     */
    @NonNull
    private final android.widget.FrameLayout boundView15;
    @NonNull
    private final android.widget.TextView boundView16;
    @NonNull
    private final android.widget.FrameLayout boundView17;

    /**
     * mapBindings walks the inflated root once and places each tagged or id'd view into a
     * 42-element array, which the private constructor then unpacks.
     */
    public ActivityAudiobookPlayerBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 42, sIncludes, sViewsWithIds));
    }
    private ActivityAudiobookPlayerBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 4 tells the base class how many observable fields this binding may register,
        // matching local ids 0 to 3 in onFieldChange; each cast must match the parent
        // constructor's parameter at the same position, or the wrong view lands in a field.
        super(bindingComponent, root, 4
            , (android.widget.TextView) bindings[32]
            , (android.widget.ImageView) bindings[27]
            , (android.widget.TextView) bindings[33]
            , (android.widget.ImageButton) bindings[3]
            , (android.widget.FrameLayout) bindings[29]
            , (android.widget.FrameLayout) bindings[30]
            , (android.widget.FrameLayout) bindings[2]
            , (com.google.android.material.imageview.ShapeableImageView) bindings[31]
            , (androidx.drawerlayout.widget.DrawerLayout) bindings[0]
            , (android.widget.LinearLayout) bindings[34]
            , (android.widget.ImageButton) bindings[10]
            , (android.widget.LinearLayout) bindings[39]
            , (android.widget.TextView) bindings[12]
            , (android.widget.LinearLayout) bindings[21]
            , (android.widget.TextView) bindings[22]
            , (android.widget.LinearLayout) bindings[37]
            , (android.widget.ImageButton) bindings[9]
            , (android.widget.SeekBar) bindings[14]
            , (android.widget.ImageButton) bindings[36]
            , (android.widget.ImageButton) bindings[8]
            , (android.widget.LinearLayout) bindings[38]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[20]
            , (android.widget.TextView) bindings[19]
            , (android.widget.ImageButton) bindings[35]
            , (android.widget.ImageButton) bindings[11]
            , (android.widget.ImageButton) bindings[7]
            , (android.widget.Button) bindings[6]
            , (android.widget.Button) bindings[5]
            , (android.widget.TextView) bindings[13]
            , (android.widget.ImageButton) bindings[4]
            , (android.widget.LinearLayout) bindings[23]
            , (android.widget.FrameLayout) bindings[40]
            , (android.widget.TextView) bindings[24]
            , (android.widget.TextView) bindings[25]
            , (android.widget.ListView) bindings[41]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[26]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[28]
            );
        // Clearing the tags removes the markers mapBindings used to locate these views, so the tag
        // slot is free afterwards.
        this.audiobooksCloseButton.setTag(null);
        this.audiobooksCoverGradient.setTag(null);
        this.audiobooksDrawerLayout.setTag(null);
        this.audiobooksForwardButton.setTag(null);
        this.audiobooksMainTitleLabel.setTag(null);
        this.audiobooksNoConnectionContainer.setTag(null);
        this.audiobooksNoConnectionLabel.setTag(null);
        this.audiobooksPlayPauseButton.setTag(null);
        this.audiobooksPositionSeekBar.setTag(null);
        this.audiobooksRewindButton.setTag(null);
        this.audiobooksSeekBarPositionLabel.setTag(null);
        this.audiobooksSeekBarRemainingLabel.setTag(null);
        this.audiobooksSeekBarTotalTimeRemainingLabel.setTag(null);
        this.audiobooksSkipNextButton.setTag(null);
        this.audiobooksSkipPreviousButton.setTag(null);
        this.audiobooksSleepTimerIconButton.setTag(null);
        this.audiobooksSpeedButton.setTag(null);
        this.audiobooksSubtitleLabel.setTag(null);
        this.audiobooksTocButton.setTag(null);
        this.audiobooksTocDrawer.setTag(null);
        this.audiobooksTocHeaderProgress.setTag(null);
        this.audiobooksTocHeaderRemaining.setTag(null);
        // Slots 1, 15, 16 and 17 are held only by this class; executeBindings styles them at its
        // end.
        this.boundView1 = (android.widget.FrameLayout) bindings[1];
        this.boundView1.setTag(null);
        this.boundView15 = (android.widget.FrameLayout) bindings[15];
        this.boundView15.setTag(null);
        this.boundView16 = (android.widget.TextView) bindings[16];
        this.boundView16.setTag(null);
        this.boundView17 = (android.widget.FrameLayout) bindings[17];
        this.boundView17.setTag(null);
        // Attaches this binding to the root view so it can be found from the root later.
        setRootTag(root);
        // Schedules the first pass, which also registers the provider listeners through
        // updateRegistration.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites rather than ORs, because 0x400000 is part of every mask tested in
                // executeBindings; for example, 0x400000 & 0x400040 is non-zero, so the accent
                // color is reapplied along with everything else.
                mDirtyFlags = 0x400000L;
        }
        // requestRebind schedules executeBindings for later instead of running it here.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Reads under the same lock that every writer of mDirtyFlags uses; any set bit, even a
        // lone provider bit such as 0x1, counts as pending.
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
        // localFieldId is the slot given to updateRegistration (0 ColorProvider, 1
        // DrawableProvider, 2 FontProvider, 3 ColorStateListProvider). Returning true asks the
        // base class to schedule a rebind, and false ignores the change.
        switch (localFieldId) {
            case 0 :
                return onChangeColorProviderINSTANCE((fi.selbenix.booklibraryui.binding.ColorProvider) object, fieldId);
            case 1 :
                return onChangeDrawableProviderINSTANCE((fi.selbenix.booklibraryui.binding.DrawableProvider) object, fieldId);
            case 2 :
                return onChangeFontProviderINSTANCE((fi.selbenix.booklibraryui.binding.FontProvider) object, fieldId);
            case 3 :
                return onChangeColorStateListProviderINSTANCE((fi.selbenix.booklibraryui.binding.ColorStateListProvider) object, fieldId);
        }
        // Slots outside 0 to 3 are ignored and cause no rebind.
        return false;
    }
    private boolean onChangeColorProviderINSTANCE(fi.selbenix.booklibraryui.binding.ColorProvider ColorProviderINSTANCE, int fieldId) {
        // BR._all means the provider reports every property as changed, so it sets the provider
        // bit 0x1 plus the mask 0x7FF0, which covers all eleven color bits from 0x10 through
        // 0x4000.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L | 0x7FF0L;
            }
            return true;
        }
        else if (fieldId == BR.playerPlayerBackgroundColor) {
            // Each named property sets only its own bit, so the next pass rereads just that value.
            // For example, accentColor sets 0x40; only the 0x400040 checks pass, so only the sleep
            // timer and speed buttons get new text colors.
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == BR.playerMainTintColor) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == BR.accentColor) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        else if (fieldId == BR.playerSeekBarThumbTintColor) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        else if (fieldId == BR.playerSeekBarProgressBackgroundTintColor) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        else if (fieldId == BR.playerSeekBarProgressTintColor) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        else if (fieldId == BR.playerNoConnectionBackgroundColor) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        else if (fieldId == BR.playerNoConnectionColor) {
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        else if (fieldId == BR.playerTocBackgroundColor) {
            synchronized(this) {
                    mDirtyFlags |= 0x1000L;
            }
            return true;
        }
        else if (fieldId == BR.playerTocProgressHeaderProgressColor) {
            synchronized(this) {
                    mDirtyFlags |= 0x2000L;
            }
            return true;
        }
        else if (fieldId == BR.playerTocProgressHeaderRemainingColor) {
            synchronized(this) {
                    mDirtyFlags |= 0x4000L;
            }
            return true;
        }
        // Property ids this provider does not handle return false, so no rebind is requested.
        return false;
    }
    private boolean onChangeDrawableProviderINSTANCE(fi.selbenix.booklibraryui.binding.DrawableProvider DrawableProviderINSTANCE, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    // 0x18000 is the cover gradient bit 0x8000 plus the seek bar drawable bit
                    // 0x10000.
                    mDirtyFlags |= 0x2L | 0x18000L;
            }
            return true;
        }
        else if (fieldId == BR.playerCoverBackgroundGradient) {
            synchronized(this) {
                    mDirtyFlags |= 0x8000L;
            }
            return true;
        }
        else if (fieldId == BR.playerSeekBar) {
            synchronized(this) {
                    mDirtyFlags |= 0x10000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeFontProviderINSTANCE(fi.selbenix.booklibraryui.binding.FontProvider FontProviderINSTANCE, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    // 0x1E0000 is the four font bits 0x20000, 0x40000, 0x80000 and 0x100000
                    // combined.
                    mDirtyFlags |= 0x4L | 0x1E0000L;
            }
            return true;
        }
        else if (fieldId == BR.playerSecondaryFont) {
            synchronized(this) {
                    mDirtyFlags |= 0x20000L;
            }
            return true;
        }
        else if (fieldId == BR.playerSeekBarFont) {
            synchronized(this) {
                    mDirtyFlags |= 0x40000L;
            }
            return true;
        }
        else if (fieldId == BR.playerTocProgressHeaderProgress) {
            synchronized(this) {
                    mDirtyFlags |= 0x80000L;
            }
            return true;
        }
        else if (fieldId == BR.playerTocProgressHeaderRemaining) {
            synchronized(this) {
                    mDirtyFlags |= 0x100000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeColorStateListProviderINSTANCE(fi.selbenix.booklibraryui.binding.ColorStateListProvider ColorStateListProviderINSTANCE, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    // This provider has one property, so _all and audiobooksTotalTimeRemaining
                    // both set 0x200000; _all also adds the provider bit 0x8.
                    mDirtyFlags |= 0x8L | 0x200000L;
            }
            return true;
        }
        else if (fieldId == BR.audiobooksTotalTimeRemaining) {
            synchronized(this) {
                    mDirtyFlags |= 0x200000L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // Snapshot and clear under the lock: a provider change that arrives during this pass sets
        // fresh bits and triggers another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Each local keeps its default (null or 0) when its read is skipped, but it is only
        // applied to views under the same mask that assigns it, so no default reaches a view.
        java.lang.Integer playerPlayerBackgroundColorJavaLangObjectNull = null;
        int accentColorColorProviderINSTANCE0 = 0;
        java.lang.Integer playerSeekBarProgressBackgroundTintColorColorProviderINSTANCE0 = null;
        int playerMainTintColorColorProviderINSTANCE0 = 0;
        int playerNoConnectionColorColorProviderINSTANCE0 = 0;
        java.lang.Integer playerNoConnectionBackgroundColorColorProviderINSTANCE0 = null;
        int playerSeekBarProgressTintColorColorProviderINSTANCE0 = 0;
        java.lang.Integer playerTocBackgroundColorJavaLangObjectNull = null;
        int playerSeekBarThumbTintColorColorProviderINSTANCE0 = 0;
        int playerTocProgressHeaderProgressColorColorProviderINSTANCE0 = 0;
        int playerTocProgressHeaderRemainingColorColorProviderINSTANCE0 = 0;
        android.graphics.drawable.LayerDrawable playerSeekBarDrawableProviderINSTANCE0 = null;
        android.graphics.Typeface playerSecondaryFontFontProviderINSTANCE = null;
        android.graphics.Typeface playerSeekBarFontFontProviderINSTANCE = null;
        android.graphics.Typeface playerTocProgressHeaderProgressFontProviderINSTANCE = null;
        android.graphics.Typeface playerTocProgressHeaderRemainingFontProviderINSTANCE = null;
        android.graphics.drawable.GradientDrawable playerCoverBackgroundGradientDrawableProviderINSTANCE0 = null;
        android.content.res.ColorStateList audiobooksTotalTimeRemainingColorStateListProviderINSTANCE = null;

        // Every read is guarded by its property bit OR'd with 0x400000, so a full invalidate reads
        // everything and a single property change reads only its own value.
        if ((dirtyFlags & 0x400010L) != 0) {



                    // Registers ColorProvider.INSTANCE as observed field 0 so its change
                    // notifications reach onFieldChange; this branch runs on every full
                    // invalidate, including the first pass.
                    updateRegistration(0, fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE);
                    // read ColorProvider.INSTANCE.getPlayerPlayerBackgroundColor()
                    playerPlayerBackgroundColorJavaLangObjectNull = fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE.getPlayerPlayerBackgroundColor();
                }
        // safeUnbox turns a null Integer into 0, so the int setters further down receive 0 instead
        // of a null.
        if ((dirtyFlags & 0x400040L) != 0) {



                    // read ColorProvider.INSTANCE.getAccentColor()
                    accentColorColorProviderINSTANCE0 = ViewDataBinding.safeUnbox(fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE.getAccentColor());
                }
        if ((dirtyFlags & 0x400100L) != 0) {



                    // read ColorProvider.INSTANCE.getPlayerSeekBarProgressBackgroundTintColor()
                    playerSeekBarProgressBackgroundTintColorColorProviderINSTANCE0 = fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE.getPlayerSeekBarProgressBackgroundTintColor();
                }
        if ((dirtyFlags & 0x400020L) != 0) {



                    // read ColorProvider.INSTANCE.getPlayerMainTintColor()
                    playerMainTintColorColorProviderINSTANCE0 = ViewDataBinding.safeUnbox(fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE.getPlayerMainTintColor());
                }
        if ((dirtyFlags & 0x400800L) != 0) {



                    // read ColorProvider.INSTANCE.getPlayerNoConnectionColor()
                    playerNoConnectionColorColorProviderINSTANCE0 = ViewDataBinding.safeUnbox(fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE.getPlayerNoConnectionColor());
                }
        if ((dirtyFlags & 0x400400L) != 0) {



                    // read ColorProvider.INSTANCE.getPlayerNoConnectionBackgroundColor()
                    playerNoConnectionBackgroundColorColorProviderINSTANCE0 = fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE.getPlayerNoConnectionBackgroundColor();
                }
        if ((dirtyFlags & 0x400200L) != 0) {



                    // read ColorProvider.INSTANCE.getPlayerSeekBarProgressTintColor()
                    playerSeekBarProgressTintColorColorProviderINSTANCE0 = ViewDataBinding.safeUnbox(fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE.getPlayerSeekBarProgressTintColor());
                }
        if ((dirtyFlags & 0x401000L) != 0) {



                    // read ColorProvider.INSTANCE.getPlayerTocBackgroundColor()
                    playerTocBackgroundColorJavaLangObjectNull = fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE.getPlayerTocBackgroundColor();
                }
        if ((dirtyFlags & 0x400080L) != 0) {



                    // read ColorProvider.INSTANCE.getPlayerSeekBarThumbTintColor()
                    playerSeekBarThumbTintColorColorProviderINSTANCE0 = ViewDataBinding.safeUnbox(fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE.getPlayerSeekBarThumbTintColor());
                }
        if ((dirtyFlags & 0x402000L) != 0) {



                    // read ColorProvider.INSTANCE.getPlayerTocProgressHeaderProgressColor()
                    playerTocProgressHeaderProgressColorColorProviderINSTANCE0 = ViewDataBinding.safeUnbox(fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE.getPlayerTocProgressHeaderProgressColor());
                }
        if ((dirtyFlags & 0x404000L) != 0) {



                    // read ColorProvider.INSTANCE.getPlayerTocProgressHeaderRemainingColor()
                    playerTocProgressHeaderRemainingColorColorProviderINSTANCE0 = ViewDataBinding.safeUnbox(fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE.getPlayerTocProgressHeaderRemainingColor());
                }
        if ((dirtyFlags & 0x410000L) != 0) {



                    // Registers DrawableProvider.INSTANCE as observed field 1 when the seek bar
                    // drawable bit or the full-invalidate bit is set.
                    updateRegistration(1, fi.selbenix.booklibraryui.binding.DrawableProvider.INSTANCE);
                    // read DrawableProvider.INSTANCE.getPlayerSeekBar()
                    playerSeekBarDrawableProviderINSTANCE0 = fi.selbenix.booklibraryui.binding.DrawableProvider.INSTANCE.getPlayerSeekBar();
                }
        if ((dirtyFlags & 0x420000L) != 0) {



                    // Registers FontProvider.INSTANCE as observed field 2 when the secondary font
                    // bit or the full-invalidate bit is set.
                    updateRegistration(2, fi.selbenix.booklibraryui.binding.FontProvider.INSTANCE);
                    // read FontProvider.INSTANCE.getPlayerSecondaryFont()
                    playerSecondaryFontFontProviderINSTANCE = fi.selbenix.booklibraryui.binding.FontProvider.INSTANCE.getPlayerSecondaryFont();
                }
        if ((dirtyFlags & 0x440000L) != 0) {



                    // read FontProvider.INSTANCE.getPlayerSeekBarFont()
                    playerSeekBarFontFontProviderINSTANCE = fi.selbenix.booklibraryui.binding.FontProvider.INSTANCE.getPlayerSeekBarFont();
                }
        if ((dirtyFlags & 0x480000L) != 0) {



                    // read FontProvider.INSTANCE.getPlayerTocProgressHeaderProgress()
                    playerTocProgressHeaderProgressFontProviderINSTANCE = fi.selbenix.booklibraryui.binding.FontProvider.INSTANCE.getPlayerTocProgressHeaderProgress();
                }
        if ((dirtyFlags & 0x500000L) != 0) {



                    // read FontProvider.INSTANCE.getPlayerTocProgressHeaderRemaining()
                    playerTocProgressHeaderRemainingFontProviderINSTANCE = fi.selbenix.booklibraryui.binding.FontProvider.INSTANCE.getPlayerTocProgressHeaderRemaining();
                }
        if ((dirtyFlags & 0x408000L) != 0) {



                    // read DrawableProvider.INSTANCE.getPlayerCoverBackgroundGradient()
                    playerCoverBackgroundGradientDrawableProviderINSTANCE0 = fi.selbenix.booklibraryui.binding.DrawableProvider.INSTANCE.getPlayerCoverBackgroundGradient();
                }
        // 0x600000 is the color state list bit 0x200000 plus the full-invalidate bit 0x400000.
        if ((dirtyFlags & 0x600000L) != 0) {



                    // Registers ColorStateListProvider.INSTANCE as observed field 3.
                    updateRegistration(3, fi.selbenix.booklibraryui.binding.ColorStateListProvider.INSTANCE);
                    // read ColorStateListProvider.INSTANCE.getAudiobooksTotalTimeRemaining()
                    audiobooksTotalTimeRemainingColorStateListProviderINSTANCE = fi.selbenix.booklibraryui.binding.ColorStateListProvider.INSTANCE.getAudiobooksTotalTimeRemaining();
                }
        // Every read has finished before any view is changed; the setter blocks reuse the read
        // masks, and one value can feed several views, such as the main tint going to seven image
        // buttons.
        if ((dirtyFlags & 0x400020L) != 0) {
            BindingStaticProvider.setImageViewTint(this.audiobooksCloseButton, playerMainTintColorColorProviderINSTANCE0);
            BindingStaticProvider.setImageViewTint(this.audiobooksForwardButton, playerMainTintColorColorProviderINSTANCE0);
            BindingStaticProvider.setImageViewTint(this.audiobooksPlayPauseButton, playerMainTintColorColorProviderINSTANCE0);
            BindingStaticProvider.setImageViewTint(this.audiobooksRewindButton, playerMainTintColorColorProviderINSTANCE0);
            BindingStaticProvider.setImageViewTint(this.audiobooksSkipNextButton, playerMainTintColorColorProviderINSTANCE0);
            BindingStaticProvider.setImageViewTint(this.audiobooksSkipPreviousButton, playerMainTintColorColorProviderINSTANCE0);
            BindingStaticProvider.setImageViewTint(this.audiobooksTocButton, playerMainTintColorColorProviderINSTANCE0);
        }
        if ((dirtyFlags & 0x408000L) != 0) {
            this.audiobooksCoverGradient.setBackground(playerCoverBackgroundGradientDrawableProviderINSTANCE0);
        }
        // The ColorStateList from audiobooksTotalTimeRemaining colors the main title and subtitle
        // labels, not the total-time label.
        if ((dirtyFlags & 0x600000L) != 0) {
            this.audiobooksMainTitleLabel.setTextColor(audiobooksTotalTimeRemainingColorStateListProviderINSTANCE);
            this.audiobooksSubtitleLabel.setTextColor(audiobooksTotalTimeRemainingColorStateListProviderINSTANCE);
        }
        // The secondary font goes to six views, including the unnamed label in slot 16.
        if ((dirtyFlags & 0x420000L) != 0) {
            this.audiobooksMainTitleLabel.setTypeface(playerSecondaryFontFontProviderINSTANCE);
            this.audiobooksSeekBarTotalTimeRemainingLabel.setTypeface(playerSecondaryFontFontProviderINSTANCE);
            this.audiobooksSleepTimerIconButton.setTypeface(playerSecondaryFontFontProviderINSTANCE);
            this.audiobooksSpeedButton.setTypeface(playerSecondaryFontFontProviderINSTANCE);
            this.audiobooksSubtitleLabel.setTypeface(playerSecondaryFontFontProviderINSTANCE);
            this.boundView16.setTypeface(playerSecondaryFontFontProviderINSTANCE);
        }
        if ((dirtyFlags & 0x400400L) != 0) {
            // A new ColorDrawable is built on each change, so the container's background is
            // replaced rather than modified.
            this.audiobooksNoConnectionContainer.setBackground(new android.graphics.drawable.ColorDrawable(playerNoConnectionBackgroundColorColorProviderINSTANCE0));
        }
        if ((dirtyFlags & 0x400800L) != 0) {
            this.audiobooksNoConnectionLabel.setTextColor(playerNoConnectionColorColorProviderINSTANCE0);
        }
        if ((dirtyFlags & 0x440000L) != 0) {
            this.audiobooksNoConnectionLabel.setTypeface(playerSeekBarFontFontProviderINSTANCE);
            this.audiobooksSeekBarPositionLabel.setTypeface(playerSeekBarFontFontProviderINSTANCE);
            this.audiobooksSeekBarRemainingLabel.setTypeface(playerSeekBarFontFontProviderINSTANCE);
        }
        if ((dirtyFlags & 0x410000L) != 0) {
            // The progress drawable is the LayerDrawable returned by
            // DrawableProvider.getPlayerSeekBar.
            this.audiobooksPositionSeekBar.setProgressDrawable(playerSeekBarDrawableProviderINSTANCE0);
        }
        if ((dirtyFlags & 0x400080L) != 0) {
            BindingStaticProvider.setSeekBarThumbTint(this.audiobooksPositionSeekBar, playerSeekBarThumbTintColorColorProviderINSTANCE0);
        }
        if ((dirtyFlags & 0x400040L) != 0) {
            this.audiobooksSleepTimerIconButton.setTextColor(accentColorColorProviderINSTANCE0);
            this.audiobooksSpeedButton.setTextColor(accentColorColorProviderINSTANCE0);
        }
        if ((dirtyFlags & 0x401000L) != 0) {
            // The TOC drawer background is rebuilt from the boxed color that was read under the
            // same mask.
            this.audiobooksTocDrawer.setBackground(new android.graphics.drawable.ColorDrawable(playerTocBackgroundColorJavaLangObjectNull));
        }
        if ((dirtyFlags & 0x402000L) != 0) {
            this.audiobooksTocHeaderProgress.setTextColor(playerTocProgressHeaderProgressColorColorProviderINSTANCE0);
        }
        if ((dirtyFlags & 0x480000L) != 0) {
            this.audiobooksTocHeaderProgress.setTypeface(playerTocProgressHeaderProgressFontProviderINSTANCE);
        }
        if ((dirtyFlags & 0x404000L) != 0) {
            this.audiobooksTocHeaderRemaining.setTextColor(playerTocProgressHeaderRemainingColorColorProviderINSTANCE0);
        }
        if ((dirtyFlags & 0x500000L) != 0) {
            this.audiobooksTocHeaderRemaining.setTypeface(playerTocProgressHeaderRemainingFontProviderINSTANCE);
        }
        if ((dirtyFlags & 0x400010L) != 0) {
            this.boundView1.setBackground(new android.graphics.drawable.ColorDrawable(playerPlayerBackgroundColorJavaLangObjectNull));
        }
        // Slots 15 and 17 share the progress background color, while slot 16 takes the progress
        // tint as its text color.
        if ((dirtyFlags & 0x400100L) != 0) {
            this.boundView15.setBackground(new android.graphics.drawable.ColorDrawable(playerSeekBarProgressBackgroundTintColorColorProviderINSTANCE0));
            this.boundView17.setBackground(new android.graphics.drawable.ColorDrawable(playerSeekBarProgressBackgroundTintColorColorProviderINSTANCE0));
        }
        if ((dirtyFlags & 0x400200L) != 0) {
            this.boundView16.setTextColor(playerSeekBarProgressTintColorColorProviderINSTANCE0);
        }
    }



}
