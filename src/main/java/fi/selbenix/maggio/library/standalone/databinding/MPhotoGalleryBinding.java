/*
 * Gives typed access to the photo gallery screen layout: a RelativeLayout root holding a close
 * button, a count indicator text, a toolbar and a CustomViewPager. Both inflate overloads build
 * the view tree from R.layout.m_photo_gallery and pass its root to bind. bind looks up the four
 * children by id and calls the private constructor only when all four are found. A missing child
 * makes bind throw instead of returning a partial object, so every public field is non-null on any
 * instance that exists.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.selbenix.maggio.library.standalone.R;
import fi.selbenix.maggio.library.ui.CustomViewPager;

public final class MPhotoGalleryBinding implements ViewBinding {
  /**
   * Layout root as cast in bind, exposed only through getRoot.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button mPhotoGalleryCloseButton;

  @NonNull
  public final TextView mPhotoGalleryCountIndicator;

  @NonNull
  public final Toolbar mPhotoGalleryToolbar;

  @NonNull
  public final CustomViewPager mPhotoGalleryViewPager;

  private MPhotoGalleryBinding(@NonNull RelativeLayout rootView,
      @NonNull Button mPhotoGalleryCloseButton, @NonNull TextView mPhotoGalleryCountIndicator,
      @NonNull Toolbar mPhotoGalleryToolbar, @NonNull CustomViewPager mPhotoGalleryViewPager) {
    this.rootView = rootView;
    this.mPhotoGalleryCloseButton = mPhotoGalleryCloseButton;
    this.mPhotoGalleryCountIndicator = mPhotoGalleryCountIndicator;
    this.mPhotoGalleryToolbar = mPhotoGalleryToolbar;
    this.mPhotoGalleryViewPager = mPhotoGalleryViewPager;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MPhotoGalleryBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and attaches nothing, so the caller must add getRoot() to a
    // container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MPhotoGalleryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here; parent only supplies layout params. Attaching is done by
    // hand afterwards, so attachToParent true with a null parent fails at addView with a
    // NullPointerException.
    View root = inflater.inflate(R.layout.m_photo_gallery, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MPhotoGalleryBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores its id in id before searching, so a break leaves id naming the first view
    // not found. The lookups run in the order below and stop at the first null.
    missingId: {
      id = R.id.m_photo_gallery_close_button;
      Button mPhotoGalleryCloseButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (mPhotoGalleryCloseButton == null) {
        break missingId;
      }

      id = R.id.m_photo_gallery_count_indicator;
      TextView mPhotoGalleryCountIndicator = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (mPhotoGalleryCountIndicator == null) {
        break missingId;
      }

      id = R.id.m_photo_gallery_toolbar;
      Toolbar mPhotoGalleryToolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
      if (mPhotoGalleryToolbar == null) {
        break missingId;
      }

      id = R.id.m_photo_gallery_view_pager;
      CustomViewPager mPhotoGalleryViewPager = (CustomViewPager) ViewBindings.findChildViewById(rootView, id);
      if (mPhotoGalleryViewPager == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a RelativeLayout, for example when
      // bind is given the root of a different layout.
      return new MPhotoGalleryBinding((RelativeLayout) rootView, mPhotoGalleryCloseButton,
          mPhotoGalleryCountIndicator, mPhotoGalleryToolbar, mPhotoGalleryViewPager);
    }
    // Example: if the close button is found but the count indicator is not, id still holds
    // R.id.m_photo_gallery_count_indicator, and the message ends with that id's full resource
    // name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
