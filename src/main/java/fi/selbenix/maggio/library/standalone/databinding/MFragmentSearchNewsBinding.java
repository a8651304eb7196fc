/*
 * Turns an m_fragment_search_news view tree into typed references to its LinearLayout root and
 * five named views. Both inflate overloads finish in bind, which looks up each id below the root
 * and either builds the binding or throws naming the absent view. The result list reuses the ids
 * m_n3k_content_scroll_view and m_n3k_content_view that the n3k list layout uses, with the same
 * view types there.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.selbenix.maggio.library.news.TouchInterceptorFrameLayout;
import fi.selbenix.maggio.library.standalone.R;

/**
 * Holds the views of m_fragment_search_news: the toolbar with the search field and close button,
 * and the result list in its scroll view. All are required.
 */
public final class MFragmentSearchNewsBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final NestedScrollView mN3kContentScrollView;

    @NonNull
    public final TouchInterceptorFrameLayout mN3kContentView;

    @NonNull
    public final Button mSearchCloseButton;

    @NonNull
    public final SearchView mSearchNewsSearchView;

    @NonNull
    public final LinearLayout mSearchToolbar;

    private MFragmentSearchNewsBinding(@NonNull LinearLayout rootView,
            @NonNull NestedScrollView mN3kContentScrollView,
            @NonNull TouchInterceptorFrameLayout mN3kContentView,
            @NonNull Button mSearchCloseButton,
            @NonNull SearchView mSearchNewsSearchView,
            @NonNull LinearLayout mSearchToolbar) {
        this.rootView = rootView;
        this.mN3kContentScrollView = mN3kContentScrollView;
        this.mN3kContentView = mN3kContentView;
        this.mSearchCloseButton = mSearchCloseButton;
        this.mSearchNewsSearchView = mSearchNewsSearchView;
        this.mSearchToolbar = mSearchToolbar;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MFragmentSearchNewsBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with no parent and attachToParent false, so the returned root is detached and
        // the caller adds it.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MFragmentSearchNewsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The layout is always inflated unattached so root is its own root rather than parent,
        // which keeps bind's cast valid. Passing attachToParent true requires a non-null parent.
        View root = inflater.inflate(R.layout.m_fragment_search_news, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MFragmentSearchNewsBinding bind(@NonNull View rootView) {
        // Each lookup records its id so the first missing view can be reported.
        int id;
        // Any null lookup breaks here and skips the return, so the code after the block runs with
        // id set to the view that failed.
        missingId: {
            // The checks run in field order, not layout order. The scroll view is checked first,
            // so its absence is what gets reported when both it and the toolbar are gone.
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

            id = R.id.m_search_close_button;
            Button mSearchCloseButton = ViewBindings.findChildViewById(rootView, id);
            if (mSearchCloseButton == null) {
                break missingId;
            }

            id = R.id.m_search_news_search_view;
            // SearchView here is the AppCompat widget, so the layout must use that class under
            // this id. A plain framework SearchView fails at runtime rather than returning null.
            SearchView mSearchNewsSearchView = ViewBindings.findChildViewById(rootView, id);
            if (mSearchNewsSearchView == null) {
                break missingId;
            }

            id = R.id.m_search_toolbar;
            LinearLayout mSearchToolbar = ViewBindings.findChildViewById(rootView, id);
            if (mSearchToolbar == null) {
                break missingId;
            }

            // Every lookup succeeded by this point. The cast throws ClassCastException when the
            // layout's root is not a LinearLayout.
            return new MFragmentSearchNewsBinding((LinearLayout) rootView, mN3kContentScrollView, mN3kContentView, mSearchCloseButton, mSearchNewsSearchView, mSearchToolbar);
        }
        // The numeric id is turned into its resource name so the NullPointerException message says
        // which view the layout lacks.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
