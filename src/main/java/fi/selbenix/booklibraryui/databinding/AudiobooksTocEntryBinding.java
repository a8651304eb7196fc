/*
 * Binds the audiobooks_toc_entry layout and exposes its six views as public final fields: a
 * divider container, an icon, title and duration labels, and a progress bar with its own
 * FrameLayout container. Instances come from the static inflate and bind overloads. These default
 * the parent, attach flag or binding component and cast the ViewDataBinding result to this type.
 * No change observation or rebind logic is declared here, so callers work on the views directly.
 */
package fi.selbenix.booklibraryui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import fi.selbenix.booklibraryui.R;

public abstract class AudiobooksTocEntryBinding extends ViewDataBinding {
    public final LinearLayout audiobooksTocEntryDivider;
    public final TextView audiobooksTocEntryDurationLabel;
    public final ImageView audiobooksTocEntryIcon;
    public final ProgressBar audiobooksTocEntryProgressBar;
    public final FrameLayout audiobooksTocEntryProgressBarContainer;
    public final TextView audiobooksTocEntryTitleLabel;

    /**
     * textView is stored as the duration label and textView2 as the title label, so swapping these
     * two arguments would swap the labels.
     */
    public AudiobooksTocEntryBinding(Object obj, View view, int i, LinearLayout linearLayout, TextView textView, ImageView imageView, ProgressBar progressBar, FrameLayout frameLayout, TextView textView2) {
        super(obj, view, i);
        this.audiobooksTocEntryDivider = linearLayout;
        this.audiobooksTocEntryDurationLabel = textView;
        this.audiobooksTocEntryIcon = imageView;
        this.audiobooksTocEntryProgressBar = progressBar;
        this.audiobooksTocEntryProgressBarContainer = frameLayout;
        this.audiobooksTocEntryTitleLabel = textView2;
    }

    /**
     * Returns the binding for an already inflated audiobooks_toc_entry view, using no binding
     * component.
     */
    public static AudiobooksTocEntryBinding bind(View view) {
        return bind(view, null);
    }

    public static AudiobooksTocEntryBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null);
    }

    @Deprecated
    public static AudiobooksTocEntryBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z, Object obj) {
        return (AudiobooksTocEntryBinding) ViewDataBinding.inflateInternal(layoutInflater, R.layout.audiobooks_toc_entry, viewGroup, z, obj);
    }

    @Deprecated
    public static AudiobooksTocEntryBinding inflate(LayoutInflater layoutInflater, Object obj) {
        return (AudiobooksTocEntryBinding) ViewDataBinding.inflateInternal(layoutInflater, R.layout.audiobooks_toc_entry, null, false, obj);
    }

    /**
     * With z true the inflated entry is attached to viewGroup before the binding is returned.
     */
    public static AudiobooksTocEntryBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        return inflate(layoutInflater, viewGroup, z, null);
    }

    @Deprecated
    public static AudiobooksTocEntryBinding bind(View view, Object obj) {
        return (AudiobooksTocEntryBinding) ViewDataBinding.bind(obj, view, R.layout.audiobooks_toc_entry);
    }
}
