/*
 * Binds a delete-mode toolbar whose LinearLayout root is also exposed as mDeleteItemsToolbar, with
 * two nested LinearLayouts for the editing and non-editing states and four Buttons. Both inflate
 * overloads reach the three-argument one, which inflates without attaching, adds the root to the
 * parent on request and passes it to bind. bind resolves the six children in a fixed order. It
 * builds the binding when all are present and otherwise throws with the resource name of the first
 * one missing.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.selbenix.maggio.library.standalone.R;

public final class MDeleteItemsToolbarBinding implements ViewBinding {
    private final LinearLayout rootView;

    /**
     * Same object as the root; it is not found by id.
     */
    public final LinearLayout mDeleteItemsToolbar;

    public final Button mToolbarDeleteItemsButton;

    public final Button mToolbarDeleteItemsDeleteButton;

    public final Button mToolbarDeleteItemsDoneButton;

    /**
     * Lookups search the whole subtree under the root, so these containers and the buttons are
     * found whether or not the buttons are nested inside them.
     */
    public final LinearLayout mToolbarDeleteItemsEditActive;

    public final LinearLayout mToolbarDeleteItemsEditInactive;

    public final Button mToolbarDeleteItemsSelectAllButton;

    private MDeleteItemsToolbarBinding(LinearLayout rootView, LinearLayout mDeleteItemsToolbar,
                                       Button mToolbarDeleteItemsButton,
                                       Button mToolbarDeleteItemsDeleteButton,
                                       Button mToolbarDeleteItemsDoneButton,
                                       LinearLayout mToolbarDeleteItemsEditActive,
                                       LinearLayout mToolbarDeleteItemsEditInactive,
                                       Button mToolbarDeleteItemsSelectAllButton) {
        this.rootView = rootView;
        this.mDeleteItemsToolbar = mDeleteItemsToolbar;
        this.mToolbarDeleteItemsButton = mToolbarDeleteItemsButton;
        this.mToolbarDeleteItemsDeleteButton = mToolbarDeleteItemsDeleteButton;
        this.mToolbarDeleteItemsDoneButton = mToolbarDeleteItemsDoneButton;
        this.mToolbarDeleteItemsEditActive = mToolbarDeleteItemsEditActive;
        this.mToolbarDeleteItemsEditInactive = mToolbarDeleteItemsEditInactive;
        this.mToolbarDeleteItemsSelectAllButton = mToolbarDeleteItemsSelectAllButton;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent and without attaching; the caller adds the returned root wherever it
     * is needed through getRoot.
     */
    public static MDeleteItemsToolbarBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static MDeleteItemsToolbarBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                                     boolean attachToParent) {
        // Passing false makes the inflater return the toolbar's root rather than the parent, and
        // the parent still shapes the root's layout params.
        View root = inflater.inflate(R.layout.m_delete_items_toolbar, parent, false);
        // parent must be non-null when this is true. The root is added before bind runs, so a
        // failed bind leaves the root attached.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static MDeleteItemsToolbarBinding bind(View rootView) {
        // id holds the last looked-up view id so a missing view can be reported by name.
        int id;
        missingId: {
            // The root is cast rather than looked up because findChildViewById only searches
            // beneath rootView. The cast throws ClassCastException if the root is not a
            // LinearLayout.
            LinearLayout rootView2 = (LinearLayout) rootView;
            // Lookups run in this order: button, delete, done, edit-active, edit-inactive,
            // select-all. If both done and select-all are missing, the message names
            // m_toolbar_delete_items_done_button.
            id = R.id.m_toolbar_delete_items_button;
            Button mToolbarDeleteItemsButton = ViewBindings.findChildViewById(rootView, id);
            if (mToolbarDeleteItemsButton == null) {
                break missingId;
            }

            id = R.id.m_toolbar_delete_items_delete_button;
            Button mToolbarDeleteItemsDeleteButton = ViewBindings.findChildViewById(rootView, id);
            if (mToolbarDeleteItemsDeleteButton == null) {
                break missingId;
            }

            id = R.id.m_toolbar_delete_items_done_button;
            Button mToolbarDeleteItemsDoneButton = ViewBindings.findChildViewById(rootView, id);
            if (mToolbarDeleteItemsDoneButton == null) {
                break missingId;
            }

            id = R.id.m_toolbar_delete_items_edit_active;
            LinearLayout mToolbarDeleteItemsEditActive = ViewBindings.findChildViewById(rootView, id);
            if (mToolbarDeleteItemsEditActive == null) {
                break missingId;
            }

            id = R.id.m_toolbar_delete_items_edit_inactive;
            LinearLayout mToolbarDeleteItemsEditInactive = ViewBindings.findChildViewById(rootView, id);
            if (mToolbarDeleteItemsEditInactive == null) {
                break missingId;
            }

            id = R.id.m_toolbar_delete_items_select_all_button;
            Button mToolbarDeleteItemsSelectAllButton = ViewBindings.findChildViewById(rootView, id);
            if (mToolbarDeleteItemsSelectAllButton == null) {
                break missingId;
            }

            return new MDeleteItemsToolbarBinding((LinearLayout) rootView, rootView2,
                    mToolbarDeleteItemsButton, mToolbarDeleteItemsDeleteButton,
                    mToolbarDeleteItemsDoneButton, mToolbarDeleteItemsEditActive,
                    mToolbarDeleteItemsEditInactive, mToolbarDeleteItemsSelectAllButton);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: "
                .concat(missingId));
    }
}
