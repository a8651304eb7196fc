/*
 * Shows, hides and themes an action bar made of a background view, a contents button, a title
 * label and a settings label. Visibility changes go through toggleActionBarVisibility, which
 * either fades the bar's alpha over 200 ms or switches it at once, keeping the view's visibility
 * flag in step with the fade. updateViews repaints the four views from a Theme and sets the
 * window's status bar icon appearance, using the insets controller or the older system UI flags
 * depending on the platform level.
 */
package fi.selbenix.booklibraryui.books;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;
import android.widget.ImageButton;
import android.widget.TextView;

public class ActionBarViewHolder {

    private static final int ACTION_BAR_FADE_DURATION_MILLIS = 200;

    private final View mActionBar;
    private final ImageButton mTocButton;
    private final TextView mTitleLabel;
    private final TextView mSettingsButton;

    public ActionBarViewHolder(View actionBar, ImageButton tocButton, TextView titleLabel, TextView settingsButton) {
        mActionBar = actionBar;
        mTocButton = tocButton;
        mTitleLabel = titleLabel;
        mSettingsButton = settingsButton;
    }

    private static SpannableString coloredString(String string, int color) {
        SpannableString spannableString = new SpannableString(string);
        spannableString.setSpan(new ForegroundColorSpan(color), 0, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    private void setActionBarVisibility(boolean isVisible) {
        mActionBar.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    }

    public int getActionBarHeight() {
        return mActionBar.getHeight();
    }

    public boolean isActionBarVisible() {
        return mActionBar.getVisibility() == View.VISIBLE;
    }

    public void toggleActionBarVisibility() {
        // Uses the view's visibility flag, which a fade-out changes only when it ends, so during a
        // fade-out the bar still counts as visible and this call starts another fade-out.
        toggleActionBarVisibility(!isActionBarVisible(), true);
    }

    public void toggleActionBarVisibility(boolean show, boolean animated) {
        View navBar = mActionBar;
        // When animated, the view is made VISIBLE as a fade-in starts so the rising alpha can be
        // seen, and INVISIBLE only after a fade-out ends so it stays drawn while fading; INVISIBLE
        // keeps its layout space, so getActionBarHeight still reports the bar's height.
        if (animated) {
            navBar.animate()
                    .alpha(show ? 1 : 0)
                    .setDuration(ACTION_BAR_FADE_DURATION_MILLIS)
                    .withStartAction(
                            () -> {
                                if (show) {
                                    setActionBarVisibility(true);
                                }
                            }
                    )
                    .withEndAction(
                            () -> {
                                if (!show) {
                                    setActionBarVisibility(false);
                                }
                            }
                    );
        } else {
            navBar.setAlpha(show ? 1 : 0);
            setActionBarVisibility(show);
        }
    }

    public void updateViews(Theme theme, String title) {
        mActionBar.setBackground(new ColorDrawable(theme.getAuxiliaryViewBackgroundColor()));
        if (mTitleLabel.getVisibility() == View.VISIBLE) {
            mTitleLabel.setText(coloredString(title, theme.getInactiveColor()));
        }
        mTocButton.setColorFilter(theme.getControlTintColor());
        mSettingsButton.setTextColor(theme.getControlTintColor());

        // Only the white theme asks for light status bars, that is dark icons on a light bar;
        // every other theme clears that appearance.
        boolean dark = theme.equals(Theme.white()) ? true : false;
        Window window = ((Activity) mActionBar.getContext()).getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsetsController windowInsetsController = window.getDecorView().getWindowInsetsController();
            if (windowInsetsController != null) {
                windowInsetsController.setSystemBarsAppearance(
                        dark ? WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS : 0,
                        WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                );
            }
        } else {
            // Before API 30 the whole system UI flag set of the decor view is replaced, so any
            // other flags set there are cleared too.
            window.getDecorView().setSystemUiVisibility(
                    dark ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : 0
            );
        }
    }
}
