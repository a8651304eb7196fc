/*
 * Holds the views that make up one row of the audiobook table of contents: the row's root view,
 * title, duration, icon, progress bar with its container, and divider. Each reference is set once
 * in the constructor and never reassigned, and each getter returns its reference exactly as it was
 * given.
 */
package fi.selbenix.booklibraryui.audiobooks;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * View holder for a single entry in the audiobook table of contents.
 */
final class TocEntryViewHolder {
    private final View view;
    private final TextView title;
    private final TextView duration;
    private final ImageView icon;
    private final ProgressBar progressBar;
    private final View divider;
    private final View progressBarContainer;

    /**
     * Stores every reference as given with no null checks, so a null argument only shows up when
     * the matching getter's result is used.
     */
    public TocEntryViewHolder(View view, TextView title, TextView duration, ImageView icon, ProgressBar progressBar, View divider, View progressBarContainer) {
        this.view = view;
        this.title = title;
        this.duration = duration;
        this.icon = icon;
        this.progressBar = progressBar;
        this.divider = divider;
        this.progressBarContainer = progressBarContainer;
    }

    public final View getView() {
        return this.view;
    }

    public final TextView getTitle() {
        return this.title;
    }

    public final TextView getDuration() {
        return this.duration;
    }

    public final ImageView getIcon() {
        return this.icon;
    }

    public final ProgressBar getProgressBar() {
        return this.progressBar;
    }

    public final View getDivider() {
        return this.divider;
    }

    public final View getProgressBarContainer() {
        return this.progressBarContainer;
    }
}
