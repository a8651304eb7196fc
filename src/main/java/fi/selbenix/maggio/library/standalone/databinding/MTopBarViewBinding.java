/*
 * Gives typed access to a top bar layout: a LinearLayout root holding a content FrameLayout and an
 * included tab bar. bind finds the content container, then finds the included view and wraps it
 * with MButtonsTabbarContentBinding.bind, storing that binding rather than the raw view. A missing
 * content container or tab bar view makes bind throw a NullPointerException naming that id. The
 * instance is created only when both lookups succeed.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.selbenix.maggio.library.standalone.R;

public final class MTopBarViewBinding implements ViewBinding {
  /**
   * Root of the bar as cast in bind; exposed through getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout mContentContainer;

  /**
   * Binding built from the view found under R.id.m_tabbar_content, not the view itself.
   */
  @NonNull
  public final MButtonsTabbarContentBinding mTabbarContent;

  private MTopBarViewBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout mContentContainer,
      @NonNull MButtonsTabbarContentBinding mTabbarContent) {
    this.rootView = rootView;
    this.mContentContainer = mContentContainer;
    this.mTabbarContent = mTabbarContent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MTopBarViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Bar is created detached; the caller adds getRoot() where needed.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MTopBarViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here. attachToParent true requires a non-null parent,
    // since addView is then called on it.
    View root = inflater.inflate(R.layout.m_top_bar_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MTopBarViewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set before each lookup, so a break leaves it naming the view that was not found. The
    // content container is checked before the tab bar.
    missingId: {
      id = R.id.m_content_container;
      FrameLayout mContentContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (mContentContainer == null) {
        break missingId;
      }

      id = R.id.m_tabbar_content;
      // Found as a plain View; the nested binding decides its type.
      View mTabbarContent = ViewBindings.findChildViewById(rootView, id);
      if (mTabbarContent == null) {
        break missingId;
      }
      // Runs only after the null check. Anything thrown inside this nested bind passes straight
      // out of this method, because no step here catches it.
      MButtonsTabbarContentBinding binding_mTabbarContent = MButtonsTabbarContentBinding.bind(mTabbarContent);

      // A root that is not a LinearLayout fails this cast with ClassCastException.
      return new MTopBarViewBinding((LinearLayout) rootView, mContentContainer,
          binding_mTabbarContent);
    }
    // Example: if the content container exists but the tab bar view does not, id holds
    // R.id.m_tabbar_content, and its resource name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
