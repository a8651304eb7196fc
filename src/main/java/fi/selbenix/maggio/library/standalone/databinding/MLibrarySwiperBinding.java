/*
 * Binds the views of the m_library_swiper layout. inflate builds the view tree from that layout
 * and hands its root to bind, which looks up five required children by id and stores them with the
 * root in final fields. The root must be a CoordinatorLayout and every lookup must succeed.
 * Otherwise bind throws before any instance exists, so a constructed binding always holds non-null
 * views.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

public final class MLibrarySwiperBinding implements ViewBinding {
  /**
   * Exposed only through getRoot(), and typed as CoordinatorLayout because bind casts the inflated
   * root to that class.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final LinearLayout libraryTopBar;

  @NonNull
  public final ImageView mAppLogo;

  @NonNull
  public final SlidingTabLayout mSlidingTabs;

  @NonNull
  public final CustomViewPager mViewpager;

  private MLibrarySwiperBinding(@NonNull CoordinatorLayout rootView, @NonNull AppBarLayout appbar,
      @NonNull LinearLayout libraryTopBar, @NonNull ImageView mAppLogo,
      @NonNull SlidingTabLayout mSlidingTabs, @NonNull CustomViewPager mViewpager) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.libraryTopBar = libraryTopBar;
    this.mAppLogo = mAppLogo;
    this.mSlidingTabs = mSlidingTabs;
    this.mViewpager = mViewpager;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MLibrarySwiperBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout params from a container, and it is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MLibrarySwiperBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attach set to false lets the inflater build layout params from the
    // parent but leaves insertion to the next step. attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.m_library_swiper, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MLibrarySwiperBinding bind(@NonNull View rootView) {
    // Each missing required view breaks out with its id.
    int id;
    // id is set before each lookup, so a break leaves it holding the first missing id in this
    // order: appbar, library_top_bar, m_app_logo, m_sliding_tabs, m_viewpager.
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

      id = R.id.m_app_logo;
      ImageView mAppLogo = ViewBindings.findChildViewById(rootView, id);
      if (mAppLogo == null) {
        break missingId;
      }

      id = R.id.m_sliding_tabs;
      SlidingTabLayout mSlidingTabs = ViewBindings.findChildViewById(rootView, id);
      if (mSlidingTabs == null) {
        break missingId;
      }

      id = R.id.m_viewpager;
      CustomViewPager mViewpager = ViewBindings.findChildViewById(rootView, id);
      if (mViewpager == null) {
        break missingId;
      }

      return new MLibrarySwiperBinding((CoordinatorLayout) rootView, appbar, libraryTopBar,
          mAppLogo, mSlidingTabs, mViewpager);
    }
    // For example, if appbar is found but library_top_bar is not, id still holds
    // R.id.library_top_bar, and the message ends with its full resource name in the
    // package:id/library_top_bar form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
