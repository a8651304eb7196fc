/*
 * Holds typed references into one photo gallery page: a ZoomImageView for the photo, a caption
 * TextView and the FrameLayout around the caption, all under a RelativeLayout root. inflate builds
 * the tree from R.layout.m_photo_gallery_item and hands it to bind. bind finds the three children
 * by id, in the order photo, caption, container. It either returns a holder with every field set
 * or throws, naming the first id it could not find.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.selbenix.maggio.library.news.photogallery.ZoomImageView;
import fi.selbenix.maggio.library.standalone.R;

public final class MPhotoGalleryItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ZoomImageView mGalleryPhoto;

  @NonNull
  public final TextView mGalleryPhotoCaption;

  @NonNull
  public final FrameLayout mGalleryPhotoCaptionContainer;

  private MPhotoGalleryItemBinding(@NonNull RelativeLayout rootView,
      @NonNull ZoomImageView mGalleryPhoto, @NonNull TextView mGalleryPhotoCaption,
      @NonNull FrameLayout mGalleryPhotoCaptionContainer) {
    this.rootView = rootView;
    this.mGalleryPhoto = mGalleryPhoto;
    this.mGalleryPhotoCaption = mGalleryPhotoCaption;
    this.mGalleryPhotoCaptionContainer = mGalleryPhotoCaptionContainer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MPhotoGalleryItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates a detached page view; the caller decides where getRoot() goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MPhotoGalleryItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params during inflation. With attachToParent true, parent must
    // be non-null, or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.m_photo_gallery_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MPhotoGalleryItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Leaving this block early is the only way to reach the throw below, and id then holds the id
    // whose lookup returned null.
    missingId: {
      id = R.id.m_gallery_photo;
      ZoomImageView mGalleryPhoto = (ZoomImageView) ViewBindings.findChildViewById(rootView, id);
      if (mGalleryPhoto == null) {
        break missingId;
      }

      id = R.id.m_gallery_photo_caption;
      TextView mGalleryPhotoCaption = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (mGalleryPhotoCaption == null) {
        break missingId;
      }

      id = R.id.m_gallery_photo_caption_container;
      FrameLayout mGalleryPhotoCaptionContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (mGalleryPhotoCaptionContainer == null) {
        break missingId;
      }

      // Reached only when all three lookups are non-null. A root that is not a RelativeLayout
      // fails this cast with ClassCastException.
      return new MPhotoGalleryItemBinding((RelativeLayout) rootView, mGalleryPhoto,
          mGalleryPhotoCaption, mGalleryPhotoCaptionContainer);
    }
    // Example: a layout with the photo and caption but no caption container leaves id at
    // R.id.m_gallery_photo_caption_container, and that resource's name is put into the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
