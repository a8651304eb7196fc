/*
 * Gives typed access to the eleven required children of the m_list_item_news_big_image_top layout
 * under a CoordinatorLayout root: text views for date, summary and title, a kicker inside its own
 * frame, the image, two no-access indicator images, a text container and two further frames.
 * Inflate builds the tree and calls bind, which resolves the children in a fixed order and returns
 * the holder only if every one is found. The first child not found ends the search, and bind
 * throws a NullPointerException with that child's resource name. The references are final and tied
 * to the one tree passed to bind.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import fi.selbenix.maggio.library.standalone.R;
import fi.selbenix.maggio.library.ui.BalancedTextView;
import fi.selbenix.maggio.library.ui.view.PerfectCenterTextView;

public final class MListItemNewsBigImageTopBinding {
    @NonNull
    private final CoordinatorLayout rootView;

    @NonNull
    public final TextView mNewsDate;

    @NonNull
    public final ImageView mNewsImage;

    /**
     * Must be a PerfectCenterTextView; the typed lookup casts on assignment, so a plain TextView
     * under this id throws ClassCastException in bind.
     */
    @NonNull
    public final PerfectCenterTextView mNewsKicker;

    @NonNull
    public final FrameLayout mNewsKickerContainer;

    /**
     * Required along with mNewsNoAccessIndicatorWide. Bind checks this one first, so if both are
     * absent, the error names m_news_no_access_indicator.
     */
    @NonNull
    public final ImageView mNewsNoAccessIndicator;

    @NonNull
    public final ImageView mNewsNoAccessIndicatorWide;

    @NonNull
    public final TextView mNewsSummary;

    @NonNull
    public final LinearLayout mNewsTextContainer;

    @NonNull
    public final BalancedTextView mNewsTitle;

    @NonNull
    public final FrameLayout mNewsTopSpacing;

    @NonNull
    public final FrameLayout mNewsVisualBackground;

    /**
     * Private; the only instances come from bind after all eleven lookups succeed.
     */
    private MListItemNewsBigImageTopBinding(@NonNull CoordinatorLayout rootView,
            @NonNull TextView mNewsDate, @NonNull ImageView mNewsImage,
            @NonNull PerfectCenterTextView mNewsKicker,
            @NonNull FrameLayout mNewsKickerContainer,
            @NonNull ImageView mNewsNoAccessIndicator,
            @NonNull ImageView mNewsNoAccessIndicatorWide, @NonNull TextView mNewsSummary,
            @NonNull LinearLayout mNewsTextContainer, @NonNull BalancedTextView mNewsTitle,
            @NonNull FrameLayout mNewsTopSpacing, @NonNull FrameLayout mNewsVisualBackground) {
        this.rootView = rootView;
        this.mNewsDate = mNewsDate;
        this.mNewsImage = mNewsImage;
        this.mNewsKicker = mNewsKicker;
        this.mNewsKickerContainer = mNewsKickerContainer;
        this.mNewsNoAccessIndicator = mNewsNoAccessIndicator;
        this.mNewsNoAccessIndicatorWide = mNewsNoAccessIndicatorWide;
        this.mNewsSummary = mNewsSummary;
        this.mNewsTextContainer = mNewsTextContainer;
        this.mNewsTitle = mNewsTitle;
        this.mNewsTopSpacing = mNewsTopSpacing;
        this.mNewsVisualBackground = mNewsVisualBackground;
    }

    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MListItemNewsBigImageTopBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MListItemNewsBigImageTopBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated without attaching, so the returned view is the layout's own root; attaching
        // afterwards requires a non-null parent.
        View root = inflater.inflate(R.layout.m_list_item_news_big_image_top, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MListItemNewsBigImageTopBinding bind(@NonNull View rootView) {
        // Each lookup records its id so the first missing view can be reported.
        int id;
        // This is the break target: any failed lookup jumps past the return with id left at the
        // failing resource. Example: if the first eight lookups succeed and m_news_title is
        // absent, id is R.id.m_news_title, and m_news_top_spacing and m_news_visual_background are
        // never checked.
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

            id = R.id.m_news_kicker;
            // The generic lookup takes its type from this declaration, so the id must resolve to a
            // PerfectCenterTextView, not just any TextView.
            PerfectCenterTextView mNewsKicker = ViewBindings.findChildViewById(rootView, id);
            if (mNewsKicker == null) {
                break missingId;
            }

            id = R.id.m_news_kicker_container;
            FrameLayout mNewsKickerContainer = ViewBindings.findChildViewById(rootView, id);
            if (mNewsKickerContainer == null) {
                break missingId;
            }

            id = R.id.m_news_no_access_indicator;
            ImageView mNewsNoAccessIndicator = ViewBindings.findChildViewById(rootView, id);
            if (mNewsNoAccessIndicator == null) {
                break missingId;
            }

            id = R.id.m_news_no_access_indicator_wide;
            ImageView mNewsNoAccessIndicatorWide = ViewBindings.findChildViewById(rootView, id);
            if (mNewsNoAccessIndicatorWide == null) {
                break missingId;
            }

            id = R.id.m_news_summary;
            TextView mNewsSummary = ViewBindings.findChildViewById(rootView, id);
            if (mNewsSummary == null) {
                break missingId;
            }

            id = R.id.m_news_text_container;
            LinearLayout mNewsTextContainer = ViewBindings.findChildViewById(rootView, id);
            if (mNewsTextContainer == null) {
                break missingId;
            }

            // Like mNewsKicker, this assignment casts to a custom class, so the view under
            // m_news_title must be a BalancedTextView.
            id = R.id.m_news_title;
            BalancedTextView mNewsTitle = ViewBindings.findChildViewById(rootView, id);
            if (mNewsTitle == null) {
                break missingId;
            }

            id = R.id.m_news_top_spacing;
            FrameLayout mNewsTopSpacing = ViewBindings.findChildViewById(rootView, id);
            if (mNewsTopSpacing == null) {
                break missingId;
            }

            // This is the last required child; control reaches the return only after this lookup
            // also succeeds.
            id = R.id.m_news_visual_background;
            FrameLayout mNewsVisualBackground = ViewBindings.findChildViewById(rootView, id);
            if (mNewsVisualBackground == null) {
                break missingId;
            }

            // The root must be a CoordinatorLayout; a root of any other type throws
            // ClassCastException here, after all children were found.
            return new MListItemNewsBigImageTopBinding((CoordinatorLayout) rootView, mNewsDate,
                    mNewsImage, mNewsKicker, mNewsKickerContainer, mNewsNoAccessIndicator,
                    mNewsNoAccessIndicatorWide, mNewsSummary, mNewsTextContainer, mNewsTitle,
                    mNewsTopSpacing, mNewsVisualBackground);
        }
        // Builds the message from the resource name of the failed id; this line is reached only by
        // a break out of the block above.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
