/*
 * Plain view binding for a layout whose root is itself the RecyclerView, so rootView and
 * bookListView hold the same object. It does no data binding and keeps no other state.
 */
package fi.selbenix.booklibraryui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import fi.selbenix.booklibraryui.R;

public final class BooklibraryuiBookListViewBinding {
  @NonNull
  private final RecyclerView rootView;

  @NonNull
  public final RecyclerView bookListView;

  private BooklibraryuiBookListViewBinding(@NonNull RecyclerView rootView,
      @NonNull RecyclerView bookListView) {
    this.rootView = rootView;
    this.bookListView = bookListView;
  }

  @NonNull
  public RecyclerView getRoot() {
    return rootView;
  }

  @NonNull
  public static BooklibraryuiBookListViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BooklibraryuiBookListViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates detached and adds the view afterwards, so the parent only provides layout
    // parameters during inflation.
    View root = inflater.inflate(R.layout.booklibraryui_book_list_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BooklibraryuiBookListViewBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root is cast directly; a view that is not a RecyclerView throws ClassCastException here.
    RecyclerView bookListView = (RecyclerView) rootView;

    return new BooklibraryuiBookListViewBinding((RecyclerView) rootView, bookListView);
  }
}
