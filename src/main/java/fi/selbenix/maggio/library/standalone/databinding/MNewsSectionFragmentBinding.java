/*
 * View binding for the news section fragment layout: a FrameLayout that hosts a fragment and an
 * included tab bar, both under a LinearLayout root. inflate creates the tree, and bind finds both
 * children, passing the tab bar view to MButtonsTabbarContentBinding.bind. A missing child raises
 * NullPointerException with that id's resource name.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import fi.selbenix.maggio.library.standalone.R;

import androidx.viewbinding.ViewBindings;

public final class MNewsSectionFragmentBinding {
    private final LinearLayout rootView;
    public final FrameLayout mN3kFragmentContainer;
    /**
     * Nested binding for the included tab bar layout, created from the view found under
     * m_tabbar_content.
     */
    public final MButtonsTabbarContentBinding mTabbarContent;

    public LinearLayout getRoot() {
        return this.rootView;
    }

    public View getRoot_2() {
        return getRoot();
    }

    public static MNewsSectionFragmentBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static MNewsSectionFragmentBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        // Attaching is left to the addView below, so z true needs a non-null viewGroup.
        View inflate = layoutInflater.inflate(R.layout.m_news_section_fragment, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    private MNewsSectionFragmentBinding(LinearLayout linearLayout, FrameLayout frameLayout, MButtonsTabbarContentBinding mButtonsTabbarContentBinding) {
        this.rootView = linearLayout;
        this.mN3kFragmentContainer = frameLayout;
        this.mTabbarContent = mButtonsTabbarContentBinding;
    }

    public static MNewsSectionFragmentBinding bind(View view) {
        FrameLayout frameLayout = (FrameLayout) ViewBindings.findChildViewById(view, R.id.m_n3k_fragment_container);
        if (frameLayout != null) {
            // Looked up as a plain View and handed to the nested binding class. The frame
            // container is checked first, so it is the one reported if both are missing.
            View findChildViewById = ViewBindings.findChildViewById(view, R.id.m_tabbar_content);
            if (findChildViewById != null) {
                return new MNewsSectionFragmentBinding((LinearLayout) view, frameLayout, MButtonsTabbarContentBinding.bind(findChildViewById));
            }
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(R.id.m_tabbar_content)));
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(R.id.m_n3k_fragment_container)));
    }
}
