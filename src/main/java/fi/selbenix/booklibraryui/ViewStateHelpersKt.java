package fi.selbenix.booklibraryui;

import android.view.View;

import fi.selbenix.booklibraryui.feed.ViewState;

public final class ViewStateHelpersKt
{
    /**
     * Shows exactly one of the three views for the handled states and hides the others with GONE
     * (8). contentView is optional and skipped when null, but loadingView and errorView must not
     * be null. A null viewState throws NullPointerException at the switch, and a value without a
     * case leaves all visibilities unchanged.
     */
    public static final void updateViewsWithViewState(final ViewState viewState, final View contentView, final View loadingView, final View errorView) {
        switch (viewState) {
            case ERROR: {
                if (contentView != null) {
                    contentView.setVisibility(8);
                }
                loadingView.setVisibility(8);
                errorView.setVisibility(0);
                break;
            }
            case LOADING: {
                if (contentView != null) {
                    contentView.setVisibility(8);
                }
                loadingView.setVisibility(0);
                errorView.setVisibility(8);
                break;
            }
            case CONTENT: {
                if (contentView != null) {
                    contentView.setVisibility(0);
                }
                loadingView.setVisibility(8);
                errorView.setVisibility(8);
                break;
            }
        }
    }
}
