/*
 * Binds a tab-bar content layout whose root LinearLayout also serves as the mTabbarContent view,
 * alongside a miniplayer container and a ComposeView for the top bar. inflate creates the layout
 * without attaching it, optionally adds it to the parent and passes the root to bind. bind
 * resolves the two children and throws naming the first id it did not find.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.compose.ui.platform.ComposeView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.selbenix.maggio.library.standalone.R;

public final class MButtonsTabbarContentBinding implements ViewBinding {
    private final LinearLayout rootView;

    /**
     * Refers to the same view as the root, because bind passes the root in for both.
     */
    public final LinearLayout mTabbarContent;

    public final LinearLayout mTopBarMiniplayerContainer;

    public final ComposeView topBarComposeView;

    private MButtonsTabbarContentBinding(LinearLayout rootView, LinearLayout mTabbarContent,
            LinearLayout mTopBarMiniplayerContainer, ComposeView topBarComposeView) {
        this.rootView = rootView;
        this.mTabbarContent = mTabbarContent;
        this.mTopBarMiniplayerContainer = mTopBarMiniplayerContainer;
        this.topBarComposeView = topBarComposeView;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static MButtonsTabbarContentBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static MButtonsTabbarContentBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Passing false keeps the inflated root as the return value, so bind receives the layout
        // itself rather than the parent.
        View root = inflater.inflate(R.layout.m_buttons_tabbar_content, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static MButtonsTabbarContentBinding bind(View rootView) {
        // id holds the last looked-up view id so a missing view can be reported by name.
        int id;
        missingId: {
            // The root is taken by cast rather than by id lookup because findChildViewById only
            // searches beneath the given view. The cast throws ClassCastException if the root is
            // not a LinearLayout.
            LinearLayout rootView2 = (LinearLayout) rootView;
            id = R.id.m_top_bar_miniplayer_container;
            LinearLayout mTopBarMiniplayerContainer = ViewBindings.findChildViewById(rootView, id);
            if (mTopBarMiniplayerContainer == null) {
                break missingId;
            }

            id = R.id.top_bar_compose_view;
            ComposeView topBarComposeView = ViewBindings.findChildViewById(rootView, id);
            if (topBarComposeView == null) {
                break missingId;
            }

            return new MButtonsTabbarContentBinding((LinearLayout) rootView, rootView2,
                    mTopBarMiniplayerContainer, topBarComposeView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: "
                .concat(missingId));
    }
}
