/*
 * Turns an m_fragment_n3k_list view tree into typed references to its root and four named views.
 * Both inflate overloads inflate the layout and pass it to bind, which looks each view up by id
 * and either builds the binding or throws. bind can also wrap a tree inflated elsewhere. Nothing
 * is cached, so each call yields a new binding.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.selbenix.maggio.library.news.TouchInterceptorFrameLayout;
import fi.selbenix.maggio.library.standalone.R;

/**
 * Holds the views of m_fragment_n3k_list: the section front in its scroll view and refresh
 * container, and the container that an asset view takes over. All are required.
 */
public final class MFragmentN3kListBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final FrameLayout mAlternateViewContainer;

    @NonNull
    public final NestedScrollView mN3kContentScrollView;

    @NonNull
    public final TouchInterceptorFrameLayout mN3kContentView;

    @NonNull
    public final SwipeRefreshLayout mNewsListRefreshContainer;

    private MFragmentN3kListBinding(@NonNull FrameLayout rootView,
            @NonNull FrameLayout mAlternateViewContainer,
            @NonNull NestedScrollView mN3kContentScrollView,
            @NonNull TouchInterceptorFrameLayout mN3kContentView,
            @NonNull SwipeRefreshLayout mNewsListRefreshContainer) {
        this.rootView = rootView;
        this.mAlternateViewContainer = mAlternateViewContainer;
        this.mN3kContentScrollView = mN3kContentScrollView;
        this.mN3kContentView = mN3kContentView;
        this.mNewsListRefreshContainer = mNewsListRefreshContainer;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Same as the three-argument form with no parent and no attaching. The root is left detached,
     * and no parent-based layout params are applied to it.
     */
    @NonNull
    public static MFragmentN3kListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MFragmentN3kListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false and adding the view afterwards keeps root the layout's own root, not
        // parent, which bind needs for its cast. attachToParent true with a null parent throws at
        // addView.
        View root = inflater.inflate(R.layout.m_fragment_n3k_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MFragmentN3kListBinding bind(@NonNull View rootView) {
        // Each lookup records its id so the first missing view can be reported.
        int id;
        // A break out of this labeled block skips the return and falls through to the throw below,
        // with id still holding the lookup that failed.
        missingId: {
            id = R.id.m_alternate_view_container;
            // findChildViewById searches the descendants of rootView, not rootView itself, and
            // gives null when nothing under it carries the id.
            FrameLayout mAlternateViewContainer = ViewBindings.findChildViewById(rootView, id);
            if (mAlternateViewContainer == null) {
                break missingId;
            }

            id = R.id.m_n3k_content_scroll_view;
            NestedScrollView mN3kContentScrollView = ViewBindings.findChildViewById(rootView, id);
            if (mN3kContentScrollView == null) {
                break missingId;
            }

            id = R.id.m_n3k_content_view;
            TouchInterceptorFrameLayout mN3kContentView = ViewBindings.findChildViewById(rootView, id);
            if (mN3kContentView == null) {
                break missingId;
            }

            id = R.id.m_news_list_refresh_container;
            SwipeRefreshLayout mNewsListRefreshContainer = ViewBindings.findChildViewById(rootView, id);
            if (mNewsListRefreshContainer == null) {
                break missingId;
            }

            // Reached only when all four lookups found a view. The cast throws ClassCastException
            // if the layout's root is not a FrameLayout.
            return new MFragmentN3kListBinding((FrameLayout) rootView, mAlternateViewContainer, mN3kContentScrollView, mN3kContentView, mNewsListRefreshContainer);
        }
        // Example: with m_n3k_content_view absent, id still holds R.id.m_n3k_content_view, so the
        // message names that view even if the refresh container is missing too.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
