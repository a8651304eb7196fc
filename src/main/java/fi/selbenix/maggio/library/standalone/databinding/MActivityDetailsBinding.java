/*
 * Binds the details screen layout's views to typed, non-null fields so callers can reach them
 * without their own lookups. inflate adds the layout's views straight into a caller-supplied
 * parent and then binds that parent; bind can also be called on a view that already holds those
 * views. bind looks up thirteen views in a fixed order and builds the object only when all of them
 * are found. The first absent view ends the search with an exception that names its resource.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.selbenix.maggio.library.standalone.R;

import java.util.Objects;

public final class MActivityDetailsBinding implements ViewBinding {
  /**
   * Holds whatever view bind received, which after inflate is the caller's parent rather than a
   * view from the layout, so it is typed only as View.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final ScrollView containerView;

  @NonNull
  public final ImageView mImage;

  @NonNull
  public final LinearLayout mIssueView;

  @NonNull
  public final TextView mName;

  @NonNull
  public final FrameLayout mViewDetailBusyView;

  @NonNull
  public final TextView mViewDetailDescriptionText;

  @NonNull
  public final TextView mViewDetailPurchasesDescriptionText;

  @NonNull
  public final FrameLayout purchasesCardView;

  @NonNull
  public final LinearLayout purchasesLayout;

  @NonNull
  public final TextView purchasesTitle;

  @NonNull
  public final Button signInButton;

  @NonNull
  public final FrameLayout signInCardView;

  @NonNull
  public final TextView signInTitle;

  /**
   * Private, so instances come only from bind, after every lookup has returned a non-null view.
   */
  private MActivityDetailsBinding(@NonNull View rootView, @NonNull ScrollView containerView,
      @NonNull ImageView mImage, @NonNull LinearLayout mIssueView, @NonNull TextView mName,
      @NonNull FrameLayout mViewDetailBusyView, @NonNull TextView mViewDetailDescriptionText,
      @NonNull TextView mViewDetailPurchasesDescriptionText,
      @NonNull FrameLayout purchasesCardView, @NonNull LinearLayout purchasesLayout,
      @NonNull TextView purchasesTitle, @NonNull Button signInButton,
      @NonNull FrameLayout signInCardView, @NonNull TextView signInTitle) {
    this.rootView = rootView;
    this.containerView = containerView;
    this.mImage = mImage;
    this.mIssueView = mIssueView;
    this.mName = mName;
    this.mViewDetailBusyView = mViewDetailBusyView;
    this.mViewDetailDescriptionText = mViewDetailDescriptionText;
    this.mViewDetailPurchasesDescriptionText = mViewDetailPurchasesDescriptionText;
    this.purchasesCardView = purchasesCardView;
    this.purchasesLayout = purchasesLayout;
    this.purchasesTitle = purchasesTitle;
    this.signInButton = signInButton;
    this.signInCardView = signInCardView;
    this.signInTitle = signInTitle;
  }

  @Override
  @NonNull
  public View getRoot() {
    // After inflate this is the parent ViewGroup, which also keeps any children it had before the
    // layout was added.
    return rootView;
  }

  @NonNull
  public static MActivityDetailsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Any failed lookup breaks out past the return, so on reaching the code after the block, id
    // holds the view that was not found. For example, if the first five lookups succeed and the
    // description text is absent, id is R.id.m_view_detail_description_text and the later views
    // are never searched.
    missingId: {
      id = R.id.container_view;
      // findChildViewById searches the descendants of rootView, not rootView itself. A view with a
      // matching id but a different class fails with ClassCastException here rather than giving
      // null.
      ScrollView containerView = ViewBindings.findChildViewById(rootView, id);
      if (containerView == null) {
        break missingId;
      }

      id = R.id.m_image;
      ImageView mImage = ViewBindings.findChildViewById(rootView, id);
      if (mImage == null) {
        break missingId;
      }

      id = R.id.m_issue_view;
      LinearLayout mIssueView = ViewBindings.findChildViewById(rootView, id);
      if (mIssueView == null) {
        break missingId;
      }

      id = R.id.m_name;
      TextView mName = ViewBindings.findChildViewById(rootView, id);
      if (mName == null) {
        break missingId;
      }

      id = R.id.m_view_detail_busy_view;
      FrameLayout mViewDetailBusyView = ViewBindings.findChildViewById(rootView, id);
      if (mViewDetailBusyView == null) {
        break missingId;
      }

      id = R.id.m_view_detail_description_text;
      TextView mViewDetailDescriptionText = ViewBindings.findChildViewById(rootView, id);
      if (mViewDetailDescriptionText == null) {
        break missingId;
      }

      id = R.id.m_view_detail_purchases_description_text;
      TextView mViewDetailPurchasesDescriptionText = ViewBindings.findChildViewById(rootView, id);
      if (mViewDetailPurchasesDescriptionText == null) {
        break missingId;
      }

      id = R.id.purchases_card_view;
      FrameLayout purchasesCardView = ViewBindings.findChildViewById(rootView, id);
      if (purchasesCardView == null) {
        break missingId;
      }

      id = R.id.purchases_layout;
      LinearLayout purchasesLayout = ViewBindings.findChildViewById(rootView, id);
      if (purchasesLayout == null) {
        break missingId;
      }

      id = R.id.purchases_title;
      TextView purchasesTitle = ViewBindings.findChildViewById(rootView, id);
      if (purchasesTitle == null) {
        break missingId;
      }

      id = R.id.sign_in_button;
      Button signInButton = ViewBindings.findChildViewById(rootView, id);
      if (signInButton == null) {
        break missingId;
      }

      id = R.id.sign_in_card_view;
      FrameLayout signInCardView = ViewBindings.findChildViewById(rootView, id);
      if (signInCardView == null) {
        break missingId;
      }

      id = R.id.sign_in_title;
      TextView signInTitle = ViewBindings.findChildViewById(rootView, id);
      if (signInTitle == null) {
        break missingId;
      }

      return new MActivityDetailsBinding(rootView, containerView, mImage, mIssueView, mName,
          mViewDetailBusyView, mViewDetailDescriptionText, mViewDetailPurchasesDescriptionText,
          purchasesCardView, purchasesLayout, purchasesTitle, signInButton, signInCardView,
          signInTitle);
    }
    // getResourceName turns the numeric id into its full "package:type/entry" name, so the message
    // names the view instead of showing a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first missing view is reported, even when later ones are absent too.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static MActivityDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Checked first because the parent becomes the binding root; a null parent fails here with the
    // message "parent" before anything is inflated.
    Objects.requireNonNull(parent, "parent");
    // The two-argument inflate attaches the layout's views to parent, so they become parent's
    // children.
    inflater.inflate(R.layout.m_activity_details, parent);
    // Lookups run over the newly added views and over any views that parent already held.
    return bind(parent);
  }
}
