/*
 * Switches a toolbar between an inactive container, holding the button that enters item deletion
 * mode, and an active container with delete, select-all/none and done buttons, and reports each
 * step to a Listener. The constructor finds all four buttons, sets their labels and wires their
 * clicks. Entering the mode calls update(false) before showing the active container, and both
 * delete and done end in close(). Callers run update() when the selection changes so the delete
 * button and the select label follow it.
 */
package fi.selbenix.maggio.library.ui;

import android.content.res.Resources;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;

import fi.selbenix.maggio.library.standalone.R;

/**
 * Toolbar that switches between the normal mode and the item deletion mode.
 */
public class DeleteItemsToolbar {
    private final Button mActivateDeleteItemsButton;
    private final Button mDeleteButton;
    private final Button mSelectButton;
    private final Resources mResources;
    private final View mActiveContainer;
    private final View mInactiveContainer;
    private final View mDeleteItemsToolbar;
    private final Listener mListener;

    public DeleteItemsToolbar(@NonNull View deleteItemsToolbar,
                              @NonNull View inactiveContainer,
                              @NonNull View activeContainer,
                              @NonNull String activateDeleteButtonText,
                              @NonNull Listener listener)
    {
        mDeleteItemsToolbar = deleteItemsToolbar;
        mInactiveContainer = inactiveContainer;
        mActiveContainer = activeContainer;
        mListener = listener;
        mResources = deleteItemsToolbar.getResources();

        // Each lookup is checked, so a layout missing one of the four buttons fails here with
        // NullPointerException rather than at the first click.
        mActivateDeleteItemsButton = inactiveContainer.findViewById(R.id.m_toolbar_delete_items_button);
        if(mActivateDeleteItemsButton == null) {
            throw new NullPointerException("deleteItemsButton cannot be null");
        }

        mDeleteButton = activeContainer.findViewById(R.id.m_toolbar_delete_items_delete_button);
        if(mDeleteButton == null) {
            throw new NullPointerException("mDeleteButton cannot be null");
        }

        mSelectButton = activeContainer.findViewById(R.id.m_toolbar_delete_items_select_all_button);
        if(mSelectButton == null) {
            throw new NullPointerException("mSelectButton cannot be null");
        }

        Button doneButton = activeContainer.findViewById(R.id.m_toolbar_delete_items_done_button);
        if(doneButton == null) {
            throw new NullPointerException("doneButton cannot be null");
        }

        mActivateDeleteItemsButton.setText(activateDeleteButtonText);
        mDeleteButton.setText(mResources.getString(R.string.ui_delete));
        mSelectButton.setText(mResources.getString(R.string.ui_select_all));
        doneButton.setText(mResources.getString(R.string.ui_done));

        mActivateDeleteItemsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // Starts the mode with no selection: delete is disabled and the select button reads
            // select all before the active container appears.
            update(false);
            mInactiveContainer.setVisibility(View.GONE);
            mActiveContainer.setVisibility(View.VISIBLE);
            mListener.onItemDeletionModeActivated();
            }
        });

        mDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // The listener handles the deletion first; close() then restores the inactive
            // container and, because the active one was visible, also calls onDone.
            mListener.onDeleteButton();
            close();
            }
        });

        mSelectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            mListener.onSelectButton();
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            close();
            }
        });
    }

    public interface Listener {
        void onDeleteButton();
        void onSelectButton();
        void onDone();
        boolean viewContainsItems();
        void onItemDeletionModeActivated();
    }

    public void close() {
        // Read before the visibilities change, so onDone fires only when leaving the active
        // container; calling close() while already inactive just reapplies the visibilities.
        final boolean selectionMode = mActiveContainer.getVisibility() != View.GONE;
        mInactiveContainer.setVisibility(View.VISIBLE);
        mActiveContainer.setVisibility(View.GONE);
        if (selectionMode) {
            mListener.onDone();
        }
    }

    public int getHeight() {
        return mDeleteItemsToolbar.getHeight();
    }

    public void setSelectAllEnabled(boolean isEnabled) {
        // GONE rather than INVISIBLE, so the hidden button takes no space.
        mSelectButton.setVisibility(isEnabled ? View.VISIBLE : View.GONE);
    }

    public void update(boolean isSelected) {
        mDeleteButton.setEnabled(isSelected);
        // The entering button is re-enabled from viewContainsItems() on each update, so it follows
        // the current list contents.
        mActivateDeleteItemsButton.setEnabled(mListener.viewContainsItems());
        // With a selection the button offers select none, otherwise select all.
        mSelectButton.setText(isSelected ? mResources.getString(R.string.ui_select_none) : mResources.getString(R.string.ui_select_all));
    }
}
