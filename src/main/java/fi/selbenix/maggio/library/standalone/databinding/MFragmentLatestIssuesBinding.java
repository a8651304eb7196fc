/*
 * Binds the views of the m_fragment_latest_issues layout to typed fields, so callers avoid
 * repeated id lookups and casts. Either inflate overload creates the layout and hands its root to
 * bind. Bind looks up each required child in a fixed order and builds the holder only when all
 * nine are found. A missing child stops the search at once and raises a NullPointerException
 * naming that child's resource, so a layout edit that drops or renames an id fails on the first
 * bind. The root must be a SwipeRefreshLayoutScrollViewWrapper, and it fills two fields.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import androidx.core.widget.NestedScrollView;

import fi.selbenix.maggio.library.standalone.R;
import fi.selbenix.maggio.library.ui.view.HeadlinesView;
import fi.selbenix.maggio.library.ui.view.LatestIssuesView;
import fi.selbenix.maggio.library.ui.view.SwipeRefreshLayoutScrollViewWrapper;

/**
 * Holds only final references, so nothing is rebound after construction; each inflated view tree
 * needs its own holder.
 */
public final class MFragmentLatestIssuesBinding {
    @NonNull
    private final SwipeRefreshLayoutScrollViewWrapper rootView;

    @NonNull
    public final HeadlinesView headlinesView;

    /**
     * Same object as rootView: bind passes the cast root for both, so getRoot() and this field
     * refer to one view.
     */
    @NonNull
    public final SwipeRefreshLayoutScrollViewWrapper mIssuesRefreshContainer;

    @NonNull
    public final NestedScrollView mLatestIssuesScrollView;

    @NonNull
    public final FrameLayout mainIssuesCardView;

    @NonNull
    public final LatestIssuesView mainIssuesView;

    @NonNull
    public final FrameLayout newsCardView;

    @NonNull
    public final TextView newsTitle;

    @NonNull
    public final FrameLayout secondaryIssuesCardView;

    @NonNull
    public final TextView secondaryIssuesTitle;

    @NonNull
    public final LatestIssuesView secondaryIssuesView;

    /**
     * Private so that instances come only from bind, which passes a found view for every argument.
     */
    private MFragmentLatestIssuesBinding(@NonNull SwipeRefreshLayoutScrollViewWrapper rootView,
            @NonNull HeadlinesView headlinesView,
            @NonNull SwipeRefreshLayoutScrollViewWrapper mIssuesRefreshContainer,
            @NonNull NestedScrollView mLatestIssuesScrollView,
            @NonNull FrameLayout mainIssuesCardView, @NonNull LatestIssuesView mainIssuesView,
            @NonNull FrameLayout newsCardView, @NonNull TextView newsTitle,
            @NonNull FrameLayout secondaryIssuesCardView, @NonNull TextView secondaryIssuesTitle,
            @NonNull LatestIssuesView secondaryIssuesView) {
        this.rootView = rootView;
        this.headlinesView = headlinesView;
        this.mIssuesRefreshContainer = mIssuesRefreshContainer;
        this.mLatestIssuesScrollView = mLatestIssuesScrollView;
        this.mainIssuesCardView = mainIssuesCardView;
        this.mainIssuesView = mainIssuesView;
        this.newsCardView = newsCardView;
        this.newsTitle = newsTitle;
        this.secondaryIssuesCardView = secondaryIssuesCardView;
        this.secondaryIssuesTitle = secondaryIssuesTitle;
        this.secondaryIssuesView = secondaryIssuesView;
    }

    @NonNull
    public SwipeRefreshLayoutScrollViewWrapper getRoot() {
        return rootView;
    }

    /**
     * Inflates without a parent, so the root gets no layout params from a container and is not
     * attached anywhere.
     */
    @NonNull
    public static MFragmentLatestIssuesBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MFragmentLatestIssuesBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false keeps the inflater from attaching. A non-null parent is still used to
        // build matching layout params, and attaching is done below, so bind receives the layout's
        // own root either way.
        View root = inflater.inflate(R.layout.m_fragment_latest_issues, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Returns a holder only when every required child is present beneath rootView; otherwise it
     * throws instead of returning partial results.
     */
    @NonNull
    public static MFragmentLatestIssuesBinding bind(@NonNull View rootView) {
        // Each lookup records its id so the first missing view can be reported.
        int id;
        // A failed lookup breaks out of this block with id still holding the id that failed, while
        // success returns from inside it, so the code after the block runs only on failure.
        // Example: if headlines_view is found but m_latest_issues_scroll_view is not, id is
        // R.id.m_latest_issues_scroll_view, and the message names that resource.
        missingId: {
            id = R.id.headlines_view;
            HeadlinesView headlinesView = ViewBindings.findChildViewById(rootView, id);
            if (headlinesView == null) {
                break missingId;
            }

            // The root itself serves as the refresh container. The lookups search the root's
            // descendants, not the root, so it is cast here, and a root of another type throws
            // ClassCastException before the remaining children are checked.
            SwipeRefreshLayoutScrollViewWrapper swipeRefreshLayoutScrollViewWrapper = (SwipeRefreshLayoutScrollViewWrapper) rootView;

            id = R.id.m_latest_issues_scroll_view;
            NestedScrollView mLatestIssuesScrollView = ViewBindings.findChildViewById(rootView, id);
            if (mLatestIssuesScrollView == null) {
                break missingId;
            }

            id = R.id.main_issues_card_view;
            FrameLayout mainIssuesCardView = ViewBindings.findChildViewById(rootView, id);
            if (mainIssuesCardView == null) {
                break missingId;
            }

            id = R.id.main_issues_view;
            LatestIssuesView mainIssuesView = ViewBindings.findChildViewById(rootView, id);
            if (mainIssuesView == null) {
                break missingId;
            }

            id = R.id.news_card_view;
            FrameLayout newsCardView = ViewBindings.findChildViewById(rootView, id);
            if (newsCardView == null) {
                break missingId;
            }

            id = R.id.news_title;
            TextView newsTitle = ViewBindings.findChildViewById(rootView, id);
            if (newsTitle == null) {
                break missingId;
            }

            id = R.id.secondary_issues_card_view;
            FrameLayout secondaryIssuesCardView = ViewBindings.findChildViewById(rootView, id);
            if (secondaryIssuesCardView == null) {
                break missingId;
            }

            id = R.id.secondary_issues_title;
            TextView secondaryIssuesTitle = ViewBindings.findChildViewById(rootView, id);
            if (secondaryIssuesTitle == null) {
                break missingId;
            }

            id = R.id.secondary_issues_view;
            LatestIssuesView secondaryIssuesView = ViewBindings.findChildViewById(rootView, id);
            if (secondaryIssuesView == null) {
                break missingId;
            }

            return new MFragmentLatestIssuesBinding((SwipeRefreshLayoutScrollViewWrapper) rootView,
                    headlinesView, swipeRefreshLayoutScrollViewWrapper, mLatestIssuesScrollView,
                    mainIssuesCardView, mainIssuesView, newsCardView, newsTitle,
                    secondaryIssuesCardView, secondaryIssuesTitle, secondaryIssuesView);
        }
        // Turns the failed id into its full resource name for the message; this runs only when the
        // labelled block was left by break.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
