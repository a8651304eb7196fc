/*
 * Builds the default action bar: a back button whose image tint comes from ColorProvider.INSTANCE,
 * plus two included layouts, the shared title and a search button, each with its own binding. Only
 * the tint is computed here. invalidateAll, hasPendingBindings, setLifecycleOwner and
 * executeBindings forward to both children, so the bar and its parts rebind together. Color
 * changes set bits in mDirtyFlags through onFieldChange.
 */
package fi.selbenix.booklibraryui.databinding;

import android.view.View;

import fi.selbenix.booklibraryui.BR;
import fi.selbenix.booklibraryui.R;

/**
 * Dirty bits are as follows: 0x1 marks a whole ColorProvider change, 0x2 a whole change of the
 * included title, 0x4 the button tint, and 0x8 a full invalidation.
 */
public class BooklibraryuiActionBarTitleDefaultBindingImpl extends BooklibraryuiActionBarTitleDefaultBinding {

    private static final IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = new IncludedLayouts(4);
        // There are four slots. Both includes sit in the root (index 0): the title binding lands
        // in slot 2 and the search button in slot 3, while the back button takes slot 1.
        sIncludes.setIncludes(0, 
            new String[] {"booklibraryui_action_bar_title", "booklibraryui_search_button"},
            new int[] {2, 3},
            new int[] { R.layout.booklibraryui_action_bar_title,
                R.layout.booklibraryui_search_button});
        sViewsWithIds = null;
    }
    private final android.widget.LinearLayout mboundView0;
    private final fi.selbenix.booklibraryui.databinding.BooklibraryuiSearchButtonBinding mboundView01;

    public BooklibraryuiActionBarTitleDefaultBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private BooklibraryuiActionBarTitleDefaultBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // There are two observed objects: local id 0 is ColorProvider and id 1 is the title
        // binding.
        super(bindingComponent, root, 2
            , (android.widget.ImageButton) bindings[1]
            , (fi.selbenix.booklibraryui.databinding.BooklibraryuiActionBarTitleBinding) bindings[2]
            );
        this.backButton.setTag(null);
        setContainedBinding(this.booklibraryuiActionBarTitle);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        // The search button binding is kept only as a contained child and has no case in
        // onFieldChange.
        this.mboundView01 = (fi.selbenix.booklibraryui.databinding.BooklibraryuiSearchButtonBinding) bindings[3];
        setContainedBinding(this.mboundView01);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x8 meets the 0xc mask, so a full invalidation rereads the tint; the children
                // are invalidated separately.
                mDirtyFlags = 0x8L;
        }
        booklibraryuiActionBarTitle.invalidateAll();
        mboundView01.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // The bar has pending work if it or either child does.
        if (booklibraryuiActionBarTitle.hasPendingBindings()) {
            return true;
        }
        if (mboundView01.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        // Nothing is stored and true is returned for any id.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public void setLifecycleOwner(androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        booklibraryuiActionBarTitle.setLifecycleOwner(lifecycleOwner);
        mboundView01.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeColorProviderINSTANCE((fi.selbenix.booklibraryui.binding.ColorProvider) object, fieldId);
            case 1 :
                return onChangeBooklibraryuiActionBarTitle((fi.selbenix.booklibraryui.databinding.BooklibraryuiActionBarTitleBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeColorProviderINSTANCE(fi.selbenix.booklibraryui.binding.ColorProvider ColorProviderINSTANCE, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    // A whole color event sets 0x1|0x4 = 0x5, and 0x5 & 0xc = 0x4, so the back
                    // button tint is reread.
                    mDirtyFlags |= 0x1L | 0x4L;
            }
            return true;
        }
        else if (fieldId == BR.actionBarButtonTintColor) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeBooklibraryuiActionBarTitle(fi.selbenix.booklibraryui.databinding.BooklibraryuiActionBarTitleBinding BooklibraryuiActionBarTitle, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    // A title change sets 0x2, which the tint mask 0xc does not include, so the
                    // tint is not reread.
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int bindingsColorProviderInstanceActionBarButtonTintColor = 0;
        // safeUnbox turns a null color into 0 before the tint is applied.
        if ((dirtyFlags & 0xcL) != 0) {
            updateRegistration(0, fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE);
            // read ColorProvider.INSTANCE.actionBarButtonTintColor
            bindingsColorProviderInstanceActionBarButtonTintColor = androidx.databinding.ViewDataBinding.safeUnbox(fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE.getActionBarButtonTintColor());
        }

        if ((dirtyFlags & 0xcL) != 0) {
            fi.selbenix.booklibraryui.binding.BindingStaticProvider.setImageViewTint(this.backButton, bindingsColorProviderInstanceActionBarButtonTintColor);
        }
        // The children run after the back button tint is set: the title first, then the search
        // button.
        executeBindingsOn(booklibraryuiActionBarTitle);
        executeBindingsOn(mboundView01);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
