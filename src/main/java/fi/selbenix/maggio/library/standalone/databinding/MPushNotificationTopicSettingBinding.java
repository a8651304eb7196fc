/*
 * Gives typed access to one push notification topic row: a LinearLayout root with a description
 * TextView and a SwitchCompat. Both inflate overloads inflate
 * R.layout.m_push_notification_topic_setting and pass the root to bind. bind looks up the
 * description and then the switch, and builds the holder only when both exist. If either is
 * missing, it throws a NullPointerException naming the missing id, so both public fields are
 * non-null on any instance.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.selbenix.maggio.library.standalone.R;

public final class MPushNotificationTopicSettingBinding implements ViewBinding {
  /**
   * Root of the row as cast in bind; reachable through getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView pushNotificationTopicDescription;

  @NonNull
  public final SwitchCompat pushNotificationTopicSwitch;

  private MPushNotificationTopicSettingBinding(@NonNull LinearLayout rootView,
      @NonNull TextView pushNotificationTopicDescription,
      @NonNull SwitchCompat pushNotificationTopicSwitch) {
    this.rootView = rootView;
    this.pushNotificationTopicDescription = pushNotificationTopicDescription;
    this.pushNotificationTopicSwitch = pushNotificationTopicSwitch;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MPushNotificationTopicSettingBinding inflate(@NonNull LayoutInflater inflater) {
    // Row is created detached; the caller adds getRoot() to its own container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MPushNotificationTopicSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here, and parent is used only for layout params. attachToParent
    // true needs a non-null parent, since addView is then called on it.
    View root = inflater.inflate(R.layout.m_push_notification_topic_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MPushNotificationTopicSettingBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set before each lookup, so after a break it names the view that returned null. The
    // description is checked before the switch.
    missingId: {
      id = R.id.push_notification_topic_description;
      TextView pushNotificationTopicDescription = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (pushNotificationTopicDescription == null) {
        break missingId;
      }

      id = R.id.push_notification_topic_switch;
      SwitchCompat pushNotificationTopicSwitch = (SwitchCompat) ViewBindings.findChildViewById(rootView, id);
      if (pushNotificationTopicSwitch == null) {
        break missingId;
      }

      // ClassCastException here if the root is not a LinearLayout.
      return new MPushNotificationTopicSettingBinding((LinearLayout) rootView,
          pushNotificationTopicDescription, pushNotificationTopicSwitch);
    }
    // Example: a row layout with a description but no switch gives a message ending in the
    // resource name of R.id.push_notification_topic_switch.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
