/*
 * Keeps one audiobook table-of-contents row styled from two shared singletons. The title and
 * duration labels take typefaces from FontProvider.INSTANCE, and the progress bar takes two tints
 * from ColorProvider.INSTANCE. A provider property change reaches onFieldChange, which sets a bit
 * in mDirtyFlags and asks for a rebind. executeBindings later takes those bits, rereads only the
 * affected properties and applies them. Every method reads or writes the flag word only inside
 * synchronized(this).
 */
package fi.selbenix.booklibraryui.databinding;

import android.view.View;

import fi.selbenix.booklibraryui.BR;
import fi.selbenix.booklibraryui.R;

/**
 * Dirty bits are as follows: 0x1 and 0x2 mark a whole-provider change for fonts and colors, 0x4
 * the title font, 0x8 the duration font, 0x10 the progress tint, 0x20 the progress background
 * tint, and 0x40 a full invalidation, which every view update also tests.
 */
public class AudiobooksTocEntryBindingImpl extends AudiobooksTocEntryBinding {

    private static final IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Views that have only an id get fixed slots 4 to 6. As the constructor casts show, slots
        // 0 to 3 hold the root, title label, duration label and progress bar.
        sViewsWithIds.put(R.id.audiobooksTocEntryIcon, 4);
        sViewsWithIds.put(R.id.audiobooksTocEntryProgressBarContainer, 5);
        sViewsWithIds.put(R.id.audiobooksTocEntryDivider, 6);
    }
    private final android.widget.LinearLayout mboundView0;

    public AudiobooksTocEntryBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private AudiobooksTocEntryBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 is the number of observed objects, matching local id 0 for FontProvider and local
        // id 1 for ColorProvider.
        super(bindingComponent, root, 2
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.TextView) bindings[2]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.ProgressBar) bindings[3]
            , (android.widget.FrameLayout) bindings[5]
            , (android.widget.TextView) bindings[1]
            );
        this.audiobooksTocEntryDurationLabel.setTag(null);
        this.audiobooksTocEntryProgressBar.setTag(null);
        this.audiobooksTocEntryTitleLabel.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning 0x40 instead of OR-ing it in is enough, because 0x40 alone satisfies
                // every mask in executeBindings.
                mDirtyFlags = 0x40L;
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

    /**
     * Nothing is stored and true is returned for any id; every bound value here is read from the
     * provider singletons.
     */
    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    /**
     * localFieldId is the id used in updateRegistration: 0 for fonts and 1 for colors. True means
     * a bit was set and a rebind is wanted; other ids or properties return false.
     */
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
        if (fieldId == BR._all) {
            synchronized(this) {
                    // A BR._all event marks every font property: 0x1|0x4|0x8 = 0xd meets masks
                    // 0x44 and 0x48, so both labels get fresh typefaces.
                    mDirtyFlags |= 0x1L | 0x4L | 0x8L;
            }
            return true;
        }
        else if (fieldId == BR.playerTocEntryTitleFont) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == BR.playerTocEntryDurationFont) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeColorProviderINSTANCE(fi.selbenix.booklibraryui.binding.ColorProvider ColorProviderINSTANCE, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    // Likewise, 0x2|0x10|0x20 = 0x32 meets masks 0x50 and 0x60, so both progress
                    // bar tints are reread.
                    mDirtyFlags |= 0x2L | 0x10L | 0x20L;
            }
            return true;
        }
        else if (fieldId == BR.playerTocEntryProgressBarTintColor) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == BR.playerTocEntryProgressBarBackgroundTintColor) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // The word is copied and zeroed under the lock, so a change that arrives while views are
        // being updated sets new bits for a later pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        android.graphics.Typeface bindingsFontProviderInstancePlayerTocEntryTitleFont = null;
        android.graphics.Typeface bindingsFontProviderInstancePlayerTocEntryDurationFont = null;
        Integer bindingsColorProviderInstancePlayerTocEntryProgressBarTintColor = null;
        // Each read is gated by its own bit plus 0x40. For example, a lone 0x10 change passes 0x50
        // but fails 0x60, so only the progress tint is reread.
        if ((dirtyFlags & 0x50L) != 0) {
            // Registering under local id 1 keeps a listener on ColorProvider.INSTANCE, so its
            // property changes come back to onFieldChange with that id.
            updateRegistration(1, fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE);
            // read ColorProvider.INSTANCE.playerTocEntryProgressBarTintColor
            bindingsColorProviderInstancePlayerTocEntryProgressBarTintColor = fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE.getPlayerTocEntryProgressBarTintColor();
        }
        if ((dirtyFlags & 0x44L) != 0) {
            updateRegistration(0, fi.selbenix.booklibraryui.binding.FontProvider.INSTANCE);
            // read FontProvider.INSTANCE.playerTocEntryTitleFont
            bindingsFontProviderInstancePlayerTocEntryTitleFont = fi.selbenix.booklibraryui.binding.FontProvider.INSTANCE.getPlayerTocEntryTitleFont();
        }
        int bindingsColorProviderInstancePlayerTocEntryProgressBarBackgroundTintColor = 0;
        // safeUnbox turns a null Integer into 0, so the helper always gets a plain int.
        if ((dirtyFlags & 0x60L) != 0) {
            // read ColorProvider.INSTANCE.playerTocEntryProgressBarBackgroundTintColor
            bindingsColorProviderInstancePlayerTocEntryProgressBarBackgroundTintColor = androidx.databinding.ViewDataBinding.safeUnbox(fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE.getPlayerTocEntryProgressBarBackgroundTintColor());
        }
        if ((dirtyFlags & 0x48L) != 0) {
            // read FontProvider.INSTANCE.playerTocEntryDurationFont
            bindingsFontProviderInstancePlayerTocEntryDurationFont = fi.selbenix.booklibraryui.binding.FontProvider.INSTANCE.getPlayerTocEntryDurationFont();
        }

        if ((dirtyFlags & 0x48L) != 0) {
            this.audiobooksTocEntryDurationLabel.setTypeface(bindingsFontProviderInstancePlayerTocEntryDurationFont);
        }
        if ((dirtyFlags & 0x50L) != 0) {
            // setProgressTintList exists only from API level 21, so on older builds the existing
            // progress tint is kept.
            if (androidx.databinding.ViewDataBinding.getBuildSdkInt() >= 21) {
                this.audiobooksTocEntryProgressBar.setProgressTintList(android.content.res.ColorStateList.valueOf(bindingsColorProviderInstancePlayerTocEntryProgressBarTintColor));
            }
        }
        if ((dirtyFlags & 0x60L) != 0) {
            fi.selbenix.booklibraryui.binding.BindingStaticProvider.setProgressBackgroundTint(this.audiobooksTocEntryProgressBar, bindingsColorProviderInstancePlayerTocEntryProgressBarBackgroundTintColor);
        }
        if ((dirtyFlags & 0x44L) != 0) {
            this.audiobooksTocEntryTitleLabel.setTypeface(bindingsFontProviderInstancePlayerTocEntryTitleFont);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
