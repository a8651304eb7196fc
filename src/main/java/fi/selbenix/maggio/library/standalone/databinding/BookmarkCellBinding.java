/*
 * Inflates or wraps the bookmark_cell layout and holds typed references to the cell's image, info
 * area, name text, progress text and selection overlay. Callers get an instance through either
 * inflate overload or through bind, and every path ends in bind. bind walks the required child ids
 * in a fixed order and either builds the binding with all views present or throws on the first one
 * it cannot find. The root LinearLayout is exposed both through getRoot and as mCardViewWrapper.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.selbenix.maggio.library.standalone.R;

public final class BookmarkCellBinding implements ViewBinding {
  /**
   * Top view of the layout, returned by getRoot; it is the same object as mCardViewWrapper.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * The binding does not look this view up: bind casts the root to it, so it always equals
   * rootView.
   */
  @NonNull
  public final LinearLayout mCardViewWrapper;

  @NonNull
  public final ImageView mImage;

  @NonNull
  public final RelativeLayout mInfoArea;

  @NonNull
  public final TextView mName;

  @NonNull
  public final TextView mProgressText;

  @NonNull
  public final LinearLayout mSelectedIssueOverlay;

  /**
   * Private, so bind is the only place instances are made, and it runs only after every required
   * lookup has returned a view.
   */
  private BookmarkCellBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout mCardViewWrapper,
      @NonNull ImageView mImage, @NonNull RelativeLayout mInfoArea, @NonNull TextView mName,
      @NonNull TextView mProgressText, @NonNull LinearLayout mSelectedIssueOverlay) {
    this.rootView = rootView;
    this.mCardViewWrapper = mCardViewWrapper;
    this.mImage = mImage;
    this.mInfoArea = mInfoArea;
    this.mName = mName;
    this.mProgressText = mProgressText;
    this.mSelectedIssueOverlay = mSelectedIssueOverlay;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BookmarkCellBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the inflated root gets no LayoutParams from a container and stays
    // detached until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BookmarkCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching, so inflate returns the layout's own
    // root and not the parent; the parent still supplies LayoutParams, and addView below does the
    // attaching.
    View root = inflater.inflate(R.layout.bookmark_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BookmarkCellBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each failed lookup breaks out of this block with id still holding the id that failed, which
    // the code after the block turns into the error message.
    missingId: {
      // The root is cast, not searched for, because findChildViewById only looks below rootView; a
      // root of another type throws ClassCastException here before any id is checked.
      LinearLayout cardViewWrapper = (LinearLayout) rootView;

      id = R.id.m_image;
      ImageView mImage = ViewBindings.findChildViewById(rootView, id);
      if (mImage == null) {
        break missingId;
      }

      id = R.id.m_info_area;
      RelativeLayout mInfoArea = ViewBindings.findChildViewById(rootView, id);
      if (mInfoArea == null) {
        break missingId;
      }

      id = R.id.m_name;
      TextView mName = ViewBindings.findChildViewById(rootView, id);
      if (mName == null) {
        break missingId;
      }

      id = R.id.m_progress_text;
      TextView mProgressText = ViewBindings.findChildViewById(rootView, id);
      if (mProgressText == null) {
        break missingId;
      }

      id = R.id.m_selected_issue_overlay;
      LinearLayout mSelectedIssueOverlay = ViewBindings.findChildViewById(rootView, id);
      if (mSelectedIssueOverlay == null) {
        break missingId;
      }

      // rootView is passed twice, as the root and as the wrapper, so both fields point at one
      // view.
      return new BookmarkCellBinding((LinearLayout) rootView, cardViewWrapper, mImage, mInfoArea,
          mName, mProgressText, mSelectedIssueOverlay);
    }
    // Worked example: if m_image is found but m_info_area is not, id still holds R.id.m_info_area,
    // so the message names that entry in package:id/name form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
