/*
 * Binds the m_library_swiper_compact layout, whose root is a MenuTabNavigator rather than a plain
 * container. inflate builds the tree and calls bind. bind looks up seven required views by id and
 * takes the root itself for the mTabsMenuDrawer field. It either returns a binding with every
 * field set or throws NullPointerException naming the first absent id. getRoot() and
 * mTabsMenuDrawer return the same MenuTabNavigator instance.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;

import fi.selbenix.maggio.library.standalone.R;
import fi.selbenix.maggio.library.ui.CustomViewPager;
import fi.selbenix.maggio.library.ui.tabs.MenuTabNavigator;

public final class MLibrarySwiperCompactBinding implements ViewBinding {
  /**
   * Same object as mTabsMenuDrawer, since bind passes the cast root for both.
   */
  @NonNull
  private final MenuTabNavigator rootView;

  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final Toolbar libraryTopBar;

  @NonNull
  public final ImageView mTabTitleImageView;

  @NonNull
  public final TextView mTabTitleView;

  /**
   * Not looked up by id. bind assigns the root view here, so callers can use either this field or
   * getRoot().
   */
  @NonNull
  public final MenuTabNavigator mTabsMenuDrawer;

  @NonNull
  public final ImageButton mTabsTocButton;

  @NonNull
  public final RecyclerView mTabsTocListView;

  @NonNull
  public final CustomViewPager mViewpager;

  private MLibrarySwiperCompactBinding(@NonNull MenuTabNavigator rootView,
      @NonNull AppBarLayout appbar, @NonNull Toolbar libraryTopBar,
      @NonNull ImageView mTabTitleImageView, @NonNull TextView mTabTitleView,
      @NonNull MenuTabNavigator mTabsMenuDrawer, @NonNull ImageButton mTabsTocButton,
      @NonNull RecyclerView mTabsTocListView, @NonNull CustomViewPager mViewpager) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.libraryTopBar = libraryTopBar;
    this.mTabTitleImageView = mTabTitleImageView;
    this.mTabTitleView = mTabTitleView;
    this.mTabsMenuDrawer = mTabsMenuDrawer;
    this.mTabsTocButton = mTabsTocButton;
    this.mTabsTocListView = mTabsTocListView;
    this.mViewpager = mViewpager;
  }

  @Override
  @NonNull
  public MenuTabNavigator getRoot() {
    return rootView;
  }

  @NonNull
  public static MLibrarySwiperCompactBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MLibrarySwiperCompactBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only provides layout params. Insertion happens below and only if
    // attachToParent is true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.m_library_swiper_compact, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MLibrarySwiperCompactBinding bind(@NonNull View rootView) {
    // Each missing required view breaks out with its id.
    int id;
    // Each id is stored before its lookup so that a break reports it. The order is appbar,
    // library_top_bar, m_tab_title_image_view, m_tab_title_view, m_tabs_toc_button,
    // m_tabs_toc_list_view, m_viewpager.
    missingId: {
      id = R.id.appbar;
      AppBarLayout appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }

      id = R.id.library_top_bar;
      // Typed as the AppCompat Toolbar here, while the other swiper bindings bind the same id as a
      // LinearLayout. A layout that declares a different class fails at this assignment with
      // ClassCastException.
      Toolbar libraryTopBar = ViewBindings.findChildViewById(rootView, id);
      if (libraryTopBar == null) {
        break missingId;
      }

      id = R.id.m_tab_title_image_view;
      ImageView mTabTitleImageView = ViewBindings.findChildViewById(rootView, id);
      if (mTabTitleImageView == null) {
        break missingId;
      }

      id = R.id.m_tab_title_view;
      TextView mTabTitleView = ViewBindings.findChildViewById(rootView, id);
      if (mTabTitleView == null) {
        break missingId;
      }

      // This cast does not update id, so a root that is not a MenuTabNavigator fails with
      // ClassCastException, not with the missing-view message.
      MenuTabNavigator mTabsMenuDrawer = (MenuTabNavigator) rootView;

      id = R.id.m_tabs_toc_button;
      ImageButton mTabsTocButton = ViewBindings.findChildViewById(rootView, id);
      if (mTabsTocButton == null) {
        break missingId;
      }

      id = R.id.m_tabs_toc_list_view;
      RecyclerView mTabsTocListView = ViewBindings.findChildViewById(rootView, id);
      if (mTabsTocListView == null) {
        break missingId;
      }

      id = R.id.m_viewpager;
      CustomViewPager mViewpager = ViewBindings.findChildViewById(rootView, id);
      if (mViewpager == null) {
        break missingId;
      }

      return new MLibrarySwiperCompactBinding((MenuTabNavigator) rootView, appbar, libraryTopBar,
          mTabTitleImageView, mTabTitleView, mTabsMenuDrawer, mTabsTocButton, mTabsTocListView,
          mViewpager);
    }
    // For example, with every view up to m_tab_title_view present but no m_tabs_toc_button, id is
    // R.id.m_tabs_toc_button and that name appears in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
