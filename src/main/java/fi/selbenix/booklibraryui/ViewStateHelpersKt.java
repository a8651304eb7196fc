/*
 * Shows exactly one of a screen's content, loading or error views for a ViewState and sets the
 * other two to GONE. contentView may be null and is then skipped, but loadingView and errorView
 * must not be null.
 */
package fi.selbenix.booklibraryui;

import android.view.View;

import fi.selbenix.booklibraryui.feed.ViewState;

public final class ViewStateHelpersKt
{
    public static final void updateViewsWithViewState(final ViewState viewState, final View contentView, final View loadingView, final View errorView) {
        // A null viewState makes the switch throw NullPointerException, so callers must always
        // pass one of the three states.
        switch (viewState) {
            case ERROR: {
                if (contentView != null) {
                    contentView.setVisibility(View.GONE);
                }
                loadingView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                break;
            }
            case LOADING: {
                if (contentView != null) {
                    contentView.setVisibility(View.GONE);
                }
                loadingView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
                break;
            }
            case CONTENT: {
                if (contentView != null) {
                    contentView.setVisibility(View.VISIBLE);
                }
                loadingView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                break;
            }
        }
    }
}
