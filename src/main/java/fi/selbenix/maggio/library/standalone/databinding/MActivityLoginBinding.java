/*
 * Holds typed references to the login screen layout's views: a LinearLayout root and sixteen
 * required children, including six text-entry fields, a scrolling form, progress views and two
 * button rows. inflate builds the layout from its resource, optionally adds it to a parent, and
 * passes the new root to bind. bind can also be given a view inflated elsewhere. It finds each
 * child in a fixed order and builds the object only when every one is present, throwing for the
 * first one missing.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.selbenix.maggio.library.standalone.R;

public final class MActivityLoginBinding implements ViewBinding {
  /**
   * Typed LinearLayout because bind casts the view it receives, so getRoot returns it without a
   * further cast.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout mBottomButtons;

  @NonNull
  public final AppCompatEditText mEmail;

  @NonNull
  public final AppCompatEditText mField3;

  @NonNull
  public final AppCompatEditText mField4;

  @NonNull
  public final AppCompatEditText mField5;

  @NonNull
  public final AppCompatEditText mField6;

  @NonNull
  public final TextView mGenericInformation;

  @NonNull
  public final LinearLayout mGenericInformationContainer;

  @NonNull
  public final TextView mGenericInformationTitle;

  @NonNull
  public final Space mLoginButtonsPaddingView;

  @NonNull
  public final ScrollView mLoginForm;

  @NonNull
  public final LinearLayout mLoginProgress;

  @NonNull
  public final TextView mLoginProgressText;

  @NonNull
  public final AppCompatEditText mPassword;

  @NonNull
  public final TextView mTitle;

  @NonNull
  public final LinearLayout mTopButtons;

  /**
   * Private, so instances come only from bind, after all sixteen lookups have succeeded.
   */
  private MActivityLoginBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout mBottomButtons, @NonNull AppCompatEditText mEmail,
      @NonNull AppCompatEditText mField3, @NonNull AppCompatEditText mField4,
      @NonNull AppCompatEditText mField5, @NonNull AppCompatEditText mField6,
      @NonNull TextView mGenericInformation,
      @NonNull LinearLayout mGenericInformationContainer,
      @NonNull TextView mGenericInformationTitle, @NonNull Space mLoginButtonsPaddingView,
      @NonNull ScrollView mLoginForm, @NonNull LinearLayout mLoginProgress,
      @NonNull TextView mLoginProgressText, @NonNull AppCompatEditText mPassword,
      @NonNull TextView mTitle, @NonNull LinearLayout mTopButtons) {
    this.rootView = rootView;
    this.mBottomButtons = mBottomButtons;
    this.mEmail = mEmail;
    this.mField3 = mField3;
    this.mField4 = mField4;
    this.mField5 = mField5;
    this.mField6 = mField6;
    this.mGenericInformation = mGenericInformation;
    this.mGenericInformationContainer = mGenericInformationContainer;
    this.mGenericInformationTitle = mGenericInformationTitle;
    this.mLoginButtonsPaddingView = mLoginButtonsPaddingView;
    this.mLoginForm = mLoginForm;
    this.mLoginProgress = mLoginProgress;
    this.mLoginProgressText = mLoginProgressText;
    this.mPassword = mPassword;
    this.mTitle = mTitle;
    this.mTopButtons = mTopButtons;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the layout's own root, never the parent it may have been added to.
    return rootView;
  }

  @NonNull
  public static MActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout parameters from a container and stays detached, so
    // the caller must add getRoot() to a view hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only so the root's layout attributes become layout parameters suited to it.
    // Attaching is left false so inflate returns the layout's root rather than parent, and that
    // root is what bind needs.
    View root = inflater.inflate(R.layout.m_activity_login, parent, false);
    if (attachToParent) {
      // Attaching after inflation keeps root as the view to bind. If attachToParent is true and
      // parent is null, this call throws NullPointerException.
      parent.addView(root);
    }
    // bind receives the layout's top view, not parent, so the cast inside bind applies to that
    // view.
    return bind(root);
  }

  @NonNull
  public static MActivityLoginBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Each failed lookup breaks out past the return, leaving id set to the view not found. For
    // example, if m_bottom_buttons is found but m_email is not, id is R.id.m_email when the block
    // exits, and m_field3 onward are never searched.
    missingId: {
      id = R.id.m_bottom_buttons;
      // findChildViewById searches only the descendants of rootView; a view with the right id but
      // a different class fails with ClassCastException here.
      LinearLayout mBottomButtons = ViewBindings.findChildViewById(rootView, id);
      if (mBottomButtons == null) {
        break missingId;
      }

      id = R.id.m_email;
      AppCompatEditText mEmail = ViewBindings.findChildViewById(rootView, id);
      if (mEmail == null) {
        break missingId;
      }

      id = R.id.m_field3;
      AppCompatEditText mField3 = ViewBindings.findChildViewById(rootView, id);
      if (mField3 == null) {
        break missingId;
      }

      id = R.id.m_field4;
      AppCompatEditText mField4 = ViewBindings.findChildViewById(rootView, id);
      if (mField4 == null) {
        break missingId;
      }

      id = R.id.m_field5;
      AppCompatEditText mField5 = ViewBindings.findChildViewById(rootView, id);
      if (mField5 == null) {
        break missingId;
      }

      id = R.id.m_field6;
      AppCompatEditText mField6 = ViewBindings.findChildViewById(rootView, id);
      if (mField6 == null) {
        break missingId;
      }

      id = R.id.m_generic_information;
      TextView mGenericInformation = ViewBindings.findChildViewById(rootView, id);
      if (mGenericInformation == null) {
        break missingId;
      }

      id = R.id.m_generic_information_container;
      LinearLayout mGenericInformationContainer = ViewBindings.findChildViewById(rootView, id);
      if (mGenericInformationContainer == null) {
        break missingId;
      }

      id = R.id.m_generic_information_title;
      TextView mGenericInformationTitle = ViewBindings.findChildViewById(rootView, id);
      if (mGenericInformationTitle == null) {
        break missingId;
      }

      id = R.id.m_login_buttons_padding_view;
      Space mLoginButtonsPaddingView = ViewBindings.findChildViewById(rootView, id);
      if (mLoginButtonsPaddingView == null) {
        break missingId;
      }

      id = R.id.m_login_form;
      ScrollView mLoginForm = ViewBindings.findChildViewById(rootView, id);
      if (mLoginForm == null) {
        break missingId;
      }

      id = R.id.m_login_progress;
      LinearLayout mLoginProgress = ViewBindings.findChildViewById(rootView, id);
      if (mLoginProgress == null) {
        break missingId;
      }

      id = R.id.m_login_progress_text;
      TextView mLoginProgressText = ViewBindings.findChildViewById(rootView, id);
      if (mLoginProgressText == null) {
        break missingId;
      }

      id = R.id.m_password;
      AppCompatEditText mPassword = ViewBindings.findChildViewById(rootView, id);
      if (mPassword == null) {
        break missingId;
      }

      id = R.id.m_title;
      TextView mTitle = ViewBindings.findChildViewById(rootView, id);
      if (mTitle == null) {
        break missingId;
      }

      id = R.id.m_top_buttons;
      LinearLayout mTopButtons = ViewBindings.findChildViewById(rootView, id);
      if (mTopButtons == null) {
        break missingId;
      }

      // The cast requires the view given to bind to be a LinearLayout. Any other type fails with
      // ClassCastException, and only after all sixteen lookups have succeeded.
      return new MActivityLoginBinding((LinearLayout) rootView, mBottomButtons, mEmail, mField3,
          mField4, mField5, mField6, mGenericInformation, mGenericInformationContainer,
          mGenericInformationTitle, mLoginButtonsPaddingView, mLoginForm, mLoginProgress,
          mLoginProgressText, mPassword, mTitle, mTopButtons);
    }
    // Converts the id of the first missing view to its "package:type/entry" resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
