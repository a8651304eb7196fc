/*
 * Binds the playlist action bar layout. It exposes a back button, the bar's LinearLayout, cancel
 * and edit text buttons and a nested BooklibraryuiActionBarTitleBinding for the title part. The
 * static inflate and bind overloads default the parent, attach flag or binding component and cast
 * the ViewDataBinding result to this type. The title part is reached through
 * booklibraryActionBarTitle, not through fields of this class.
 */
package fi.selbenix.booklibraryui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import fi.selbenix.booklibraryui.R;

public abstract class BooklibraryuiActionBarPlaylistBinding extends ViewDataBinding {
    public final ImageButton backButton;
    public final LinearLayout booklibraryActionBarPlaylist;
    /**
     * A binding in its own right for the title layout rather than a view; the title's views are
     * reached through it.
     */
    public final BooklibraryuiActionBarTitleBinding booklibraryActionBarTitle;
    public final TextView booklibraryuiActionBarPlaylistCancelButton;
    public final TextView booklibraryuiActionBarPlaylistEditButton;

    /**
     * textView becomes the cancel button and textView2 the edit button, so the order of these two
     * arguments decides which is which.
     */
    public BooklibraryuiActionBarPlaylistBinding(Object obj, View view, int i, ImageButton imageButton, LinearLayout linearLayout, BooklibraryuiActionBarTitleBinding booklibraryuiActionBarTitleBinding, TextView textView, TextView textView2) {
        super(obj, view, i);
        this.backButton = imageButton;
        this.booklibraryActionBarPlaylist = linearLayout;
        this.booklibraryActionBarTitle = booklibraryuiActionBarTitleBinding;
        this.booklibraryuiActionBarPlaylistCancelButton = textView;
        this.booklibraryuiActionBarPlaylistEditButton = textView2;
    }

    public static BooklibraryuiActionBarPlaylistBinding bind(View view) {
        return bind(view, null);
    }

    public static BooklibraryuiActionBarPlaylistBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null);
    }

    @Deprecated
    public static BooklibraryuiActionBarPlaylistBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z, Object obj) {
        return (BooklibraryuiActionBarPlaylistBinding) ViewDataBinding.inflateInternal(layoutInflater, R.layout.booklibraryui_action_bar_playlist, viewGroup, z, obj);
    }

    @Deprecated
    public static BooklibraryuiActionBarPlaylistBinding inflate(LayoutInflater layoutInflater, Object obj) {
        return (BooklibraryuiActionBarPlaylistBinding) ViewDataBinding.inflateInternal(layoutInflater, R.layout.booklibraryui_action_bar_playlist, null, false, obj);
    }

    /**
     * Passing z true adds the bar to viewGroup; the binding is returned either way.
     */
    public static BooklibraryuiActionBarPlaylistBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        return inflate(layoutInflater, viewGroup, z, null);
    }

    @Deprecated
    public static BooklibraryuiActionBarPlaylistBinding bind(View view, Object obj) {
        return (BooklibraryuiActionBarPlaylistBinding) ViewDataBinding.bind(obj, view, R.layout.booklibraryui_action_bar_playlist);
    }
}
