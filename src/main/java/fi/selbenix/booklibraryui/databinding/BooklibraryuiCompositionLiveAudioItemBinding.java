/*
 * Declares the views of the live-audio composition item layout as public fields, and offers static
 * factories that either inflate that layout or wrap a view already inflated from it. Each factory
 * goes through ViewDataBinding with this layout id, so the binding created is the concrete class
 * registered for the layout. That class does the actual value binding.
 */
package fi.selbenix.booklibraryui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import fi.selbenix.booklibraryui.R;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

public abstract class BooklibraryuiCompositionLiveAudioItemBinding extends ViewDataBinding {

    public final ImageView booklibraryuiCompositionLiveAudioCover;
    public final ImageView booklibraryuiCompositionLiveAudioIcon;
    public final ConstraintLayout booklibraryuiCompositionLiveAudioItem;
    public final TextView booklibraryuiCompositionLiveAudioNowPlaying;
    public final TextView booklibraryuiCompositionLiveAudioTitle;
    /**
     * _localFieldCount is the number of observable fields the subclass tracks. Each view argument
     * is stored unchanged in its matching public field.
     */
    public BooklibraryuiCompositionLiveAudioItemBinding(Object _bindingComponent, View _root, int _localFieldCount
        , ImageView booklibraryuiCompositionLiveAudioCover
        , ImageView booklibraryuiCompositionLiveAudioIcon
        , ConstraintLayout booklibraryuiCompositionLiveAudioItem
        , TextView booklibraryuiCompositionLiveAudioNowPlaying
        , TextView booklibraryuiCompositionLiveAudioTitle
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.booklibraryuiCompositionLiveAudioCover = booklibraryuiCompositionLiveAudioCover;
        this.booklibraryuiCompositionLiveAudioIcon = booklibraryuiCompositionLiveAudioIcon;
        this.booklibraryuiCompositionLiveAudioItem = booklibraryuiCompositionLiveAudioItem;
        this.booklibraryuiCompositionLiveAudioNowPlaying = booklibraryuiCompositionLiveAudioNowPlaying;
        this.booklibraryuiCompositionLiveAudioTitle = booklibraryuiCompositionLiveAudioTitle;
    }
    /**
     * Overloads without a component pass the default component on; only the deprecated overloads take a component
     * explicitly.
     */
    public static BooklibraryuiCompositionLiveAudioItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Reading the mapper makes sure it is initialised; the default component is passed on.
        DataBindingUtil.getDefaultComponent();
        // root and attachToRoot follow LayoutInflater: when attachToRoot is false, root only
        // supplies layout parameters.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static BooklibraryuiCompositionLiveAudioItemBinding inflate(LayoutInflater inflater) {
        DataBindingUtil.getDefaultComponent();
        // The view is inflated without a parent and not attached.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    /**
     * Inflates by layout id with the given component. The cast holds because that layout id
     * selects this binding type.
     */
    @Deprecated
    public static BooklibraryuiCompositionLiveAudioItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object component) {
        return ((BooklibraryuiCompositionLiveAudioItemBinding)ViewDataBinding.inflateInternal(inflater, R.layout.booklibraryui_composition_live_audio_item, root, attachToRoot, component));
    }
    @Deprecated
    public static BooklibraryuiCompositionLiveAudioItemBinding inflate(LayoutInflater inflater, Object component) {
        // With a null parent and no attach, the returned root gets no layout parameters from a
        // parent.
        return ((BooklibraryuiCompositionLiveAudioItemBinding)ViewDataBinding.inflateInternal(inflater, R.layout.booklibraryui_composition_live_audio_item, null, false, component));
    }
    /**
     * Wraps a view already inflated from this layout instead of inflating a new one.
     */
    public static BooklibraryuiCompositionLiveAudioItemBinding bind(View view) {
        DataBindingUtil.getDefaultComponent();
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static BooklibraryuiCompositionLiveAudioItemBinding bind(View view, Object component) {
        // The layout id lets the base class choose this layout's binding; the cast assumes the
        // view is the root of that layout.
        return (BooklibraryuiCompositionLiveAudioItemBinding)bind(component, view, R.layout.booklibraryui_composition_live_audio_item);
    }
}
