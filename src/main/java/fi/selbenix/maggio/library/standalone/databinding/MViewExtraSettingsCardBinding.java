/*
 * Gives typed access to an extra settings card: a FrameLayout root holding a title, a group
 * description, a button container and an inner card container. Both inflate overloads build
 * R.layout.m_view_extra_settings_card and pass the root to bind. bind looks up the four children
 * by id, in the order button container, title, card container, description. It builds the holder
 * only when all four are present, so every public field is non-null on any instance. Otherwise it
 * throws a NullPointerException naming the first id it could not find.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.selbenix.maggio.library.standalone.R;

public final class MViewExtraSettingsCardBinding implements ViewBinding {
  /**
   * Card root as cast in bind; exposed through getRoot.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * LinearLayout looked up by R.id.extra_settings_button_container; it is distinct from
   * mExtraSettingsCardViewContainer below.
   */
  @NonNull
  public final LinearLayout extraSettingsButtonContainer;

  @NonNull
  public final TextView extraSettingsTitle;

  /**
   * Second LinearLayout, found by R.id.m_extra_settings_card_view_container rather than by the
   * button container's id.
   */
  @NonNull
  public final LinearLayout mExtraSettingsCardViewContainer;

  @NonNull
  public final TextView settingsItemGroupDescription;

  private MViewExtraSettingsCardBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout extraSettingsButtonContainer,
      @NonNull TextView extraSettingsTitle,
      @NonNull LinearLayout mExtraSettingsCardViewContainer,
      @NonNull TextView settingsItemGroupDescription) {
    this.rootView = rootView;
    this.extraSettingsButtonContainer = extraSettingsButtonContainer;
    this.extraSettingsTitle = extraSettingsTitle;
    this.mExtraSettingsCardViewContainer = mExtraSettingsCardViewContainer;
    this.settingsItemGroupDescription = settingsItemGroupDescription;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MViewExtraSettingsCardBinding inflate(@NonNull LayoutInflater inflater) {
    // Card is created detached; the caller must attach getRoot().
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MViewExtraSettingsCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here, and parent supplies only layout params. When
    // attachToParent is true, parent must be non-null, or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.m_view_extra_settings_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MViewExtraSettingsCardBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each id is stored before its lookup, so a break leaves id naming the first missing view.
    // Later lookups are skipped once one fails.
    missingId: {
      id = R.id.extra_settings_button_container;
      LinearLayout extraSettingsButtonContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (extraSettingsButtonContainer == null) {
        break missingId;
      }

      id = R.id.extra_settings_title;
      TextView extraSettingsTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (extraSettingsTitle == null) {
        break missingId;
      }

      id = R.id.m_extra_settings_card_view_container;
      LinearLayout mExtraSettingsCardViewContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (mExtraSettingsCardViewContainer == null) {
        break missingId;
      }

      id = R.id.settings_item_group_description;
      TextView settingsItemGroupDescription = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (settingsItemGroupDescription == null) {
        break missingId;
      }

      // Reached only when all four lookups succeed. A root that is not a FrameLayout throws
      // ClassCastException here.
      return new MViewExtraSettingsCardBinding((FrameLayout) rootView,
          extraSettingsButtonContainer, extraSettingsTitle, mExtraSettingsCardViewContainer,
          settingsItemGroupDescription);
    }
    // Example: with the button container and title present but the card view container absent, id
    // holds R.id.m_extra_settings_card_view_container, and the description is never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
