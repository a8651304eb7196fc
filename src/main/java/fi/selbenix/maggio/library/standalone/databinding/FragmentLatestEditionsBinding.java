/*
 * Binds the fragment_latest_editions layout, whose root is a SwipeRefreshLayoutScrollViewWrapper
 * holding a NestedScrollView, a loading ProgressBar and three LatestEditionsView groups. Each
 * group sits in a FrameLayout card, and the two secondary groups also have a title TextView. Both
 * inflate overloads go through bind, which casts the root first and then resolves ten child ids in
 * a fixed order, throwing on the first absent one. The root is exposed both through getRoot and as
 * mIssuesRefreshContainer.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.selbenix.maggio.library.standalone.R;
import fi.selbenix.maggio.library.ui.editions.latesteditions.LatestEditionsView;
import fi.selbenix.maggio.library.ui.view.SwipeRefreshLayoutScrollViewWrapper;

public final class FragmentLatestEditionsBinding implements ViewBinding {
  /**
   * Returned by getRoot; the same object as mIssuesRefreshContainer.
   */
  @NonNull
  private final SwipeRefreshLayoutScrollViewWrapper rootView;

  /**
   * Not looked up by id: bind casts the root to this type, so it is always the root view itself.
   */
  @NonNull
  public final SwipeRefreshLayoutScrollViewWrapper mIssuesRefreshContainer;

  @NonNull
  public final NestedScrollView mLatestIssuesScrollView;

  @NonNull
  public final ProgressBar mLoading;

  /**
   * Card container for the main group; it and mainIssuesView are separate lookups, so each must
   * carry its own id.
   */
  @NonNull
  public final FrameLayout mainIssuesCardView;

  @NonNull
  public final LatestEditionsView mainIssuesView;

  /**
   * Card container for the secondary date group, whose list and title are looked up separately.
   */
  @NonNull
  public final FrameLayout secondaryDateIssuesCardView;

  @NonNull
  public final TextView secondaryDateIssuesTitle;

  @NonNull
  public final LatestEditionsView secondaryDateIssuesView;

  /**
   * Card container for the secondary group, which also has its own title and list view.
   */
  @NonNull
  public final FrameLayout secondaryIssuesCardView;

  @NonNull
  public final TextView secondaryIssuesTitle;

  @NonNull
  public final LatestEditionsView secondaryIssuesView;

  /**
   * Private and called only by bind after all ten lookups succeed, so every field is a found view.
   */
  private FragmentLatestEditionsBinding(
      @NonNull SwipeRefreshLayoutScrollViewWrapper rootView,
      @NonNull SwipeRefreshLayoutScrollViewWrapper mIssuesRefreshContainer,
      @NonNull NestedScrollView mLatestIssuesScrollView, @NonNull ProgressBar mLoading,
      @NonNull FrameLayout mainIssuesCardView, @NonNull LatestEditionsView mainIssuesView,
      @NonNull FrameLayout secondaryDateIssuesCardView,
      @NonNull TextView secondaryDateIssuesTitle,
      @NonNull LatestEditionsView secondaryDateIssuesView,
      @NonNull FrameLayout secondaryIssuesCardView, @NonNull TextView secondaryIssuesTitle,
      @NonNull LatestEditionsView secondaryIssuesView) {
    this.rootView = rootView;
    this.mIssuesRefreshContainer = mIssuesRefreshContainer;
    this.mLatestIssuesScrollView = mLatestIssuesScrollView;
    this.mLoading = mLoading;
    this.mainIssuesCardView = mainIssuesCardView;
    this.mainIssuesView = mainIssuesView;
    this.secondaryDateIssuesCardView = secondaryDateIssuesCardView;
    this.secondaryDateIssuesTitle = secondaryDateIssuesTitle;
    this.secondaryDateIssuesView = secondaryDateIssuesView;
    this.secondaryIssuesCardView = secondaryIssuesCardView;
    this.secondaryIssuesTitle = secondaryIssuesTitle;
    this.secondaryIssuesView = secondaryIssuesView;
  }

  @Override
  @NonNull
  public SwipeRefreshLayoutScrollViewWrapper getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLatestEditionsBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root is created without container LayoutParams and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLatestEditionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the call returns the wrapper root itself; when attaching, addView
    // does it and parent still supplies LayoutParams.
    View root = inflater.inflate(R.layout.fragment_latest_editions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLatestEditionsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Any null lookup breaks out of this block with id set to the id that failed.
    missingId: {
      // The root is cast rather than searched for because findChildViewById looks only below
      // rootView; a root of another type throws ClassCastException here before any id is checked.
      SwipeRefreshLayoutScrollViewWrapper mIssuesRefreshContainer = (SwipeRefreshLayoutScrollViewWrapper) rootView;

      // Lookups run in this order; the first missing view in it is the one reported, even if later
      // ones are also absent.
      id = R.id.m_latest_issues_scroll_view;
      NestedScrollView mLatestIssuesScrollView = ViewBindings.findChildViewById(rootView, id);
      if (mLatestIssuesScrollView == null) {
        break missingId;
      }

      id = R.id.m_loading;
      ProgressBar mLoading = ViewBindings.findChildViewById(rootView, id);
      if (mLoading == null) {
        break missingId;
      }

      id = R.id.main_issues_card_view;
      FrameLayout mainIssuesCardView = ViewBindings.findChildViewById(rootView, id);
      if (mainIssuesCardView == null) {
        break missingId;
      }

      // Typed as LatestEditionsView, so the view under main_issues_view must be that class or the
      // assignment from the generic lookup fails with ClassCastException.
      id = R.id.main_issues_view;
      LatestEditionsView mainIssuesView = ViewBindings.findChildViewById(rootView, id);
      if (mainIssuesView == null) {
        break missingId;
      }

      // The secondary date group is resolved card, then title, then list.
      id = R.id.secondary_date_issues_card_view;
      FrameLayout secondaryDateIssuesCardView = ViewBindings.findChildViewById(rootView, id);
      if (secondaryDateIssuesCardView == null) {
        break missingId;
      }

      id = R.id.secondary_date_issues_title;
      TextView secondaryDateIssuesTitle = ViewBindings.findChildViewById(rootView, id);
      if (secondaryDateIssuesTitle == null) {
        break missingId;
      }

      id = R.id.secondary_date_issues_view;
      LatestEditionsView secondaryDateIssuesView = ViewBindings.findChildViewById(rootView, id);
      if (secondaryDateIssuesView == null) {
        break missingId;
      }

      // The secondary group follows the same card, title, list order as the date group.
      id = R.id.secondary_issues_card_view;
      FrameLayout secondaryIssuesCardView = ViewBindings.findChildViewById(rootView, id);
      if (secondaryIssuesCardView == null) {
        break missingId;
      }

      id = R.id.secondary_issues_title;
      TextView secondaryIssuesTitle = ViewBindings.findChildViewById(rootView, id);
      if (secondaryIssuesTitle == null) {
        break missingId;
      }

      // Last required lookup; reaching the constructor below means all ten children were found.
      id = R.id.secondary_issues_view;
      LatestEditionsView secondaryIssuesView = ViewBindings.findChildViewById(rootView, id);
      if (secondaryIssuesView == null) {
        break missingId;
      }

      // rootView goes in twice, as the root and as the refresh container, so both fields reference
      // one view.
      return new FragmentLatestEditionsBinding((SwipeRefreshLayoutScrollViewWrapper) rootView,
          mIssuesRefreshContainer, mLatestIssuesScrollView, mLoading, mainIssuesCardView,
          mainIssuesView, secondaryDateIssuesCardView, secondaryDateIssuesTitle,
          secondaryDateIssuesView, secondaryIssuesCardView, secondaryIssuesTitle,
          secondaryIssuesView);
    }
    // Worked example: if main_issues_card_view is absent, id stays R.id.main_issues_card_view and
    // the message ends with its package:id/main_issues_card_view name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
