/*
 * View binding for the scroll indicator layout: a RelativeLayout root holding the indicator view
 * and a background view. bind requires both children and reuses the root as mTopScrollBar, so that
 * field and rootView refer to the same object. A missing child raises NullPointerException with
 * the id's resource name.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import fi.selbenix.maggio.library.standalone.R;

import androidx.viewbinding.ViewBindings;

public final class MScrollIndicatorViewBinding {
    private final RelativeLayout rootView;
    public final View mScrollIndicator;
    public final View mScrollIndicatorBackground;
    public final RelativeLayout mTopScrollBar;

    public RelativeLayout getRoot() {
        return this.rootView;
    }

    public View getRoot_2() {
        // Returns the same root typed as View.
        return getRoot();
    }

    public static MScrollIndicatorViewBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static MScrollIndicatorViewBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        // The view is inflated unattached. The explicit addView attaches it when z is true, which
        // needs a non-null viewGroup.
        View inflate = layoutInflater.inflate(R.layout.m_scroll_indicator_view, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    private MScrollIndicatorViewBinding(RelativeLayout relativeLayout, View view, View view2, RelativeLayout relativeLayout2) {
        this.rootView = relativeLayout;
        this.mScrollIndicator = view;
        this.mScrollIndicatorBackground = view2;
        this.mTopScrollBar = relativeLayout2;
    }

    public static MScrollIndicatorViewBinding bind(View view) {
        // m_scroll_indicator is checked before its background, which decides the id the exception
        // names when both are missing.
        View findChildViewById = ViewBindings.findChildViewById(view, R.id.m_scroll_indicator);
        if (findChildViewById != null) {
            View findChildViewById2 = ViewBindings.findChildViewById(view, R.id.m_scroll_indicator_background);
            if (findChildViewById2 != null) {
                // The root is cast twice, once for rootView and once for mTopScrollBar. A root
                // that is not a RelativeLayout fails with ClassCastException.
                return new MScrollIndicatorViewBinding((RelativeLayout) view, findChildViewById, findChildViewById2, (RelativeLayout) view);
            }
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(R.id.m_scroll_indicator_background)));
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(R.id.m_scroll_indicator)));
    }
}
