/*
 * Binds the m_fragment_news_list layout: inflate creates the tree, and bind finds a RecyclerView
 * grid and then a SwipeRefreshLayout beneath a FrameLayout root. Both children are required; the
 * first one not found is named in a NullPointerException, and only a complete set produces the
 * holder.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import fi.selbenix.maggio.library.standalone.R;

public final class MFragmentNewsListBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final RecyclerView mNewsGrid;

    @NonNull
    public final SwipeRefreshLayout mNewsListRefreshContainer;

    private MFragmentNewsListBinding(@NonNull FrameLayout rootView,
            @NonNull RecyclerView mNewsGrid,
            @NonNull SwipeRefreshLayout mNewsListRefreshContainer) {
        this.rootView = rootView;
        this.mNewsGrid = mNewsGrid;
        this.mNewsListRefreshContainer = mNewsListRefreshContainer;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MFragmentNewsListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MFragmentNewsListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.m_fragment_news_list, parent, false);
        // When attaching, the view is added after inflating with attach set to false, so bind
        // always receives the layout's root rather than the parent; parent must be non-null here.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MFragmentNewsListBinding bind(@NonNull View rootView) {
        // Each lookup records its id so the first missing view can be reported.
        int id;
        // Leaving this block by break means a lookup failed and id names it. For example, with the
        // grid present but no refresh container, id is R.id.m_news_list_refresh_container.
        missingId: {
            id = R.id.m_news_grid;
            RecyclerView mNewsGrid = ViewBindings.findChildViewById(rootView, id);
            if (mNewsGrid == null) {
                break missingId;
            }

            id = R.id.m_news_list_refresh_container;
            SwipeRefreshLayout mNewsListRefreshContainer = ViewBindings.findChildViewById(rootView, id);
            if (mNewsListRefreshContainer == null) {
                break missingId;
            }

            // The root must be a FrameLayout, or this cast throws ClassCastException after both
            // children were found.
            return new MFragmentNewsListBinding((FrameLayout) rootView, mNewsGrid,
                    mNewsListRefreshContainer);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
