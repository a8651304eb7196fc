/*
 * Binds the web login layout, a LinearLayout root holding one required WebView. inflate creates
 * the layout, optionally adds it to a parent, and then calls bind. bind throws, naming the
 * resource, if the WebView is not found.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.selbenix.maggio.library.standalone.R;

public final class MActivityWebLoginBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final WebView loginWebView;

  private MActivityWebLoginBinding(@NonNull LinearLayout rootView, @NonNull WebView loginWebView) {
    this.rootView = rootView;
    this.loginWebView = loginWebView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MActivityWebLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MActivityWebLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is kept false so that bind receives the layout's root and not parent. A true
    // attachToParent with a null parent throws at addView.
    View root = inflater.inflate(R.layout.m_activity_web_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MActivityWebLoginBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // A failed lookup breaks to the code after the block with id still set to R.id.login_web_view.
    missingId: {
      id = R.id.login_web_view;
      WebView loginWebView = ViewBindings.findChildViewById(rootView, id);
      if (loginWebView == null) {
        break missingId;
      }

      // Casts the received view to LinearLayout; passing any other view type throws
      // ClassCastException.
      return new MActivityWebLoginBinding((LinearLayout) rootView, loginWebView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
