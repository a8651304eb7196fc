/*
 * Binds the m_paywall_meter_strip layout, whose LinearLayout root also serves as the
 * mPaywallMeterStrip field and holds a separator, a button and a text view. inflate builds the
 * tree and defers to bind. bind requires those three children and throws NullPointerException
 * naming the first one missing.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.selbenix.maggio.library.standalone.R;

public final class MPaywallMeterStripBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Held as a plain View, so any view class declared for this id in the layout satisfies it.
   */
  @NonNull
  public final View mPaywallMeterSeparator;

  /**
   * Same object as the private root: bind assigns the cast root to both rather than looking this
   * up by id.
   */
  @NonNull
  public final LinearLayout mPaywallMeterStrip;

  @NonNull
  public final Button mPaywallMeterStripButton;

  @NonNull
  public final TextView mPaywallMeterStripText;

  private MPaywallMeterStripBinding(@NonNull LinearLayout rootView,
      @NonNull View mPaywallMeterSeparator, @NonNull LinearLayout mPaywallMeterStrip,
      @NonNull Button mPaywallMeterStripButton, @NonNull TextView mPaywallMeterStripText) {
    this.rootView = rootView;
    this.mPaywallMeterSeparator = mPaywallMeterSeparator;
    this.mPaywallMeterStrip = mPaywallMeterStrip;
    this.mPaywallMeterStripButton = mPaywallMeterStripButton;
    this.mPaywallMeterStripText = mPaywallMeterStripText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MPaywallMeterStripBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MPaywallMeterStripBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only provides layout params at this point. It receives the root below when
    // attachToParent is true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.m_paywall_meter_strip, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MPaywallMeterStripBinding bind(@NonNull View rootView) {
    // Each missing required view breaks out with its id.
    int id;
    // Ids are checked in this order: m_paywall_meter_separator, m_paywall_meter_strip_button,
    // m_paywall_meter_strip_text.
    missingId: {
      id = R.id.m_paywall_meter_separator;
      View mPaywallMeterSeparator = ViewBindings.findChildViewById(rootView, id);
      if (mPaywallMeterSeparator == null) {
        break missingId;
      }

      // The cast comes after the separator check, so a missing separator is reported before a
      // wrong root type. A root that is not a LinearLayout throws ClassCastException.
      LinearLayout mPaywallMeterStrip = (LinearLayout) rootView;

      id = R.id.m_paywall_meter_strip_button;
      Button mPaywallMeterStripButton = ViewBindings.findChildViewById(rootView, id);
      if (mPaywallMeterStripButton == null) {
        break missingId;
      }

      id = R.id.m_paywall_meter_strip_text;
      TextView mPaywallMeterStripText = ViewBindings.findChildViewById(rootView, id);
      if (mPaywallMeterStripText == null) {
        break missingId;
      }

      return new MPaywallMeterStripBinding((LinearLayout) rootView, mPaywallMeterSeparator,
          mPaywallMeterStrip, mPaywallMeterStripButton, mPaywallMeterStripText);
    }
    // For example, if the separator and button exist but the text view does not, id is
    // R.id.m_paywall_meter_strip_text and that resource name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
