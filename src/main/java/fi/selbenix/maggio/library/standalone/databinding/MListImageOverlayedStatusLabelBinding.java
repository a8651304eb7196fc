/*
 * Binds the m_list_image_overlayed_status_label layout, whose FrameLayout root contains one
 * required status TextView. Bind looks up that label and throws a NullPointerException naming it
 * if it is absent; otherwise it returns a holder in which the root fills two fields.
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

import fi.selbenix.maggio.library.standalone.R;

public final class MListImageOverlayedStatusLabelBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final TextView mNewsStatusLabel;

    /**
     * Not looked up: bind passes the root for this field as well, so it is the same FrameLayout
     * that getRoot() returns.
     */
    @NonNull
    public final FrameLayout mNewsStatusLabelContainer;

    private MListImageOverlayedStatusLabelBinding(@NonNull FrameLayout rootView,
            @NonNull TextView mNewsStatusLabel,
            @NonNull FrameLayout mNewsStatusLabelContainer) {
        this.rootView = rootView;
        this.mNewsStatusLabel = mNewsStatusLabel;
        this.mNewsStatusLabelContainer = mNewsStatusLabelContainer;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MListImageOverlayedStatusLabelBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MListImageOverlayedStatusLabelBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater does not attach the view, so bind receives this layout's root; addView then
        // runs only when asked and needs a non-null parent.
        View root = inflater.inflate(R.layout.m_list_image_overlayed_status_label, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MListImageOverlayedStatusLabelBinding bind(@NonNull View rootView) {
        // Each lookup records its id so the first missing view can be reported.
        int id;
        // Only one lookup can fail, so on the error path id is R.id.m_news_status_label.
        missingId: {
            id = R.id.m_news_status_label;
            TextView mNewsStatusLabel = ViewBindings.findChildViewById(rootView, id);
            if (mNewsStatusLabel == null) {
                break missingId;
            }

            // Cast once and used for both rootView and mNewsStatusLabelContainer; a root that is
            // not a FrameLayout throws ClassCastException here.
            FrameLayout frameLayout = (FrameLayout) rootView;

            return new MListImageOverlayedStatusLabelBinding(frameLayout, mNewsStatusLabel, frameLayout);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
