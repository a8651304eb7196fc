/*
 * Wraps the m_fragment_springboard_tabs layout, whose LinearLayout root holds a single required
 * RecyclerView grid. Inflate builds the tree and defers to bind, which returns the holder when the
 * grid is found and otherwise throws a NullPointerException naming the grid's id.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import androidx.recyclerview.widget.RecyclerView;

import fi.selbenix.maggio.library.standalone.R;

public final class MFragmentSpringboardTabsBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final RecyclerView mSpringboardGrid;

    private MFragmentSpringboardTabsBinding(@NonNull LinearLayout rootView,
            @NonNull RecyclerView mSpringboardGrid) {
        this.rootView = rootView;
        this.mSpringboardGrid = mSpringboardGrid;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MFragmentSpringboardTabsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MFragmentSpringboardTabsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated unattached so that bind gets this layout's root; the optional addView below
        // then needs a non-null parent.
        View root = inflater.inflate(R.layout.m_fragment_springboard_tabs, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MFragmentSpringboardTabsBinding bind(@NonNull View rootView) {
        // Each lookup records its id so the first missing view can be reported.
        int id;
        // With only one lookup, the only way out by break is a missing grid, so id is
        // R.id.m_springboard_grid whenever the error path runs.
        missingId: {
            id = R.id.m_springboard_grid;
            RecyclerView mSpringboardGrid = ViewBindings.findChildViewById(rootView, id);
            if (mSpringboardGrid == null) {
                break missingId;
            }

            // The cast requires the layout root to be a LinearLayout, and getRoot() returns it
            // with that type.
            return new MFragmentSpringboardTabsBinding((LinearLayout) rootView, mSpringboardGrid);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
