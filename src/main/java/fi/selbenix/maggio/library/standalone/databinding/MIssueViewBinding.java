/*
 * Binds the m_issue_view layout: a LinearLayout holding an issue image, a name, a loading frame, a
 * ContentLoadingProgressBar with its progress text, and a selected-issue overlay. The inflate
 * overloads build the tree and pass its root to bind, which resolves all six children in a fixed
 * order and returns the holder only if each one is found. The first absent child ends the search
 * and is reported by resource name in a NullPointerException. The fields are final, so a holder
 * stays tied to the one view tree it was built from.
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
import androidx.core.widget.ContentLoadingProgressBar;

import fi.selbenix.maggio.library.standalone.R;

public final class MIssueViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView mImage;

    /**
     * Bound as a FrameLayout separate from mProgress; bind requires both and checks this one
     * first.
     */
    @NonNull
    public final FrameLayout mIssueLoadingProgress;

    @NonNull
    public final TextView mName;

    /**
     * The declared type means the view under m_progress must be a ContentLoadingProgressBar or a
     * subclass of it, or the assignment in bind throws ClassCastException.
     */
    @NonNull
    public final ContentLoadingProgressBar mProgress;

    @NonNull
    public final TextView mProgressText;

    /**
     * Found among the root's descendants, so it is a different view from rootView even though both
     * are LinearLayouts.
     */
    @NonNull
    public final LinearLayout mSelectedIssueOverlay;

    private MIssueViewBinding(@NonNull LinearLayout rootView, @NonNull ImageView mImage,
            @NonNull FrameLayout mIssueLoadingProgress, @NonNull TextView mName,
            @NonNull ContentLoadingProgressBar mProgress, @NonNull TextView mProgressText,
            @NonNull LinearLayout mSelectedIssueOverlay) {
        this.rootView = rootView;
        this.mImage = mImage;
        this.mIssueLoadingProgress = mIssueLoadingProgress;
        this.mName = mName;
        this.mProgress = mProgress;
        this.mProgressText = mProgressText;
        this.mSelectedIssueOverlay = mSelectedIssueOverlay;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MIssueViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MIssueViewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated without attaching, so the view passed to bind is this layout's root; attaching
        // afterwards needs a non-null parent.
        View root = inflater.inflate(R.layout.m_issue_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MIssueViewBinding bind(@NonNull View rootView) {
        // Each lookup records its id so the first missing view can be reported.
        int id;
        // Example: with m_image, m_issue_loading_progress and m_name present but m_progress
        // absent, the break leaves id at R.id.m_progress, and m_progress_text and
        // m_selected_issue_overlay are never looked up.
        missingId: {
            id = R.id.m_image;
            ImageView mImage = ViewBindings.findChildViewById(rootView, id);
            if (mImage == null) {
                break missingId;
            }

            id = R.id.m_issue_loading_progress;
            FrameLayout mIssueLoadingProgress = ViewBindings.findChildViewById(rootView, id);
            if (mIssueLoadingProgress == null) {
                break missingId;
            }

            id = R.id.m_name;
            TextView mName = ViewBindings.findChildViewById(rootView, id);
            if (mName == null) {
                break missingId;
            }

            id = R.id.m_progress;
            ContentLoadingProgressBar mProgress = ViewBindings.findChildViewById(rootView, id);
            if (mProgress == null) {
                break missingId;
            }

            id = R.id.m_progress_text;
            TextView mProgressText = ViewBindings.findChildViewById(rootView, id);
            if (mProgressText == null) {
                break missingId;
            }

            id = R.id.m_selected_issue_overlay;
            LinearLayout mSelectedIssueOverlay = ViewBindings.findChildViewById(rootView, id);
            if (mSelectedIssueOverlay == null) {
                break missingId;
            }

            // Reached only after all six lookups succeed; the root cast requires a LinearLayout.
            return new MIssueViewBinding((LinearLayout) rootView, mImage, mIssueLoadingProgress,
                    mName, mProgress, mProgressText, mSelectedIssueOverlay);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
