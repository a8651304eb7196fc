/*
 * Binds the m_library_swiper_buttons layout in the same way as the plain swiper binding, except
 * that the m_tabbar_content child is wrapped in its own MButtonsTabbarContentBinding instead of
 * being stored as a raw view. inflate builds the tree and defers to bind. bind checks five ids in
 * order, casts the root to CoordinatorLayout, and throws NullPointerException naming the first id
 * it cannot find.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;

import fi.selbenix.maggio.library.standalone.R;
import fi.selbenix.maggio.library.ui.CustomViewPager;
import fi.selbenix.maggio.library.ui.tabs.SlidingTabLayout;

public final class MLibrarySwiperButtonsBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final LinearLayout libraryTopBar;

  @NonNull
  public final SlidingTabLayout mSlidingTabs;

  /**
   * Nested binding for the view with id m_tabbar_content. Its views are reached through this
   * object rather than through fields of this class.
   */
  @NonNull
  public final MButtonsTabbarContentBinding mTabbarContent;

  @NonNull
  public final CustomViewPager mViewpager;

  private MLibrarySwiperButtonsBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appbar, @NonNull LinearLayout libraryTopBar,
      @NonNull SlidingTabLayout mSlidingTabs, @NonNull MButtonsTabbarContentBinding mTabbarContent,
      @NonNull CustomViewPager mViewpager) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.libraryTopBar = libraryTopBar;
    this.mSlidingTabs = mSlidingTabs;
    this.mTabbarContent = mTabbarContent;
    this.mViewpager = mViewpager;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MLibrarySwiperButtonsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MLibrarySwiperButtonsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is deferred. Here the parent only supplies layout params, and addView below
    // inserts the root when attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.m_library_swiper_buttons, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MLibrarySwiperButtonsBinding bind(@NonNull View rootView) {
    // Each missing required view breaks out with its id.
    int id;
    // The lookup order decides which id is reported when several are missing: appbar,
    // library_top_bar, m_sliding_tabs, m_tabbar_content, then m_viewpager.
    missingId: {
      id = R.id.appbar;
      AppBarLayout appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }

      id = R.id.library_top_bar;
      LinearLayout libraryTopBar = ViewBindings.findChildViewById(rootView, id);
      if (libraryTopBar == null) {
        break missingId;
      }

      id = R.id.m_sliding_tabs;
      SlidingTabLayout mSlidingTabs = ViewBindings.findChildViewById(rootView, id);
      if (mSlidingTabs == null) {
        break missingId;
      }

      id = R.id.m_tabbar_content;
      // Looked up as a plain View because it is handed whole to the nested binding rather than
      // stored directly.
      View mTabbarContent = ViewBindings.findChildViewById(rootView, id);
      if (mTabbarContent == null) {
        break missingId;
      }
      // The nested bind runs before m_viewpager is checked, so any failure it raises surfaces
      // first.
      MButtonsTabbarContentBinding binding_mTabbarContent = MButtonsTabbarContentBinding.bind(mTabbarContent);

      id = R.id.m_viewpager;
      CustomViewPager mViewpager = ViewBindings.findChildViewById(rootView, id);
      if (mViewpager == null) {
        break missingId;
      }

      return new MLibrarySwiperButtonsBinding((CoordinatorLayout) rootView, appbar, libraryTopBar,
          mSlidingTabs, binding_mTabbarContent, mViewpager);
    }
    // Turns the int id into a readable resource name, so the exception says which view the layout
    // lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
