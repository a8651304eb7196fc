/*
 * Binds a section header layout with a LinearLayout root, an indicator ImageView and a title
 * TextView. The inflate overloads share the three-argument path, which inflates without attaching,
 * optionally adds the root to the parent and hands it to bind. bind finds both children by id and,
 * if either is absent, throws naming the first one missing.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.selbenix.maggio.library.standalone.R;

public final class MEditionsSectionHeaderBinding implements ViewBinding {
    private final LinearLayout rootView;

    public final ImageView mSectionIndicator;

    public final TextView mSectionTitle;

    private MEditionsSectionHeaderBinding(LinearLayout rootView, ImageView mSectionIndicator,
            TextView mSectionTitle) {
        this.rootView = rootView;
        this.mSectionIndicator = mSectionIndicator;
        this.mSectionTitle = mSectionTitle;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static MEditionsSectionHeaderBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static MEditionsSectionHeaderBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Passing false keeps the header root as the return value, so bind gets the layout itself
        // rather than the parent.
        View root = inflater.inflate(R.layout.m_editions_section_header, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static MEditionsSectionHeaderBinding bind(View rootView) {
        // id holds the last looked-up view id so a missing view can be reported by name.
        int id;
        // The indicator is checked first, so when both views are absent the message names
        // m_section_indicator.
        missingId: {
            id = R.id.m_section_indicator;
            ImageView mSectionIndicator = ViewBindings.findChildViewById(rootView, id);
            if (mSectionIndicator == null) {
                break missingId;
            }

            id = R.id.m_section_title;
            TextView mSectionTitle = ViewBindings.findChildViewById(rootView, id);
            if (mSectionTitle == null) {
                break missingId;
            }

            // The root must be a LinearLayout, or this cast throws ClassCastException.
            return new MEditionsSectionHeaderBinding((LinearLayout) rootView, mSectionIndicator,
                    mSectionTitle);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: "
                .concat(missingId));
    }
}
