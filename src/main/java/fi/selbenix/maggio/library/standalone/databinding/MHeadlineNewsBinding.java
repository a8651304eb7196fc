/*
 * Holds typed references to the m_headline_news layout: a date TextView, an image and a
 * BalancedTextView title under a PercentRelativeLayout root. Inflate creates the tree and calls
 * bind, which checks date, image and title in that order and throws a NullPointerException naming
 * the first one that is absent. Callers fill these views directly through the public final fields.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import androidx.percentlayout.widget.PercentRelativeLayout;

import fi.selbenix.maggio.library.standalone.R;
import fi.selbenix.maggio.library.ui.BalancedTextView;

public final class MHeadlineNewsBinding {
    @NonNull
    private final PercentRelativeLayout rootView;

    @NonNull
    public final TextView mNewsDate;

    @NonNull
    public final ImageView mNewsImage;

    /**
     * Typed as BalancedTextView, so the child with id m_news_title must be that class; a view of
     * another class there makes bind throw ClassCastException at the assignment.
     */
    @NonNull
    public final BalancedTextView mNewsTitle;

    private MHeadlineNewsBinding(@NonNull PercentRelativeLayout rootView,
            @NonNull TextView mNewsDate, @NonNull ImageView mNewsImage,
            @NonNull BalancedTextView mNewsTitle) {
        this.rootView = rootView;
        this.mNewsDate = mNewsDate;
        this.mNewsImage = mNewsImage;
        this.mNewsTitle = mNewsTitle;
    }

    @NonNull
    public PercentRelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MHeadlineNewsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MHeadlineNewsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attaching is done by hand after inflation, so parent may be null only when
        // attachToParent is false.
        View root = inflater.inflate(R.layout.m_headline_news, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MHeadlineNewsBinding bind(@NonNull View rootView) {
        // Each lookup records its id so the first missing view can be reported.
        int id;
        // Example: if the date and image are found but the title is absent, id ends as
        // R.id.m_news_title, and that name appears in the exception.
        missingId: {
            id = R.id.m_news_date;
            TextView mNewsDate = ViewBindings.findChildViewById(rootView, id);
            if (mNewsDate == null) {
                break missingId;
            }

            id = R.id.m_news_image;
            ImageView mNewsImage = ViewBindings.findChildViewById(rootView, id);
            if (mNewsImage == null) {
                break missingId;
            }

            id = R.id.m_news_title;
            BalancedTextView mNewsTitle = ViewBindings.findChildViewById(rootView, id);
            if (mNewsTitle == null) {
                break missingId;
            }

            // Reached only after all three lookups succeed; the root must be a
            // PercentRelativeLayout for the cast to pass.
            return new MHeadlineNewsBinding((PercentRelativeLayout) rootView, mNewsDate, mNewsImage,
                    mNewsTitle);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
