package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.selbenix.maggio.library.standalone.R;

/** A view binding for the {@code news_list_progressbar_and_error.xml} layout resource. */
public final class NewsListProgressbarAndErrorBinding implements ViewBinding {
    /** Root layout of the view, {@code RelativeLayout}. */
    @NonNull private final RelativeLayout rootView;

    /** The {@code TextView} with ID {@code m_news_loading_failed}. */
    @NonNull public final TextView mNewsLoadingFailed;

    /** The {@code ProgressBar} with ID {@code m_news_progressbar}. */
    @NonNull public final ProgressBar mNewsProgressbar;

    /** Returns the root view of this binding, which is also the {@code RelativeLayout} in {@code news_list_progressbar_and_error.xml}. */
    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    /** Calls {@link #inflate(LayoutInflater, ViewGroup, boolean)} with {@code parent = null} and {@code attachToParent = false}. */
    @NonNull
    public static NewsListProgressbarAndErrorBinding inflate(@NonNull final LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /** Calls {@link LayoutInflater#inflate(int, ViewGroup, boolean)} with {@code R.layout.news_list_progressbar_and_error} as the layout resource ID. */
    @NonNull
    public static NewsListProgressbarAndErrorBinding inflate(@NonNull final LayoutInflater layoutInflater,
                                                             @Nullable final ViewGroup parent, final boolean attachToParent) {
        // Inflating without attaching returns the layout root itself, which bind needs, rather
        // than the parent. A given parent still supplies the layout parameters.
        final View view = layoutInflater.inflate(R.layout.news_list_progressbar_and_error, parent, false);
        // Passing true for attachToParent requires a non-null parent, because addView is called on
        // it directly.
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    /**
     * Generate a {@code NewsListProgressbarAndErrorBinding} from a view.
     *
     * The view must have the layout of the resource {@code R.layout.news_list_progressbar_and_error}.
     *
     * @throws NullPointerException if a required view is missing from the view hierarchy.
     */
    @NonNull
    public static NewsListProgressbarAndErrorBinding bind(@NonNull final View view) {
        // The lookups run in a fixed order, and the first missing child throws. viewId is
        // reassigned before each lookup so the exception message names the ID that was missing.
        int viewId;
        viewId = R.id.m_news_loading_failed;
        final View mNewsLoadingFailedView = ViewBindings.findChildViewById(view, viewId);
        if (mNewsLoadingFailedView == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(viewId));
        }

        // The cast throws ClassCastException if the view with this ID is not a TextView.
        TextView mNewsLoadingFailed = (TextView)mNewsLoadingFailedView;

        viewId = R.id.m_news_progressbar;
        final View mNewsProgressbarView = ViewBindings.findChildViewById(view, viewId);
        if (mNewsProgressbarView == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(viewId));
        }

        ProgressBar mNewsProgressbar = (ProgressBar)mNewsProgressbarView;

        // The passed view must be a RelativeLayout root. findChildViewById searches only below it,
        // so the root itself never matches a child ID.
        return new NewsListProgressbarAndErrorBinding((RelativeLayout)view, mNewsLoadingFailed, mNewsProgressbar);
    }

    /**
     * Only bind creates instances, so every field refers to a view from the same hierarchy.
     */
    private NewsListProgressbarAndErrorBinding(@NonNull final RelativeLayout rootView,
            @NonNull final TextView mNewsLoadingFailed,
            @NonNull final ProgressBar mNewsProgressbar) {
        this.rootView = rootView;
        this.mNewsLoadingFailed = mNewsLoadingFailed;
        this.mNewsProgressbar = mNewsProgressbar;
    }
}
