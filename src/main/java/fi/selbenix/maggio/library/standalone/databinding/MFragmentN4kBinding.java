/*
 * Turns an m_fragment_n4k view tree into typed references to its CoordinatorLayout root and three
 * containers. Both inflate overloads end in bind, which checks each id in turn and either builds
 * the binding or throws naming the absent view. A tree inflated elsewhere can be passed to bind
 * directly.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.selbenix.maggio.library.standalone.R;

/**
 * Holds the views of m_fragment_n4k: the feed list container inside its refresh container, and
 * the container that an asset view takes over. All are required.
 */
public final class MFragmentN4kBinding implements ViewBinding {
    @NonNull
    private final CoordinatorLayout rootView;

    @NonNull
    public final FrameLayout mN4kAlternateViewContainer;

    @NonNull
    public final FrameLayout mN4kListContainer;

    @NonNull
    public final SwipeRefreshLayout mN4kRefreshContainer;

    private MFragmentN4kBinding(@NonNull CoordinatorLayout rootView,
            @NonNull FrameLayout mN4kAlternateViewContainer,
            @NonNull FrameLayout mN4kListContainer,
            @NonNull SwipeRefreshLayout mN4kRefreshContainer) {
        this.rootView = rootView;
        this.mN4kAlternateViewContainer = mN4kAlternateViewContainer;
        this.mN4kListContainer = mN4kListContainer;
        this.mN4kRefreshContainer = mN4kRefreshContainer;
    }

    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    /**
     * Same as the three-argument form with a null parent and no attaching, so the caller places
     * the returned root itself.
     */
    @NonNull
    public static MFragmentN4kBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MFragmentN4kBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // root stays the layout's own root because the inflater never attaches. Adding it by hand
        // afterwards needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.m_fragment_n4k, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MFragmentN4kBinding bind(@NonNull View rootView) {
        // Each lookup records its id so the first missing view can be reported.
        int id;
        // Each failed check breaks out of this block to the throw below, leaving id set to the
        // view that was not found.
        missingId: {
            id = R.id.m_n4k_alternate_view_container;
            FrameLayout mN4kAlternateViewContainer = ViewBindings.findChildViewById(rootView, id);
            if (mN4kAlternateViewContainer == null) {
                break missingId;
            }

            id = R.id.m_n4k_list_container;
            FrameLayout mN4kListContainer = ViewBindings.findChildViewById(rootView, id);
            if (mN4kListContainer == null) {
                break missingId;
            }

            id = R.id.m_n4k_refresh_container;
            SwipeRefreshLayout mN4kRefreshContainer = ViewBindings.findChildViewById(rootView, id);
            if (mN4kRefreshContainer == null) {
                break missingId;
            }

            // The cast expects the layout's root to be a CoordinatorLayout and throws
            // ClassCastException otherwise, even after every lookup succeeded.
            return new MFragmentN4kBinding((CoordinatorLayout) rootView, mN4kAlternateViewContainer, mN4kListContainer, mN4kRefreshContainer);
        }
        // getResourceName turns the numeric id into its resource name for the message. Example: a
        // missing list container yields the name of m_n4k_list_container, since the alternate
        // container check already passed.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
