/*
 * Styles the playlist action bar from FontProvider.INSTANCE and ColorProvider.INSTANCE: the back
 * button gets an image tint, and the cancel and edit labels share one text color and one typeface.
 * An included title bar is held as a child binding. invalidateAll, hasPendingBindings,
 * setLifecycleOwner and executeBindings are all passed on to that child. Provider changes set bits
 * in mDirtyFlags through onFieldChange, and executeBindings applies only the flagged values before
 * running the child.
 */
package fi.selbenix.booklibraryui.databinding;

import android.view.View;

import fi.selbenix.booklibraryui.BR;
import fi.selbenix.booklibraryui.R;

/**
 * Dirty bits are as follows: 0x1 and 0x2 mark a whole-provider change for fonts and colors, 0x4 a
 * change of the included title, 0x8 the label font, 0x10 the label color, 0x20 the button tint,
 * and 0x40 a full invalidation.
 */
public class BooklibraryuiActionBarPlaylistBindingImpl extends BooklibraryuiActionBarPlaylistBinding {

    private static final IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = new IncludedLayouts(5);
        // There are five slots. The include sits in the root (index 0) and its binding lands in
        // slot 4, while slots 1 to 3 hold the cancel label, back button and edit label.
        sIncludes.setIncludes(0, 
            new String[] {"booklibraryui_action_bar_title"},
            new int[] {4},
            new int[] { R.layout.booklibraryui_action_bar_title});
        sViewsWithIds = null;
    }

    public BooklibraryuiActionBarPlaylistBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private BooklibraryuiActionBarPlaylistBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // There are three observed objects: local id 0 is FontProvider, 1 is ColorProvider and 2
        // is the included title binding.
        super(bindingComponent, root, 3
            , (android.widget.ImageButton) bindings[2]
            , (android.widget.LinearLayout) bindings[0]
            , (fi.selbenix.booklibraryui.databinding.BooklibraryuiActionBarTitleBinding) bindings[4]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[3]
            );
        this.backButton.setTag(null);
        this.booklibraryActionBarPlaylist.setTag(null);
        setContainedBinding(this.booklibraryActionBarTitle);
        this.booklibraryuiActionBarPlaylistCancelButton.setTag(null);
        this.booklibraryuiActionBarPlaylistEditButton.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // A full invalidation here also invalidates the child, so both redraw everything
                // on the next pass.
                mDirtyFlags = 0x40L;
        }
        booklibraryActionBarTitle.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the child counts as pending for this bar.
        if (booklibraryActionBarTitle.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public void setLifecycleOwner(androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        booklibraryActionBarTitle.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The ids match the registrations: 0 for fonts, 1 for colors and 2 for the included title.
        // False means the event set no bit.
        switch (localFieldId) {
            case 0 :
                return onChangeFontProviderINSTANCE((fi.selbenix.booklibraryui.binding.FontProvider) object, fieldId);
            case 1 :
                return onChangeColorProviderINSTANCE((fi.selbenix.booklibraryui.binding.ColorProvider) object, fieldId);
            case 2 :
                return onChangeBooklibraryActionBarTitle((fi.selbenix.booklibraryui.databinding.BooklibraryuiActionBarTitleBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeFontProviderINSTANCE(fi.selbenix.booklibraryui.binding.FontProvider FontProviderINSTANCE, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L | 0x8L;
            }
            return true;
        }
        else if (fieldId == BR.actionBarLabelButtonFont) {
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
                    // A whole color-provider event sets 0x2|0x10|0x20 = 0x32, which meets masks
                    // 0x50 and 0x60, so the label color and button tint are both reread.
                    mDirtyFlags |= 0x2L | 0x10L | 0x20L;
            }
            return true;
        }
        else if (fieldId == BR.actionBarLabelButtonColor) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == BR.actionBarButtonTintColor) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeBooklibraryActionBarTitle(fi.selbenix.booklibraryui.databinding.BooklibraryuiActionBarTitleBinding BooklibraryActionBarTitle, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    // Only a whole-object change of the title binding is recorded, as 0x4; its
                    // single properties return false.
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and clearing the bits under the lock keeps changes made during the pass for a
            // later one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int bindingsColorProviderInstanceActionBarButtonTintColor = 0;
        android.graphics.Typeface bindingsFontProviderInstanceActionBarLabelButtonFont = null;
        int bindingsColorProviderInstanceActionBarLabelButtonColor = 0;
        // Each value is reread only when its own bit or 0x40 is set. For example, a lone 0x20 tint
        // change passes 0x60 but fails 0x50 and 0x48, so only the back button is retinted.
        if ((dirtyFlags & 0x50L) != 0) {
            updateRegistration(1, fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE);
            // read ColorProvider.INSTANCE.actionBarLabelButtonColor
            bindingsColorProviderInstanceActionBarLabelButtonColor = androidx.databinding.ViewDataBinding.safeUnbox(fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE.getActionBarLabelButtonColor());
        }
        // safeUnbox turns a null Integer into 0, so the setters always get a plain int.
        if ((dirtyFlags & 0x60L) != 0) {
            // read ColorProvider.INSTANCE.actionBarButtonTintColor
            bindingsColorProviderInstanceActionBarButtonTintColor = androidx.databinding.ViewDataBinding.safeUnbox(fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE.getActionBarButtonTintColor());
        }
        if ((dirtyFlags & 0x48L) != 0) {
            updateRegistration(0, fi.selbenix.booklibraryui.binding.FontProvider.INSTANCE);
            // read FontProvider.INSTANCE.actionBarLabelButtonFont
            bindingsFontProviderInstanceActionBarLabelButtonFont = fi.selbenix.booklibraryui.binding.FontProvider.INSTANCE.getActionBarLabelButtonFont();
        }

        if ((dirtyFlags & 0x60L) != 0) {
            fi.selbenix.booklibraryui.binding.BindingStaticProvider.setImageViewTint(this.backButton, bindingsColorProviderInstanceActionBarButtonTintColor);
        }
        if ((dirtyFlags & 0x50L) != 0) {
            // The cancel and edit labels always get the same color here, and the same typeface
            // below.
            this.booklibraryuiActionBarPlaylistCancelButton.setTextColor(bindingsColorProviderInstanceActionBarLabelButtonColor);
            this.booklibraryuiActionBarPlaylistEditButton.setTextColor(bindingsColorProviderInstanceActionBarLabelButtonColor);
        }
        if ((dirtyFlags & 0x48L) != 0) {
            this.booklibraryuiActionBarPlaylistCancelButton.setTypeface(bindingsFontProviderInstanceActionBarLabelButtonFont);
            this.booklibraryuiActionBarPlaylistEditButton.setTypeface(bindingsFontProviderInstanceActionBarLabelButtonFont);
        }
        // The child's pending bindings run after this bar's own views have been updated.
        executeBindingsOn(booklibraryActionBarTitle);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
