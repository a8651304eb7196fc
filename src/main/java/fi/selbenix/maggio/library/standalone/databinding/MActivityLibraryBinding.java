/*
 * Binds a layout that is inflated straight into a caller-supplied parent, so the parent itself
 * becomes the binding's root. inflate adds the layout's views to the parent and then runs bind on
 * the parent. bind resolves eight required children in a fixed order and throws on the first one
 * that is absent: overlays, content containers, the bottom navigation bar, a SwipeRefreshLayout
 * and a ProtectionLayout. There is no parentless inflate here, and the root is held as a plain
 * View without a cast.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.view.insets.ProtectionLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import fi.selbenix.maggio.library.standalone.R;

public final class MActivityLibraryBinding implements ViewBinding {
    /**
     * Holds whatever view was passed to bind; after inflate this is the parent, not a view from
     * the layout.
     */
    private final View rootView;

    public final LinearLayout launchOverlay;

    public final ProtectionLayout libraryProtectionLayout;

    public final BottomNavigationView mBottomNavigationBar;

    public final FrameLayout mLibraryBusyOverlay;

    public final FrameLayout mLibraryContentView;

    public final FrameLayout mLibraryFragmentContainer;

    public final SwipeRefreshLayout mRemoteDataLoadingIndicator;

    public final FrameLayout mTabTransitionOverlay;

    private MActivityLibraryBinding(View rootView, LinearLayout launchOverlay,
                                    ProtectionLayout libraryProtectionLayout,
                                    BottomNavigationView mBottomNavigationBar,
                                    FrameLayout mLibraryBusyOverlay, FrameLayout mLibraryContentView,
                                    FrameLayout mLibraryFragmentContainer,
                                    SwipeRefreshLayout mRemoteDataLoadingIndicator,
                                    FrameLayout mTabTransitionOverlay) {
        this.rootView = rootView;
        this.launchOverlay = launchOverlay;
        this.libraryProtectionLayout = libraryProtectionLayout;
        this.mBottomNavigationBar = mBottomNavigationBar;
        this.mLibraryBusyOverlay = mLibraryBusyOverlay;
        this.mLibraryContentView = mLibraryContentView;
        this.mLibraryFragmentContainer = mLibraryFragmentContainer;
        this.mRemoteDataLoadingIndicator = mRemoteDataLoadingIndicator;
        this.mTabTransitionOverlay = mTabTransitionOverlay;
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    /**
     * parent is mandatory because the layout's content is attached directly to it. A null parent
     * fails at once with a NullPointerException naming "parent" rather than somewhere inside the
     * inflater.
     */
    public static MActivityLibraryBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        if (parent == null) throw new NullPointerException("parent");
        // This two-argument inflate attaches to parent, so the layout's views become parent's
        // children and the returned parent is not needed.
        inflater.inflate(R.layout.m_activity_library, parent);
        // Binding against parent works because the required ids now sit below it.
        return bind(parent);
    }

    public static MActivityLibraryBinding bind(View rootView) {
        // id holds the last looked-up view id so a missing view can be reported by name.
        int id;
        // Lookups run in the order below, so if several views are missing the exception names the
        // earliest; for example, launch_overlay is named before m_tab_transition_overlay.
        missingId: {
            id = R.id.launch_overlay;
            LinearLayout launchOverlay = ViewBindings.findChildViewById(rootView, id);
            if (launchOverlay == null) {
                break missingId;
            }

            id = R.id.library_protection_layout;
            ProtectionLayout libraryProtectionLayout = ViewBindings.findChildViewById(rootView, id);
            if (libraryProtectionLayout == null) {
                break missingId;
            }

            id = R.id.m_bottom_navigation_bar;
            BottomNavigationView mBottomNavigationBar = ViewBindings.findChildViewById(rootView, id);
            if (mBottomNavigationBar == null) {
                break missingId;
            }

            id = R.id.m_library_busy_overlay;
            FrameLayout mLibraryBusyOverlay = ViewBindings.findChildViewById(rootView, id);
            if (mLibraryBusyOverlay == null) {
                break missingId;
            }

            id = R.id.m_library_content_view;
            FrameLayout mLibraryContentView = ViewBindings.findChildViewById(rootView, id);
            if (mLibraryContentView == null) {
                break missingId;
            }

            id = R.id.m_library_fragment_container;
            FrameLayout mLibraryFragmentContainer = ViewBindings.findChildViewById(rootView, id);
            if (mLibraryFragmentContainer == null) {
                break missingId;
            }

            id = R.id.m_remote_data_loading_indicator;
            SwipeRefreshLayout mRemoteDataLoadingIndicator = ViewBindings.findChildViewById(rootView, id);
            if (mRemoteDataLoadingIndicator == null) {
                break missingId;
            }

            id = R.id.m_tab_transition_overlay;
            FrameLayout mTabTransitionOverlay = ViewBindings.findChildViewById(rootView, id);
            if (mTabTransitionOverlay == null) {
                break missingId;
            }

            // No cast is applied, so any View type works as the root here.
            return new MActivityLibraryBinding(rootView, launchOverlay, libraryProtectionLayout, mBottomNavigationBar, mLibraryBusyOverlay, mLibraryContentView, mLibraryFragmentContainer, mRemoteDataLoadingIndicator, mTabTransitionOverlay);
        }
        // getResourceName turns the numeric id into its package:type/name form for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
