/*
 * Styles the font-size and theme buttons of a settings dialog to match the current theme, and
 * scrolls the horizontal font-size strip so the selected font button sits in the middle.
 * updateViews is the entry point: it records the selected font index, recolors the background and
 * labels, rebuilds every button background, then scrolls the strip. The constructor also adds a
 * one-shot global layout listener that repeats the scroll without animation once the views have
 * been laid out, because before layout their widths and positions are still zero. Theme button i
 * is paired with theme i, so both arrays must have the same length.
 */
package fi.selbenix.booklibraryui.books;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import fi.selbenix.common.Assertions;
import fi.selbenix.common.Helpers;

public class SettingsDialogViewHolder {
    private final @NonNull View mContentView;
    private final @NonNull HorizontalScrollView mFontSizeButtonScrollView;
    private final @NonNull LinearLayout mFontSizeButtonContainer;
    private final @NonNull TextView mFontSizeLabel;
    private final @NonNull TextView mThemesLabel;
    private final Button[] mFontSizeButtons;
    private final Button[] mThemeButtons;
    private final Theme[] mThemes;

    private final float mFontCornerRadius;
    private final float mThemeCornerRadius;
    private final int mStrokeWidth;

    /**
     * Read by the layout listener, so if updateViews has not run before the first layout, the
     * strip is scrolled to the first button.
     */
    private int mSelectedFontIndex = 0;

    public SettingsDialogViewHolder(@NonNull View contentView, @NonNull HorizontalScrollView fontSizeButtonScrollView,
                                    @NonNull LinearLayout fontSizeButtonContainer, @NonNull TextView fontSizeLabel,
                                    @NonNull TextView themesLabel, Button fontSizeButtons[], Button themeButtons[], Theme themes[]) {
        mContentView = contentView;
        mFontSizeButtonScrollView = fontSizeButtonScrollView;
        mFontSizeButtonContainer = fontSizeButtonContainer;
        mFontSizeLabel = fontSizeLabel;
        mThemesLabel = themesLabel;
        mFontSizeButtons = fontSizeButtons;
        mThemeButtons = themeButtons;
        mThemes = themes;

        Context context = mContentView.getContext();
        mFontCornerRadius = Helpers.convertDpToPixels(context, 3);
        mThemeCornerRadius = Helpers.convertDpToPixels(context, 6);
        mStrokeWidth = (int) Helpers.convertDpToPixels(context, 2);

        mContentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes it run only once; left in place, every later
                // layout pass would snap the strip back to the selected button.
                mContentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                updateFontSizeButtonScrollView(mSelectedFontIndex, false);
            }
        });
    }

    private static Drawable createButtonBackground(float cornerRadius, int backgroundColor, int strokeWidth, int strokeColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(backgroundColor);
        drawable.setCornerRadius(cornerRadius);
        drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }

    private void updateFontSizeButtonScrollView(int fontIndex, boolean animate) {
        Button button = mFontSizeButtons[fontIndex];
        int paddingLeft = mFontSizeButtonContainer.getPaddingLeft();
        int paddingRight = mFontSizeButtonContainer.getPaddingRight();
        int scrollViewWidth = mFontSizeButtonScrollView.getWidth();
        int containerWidth = mFontSizeButtonContainer.getWidth();
        // Centers the button in the visible width, e.g. left 500, button width 100, scroll view
        // width 300 gives 500 - 100 = 400, so the button center at 550 lands at 400 + 150. The
        // value is then clamped to the range from -paddingLeft to containerWidth - scrollViewWidth
        // + paddingRight, so buttons near either end don't scroll past the content: with container
        // width 600 and no right padding, 400 becomes 300.
        int targetScrollX = button.getLeft() - (scrollViewWidth - button.getWidth()) / 2;
        if (targetScrollX < -paddingLeft) {
            targetScrollX = -paddingLeft;
        } else if (targetScrollX > containerWidth - scrollViewWidth + paddingRight) {
            targetScrollX = containerWidth - scrollViewWidth + paddingRight;
        }
        if (animate) {
            final AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
            // Animates the scrollX property from the current offset to the target over 200 ms,
            // easing in and out.
            ObjectAnimator animator = ObjectAnimator.ofInt(mFontSizeButtonScrollView, "scrollX",
                    mFontSizeButtonScrollView.getScrollX(), targetScrollX);
            animator.setDuration(200);
            animator.setInterpolator(interpolator);
            animator.start();
        } else {
            mFontSizeButtonScrollView.scrollTo(targetScrollX, 0);
        }
    }

    private void updateFontSizeButtons(int fontIndex, Theme theme) {
        for (int i = 0; i < mFontSizeButtons.length; ++i) {
            Button button = mFontSizeButtons[i];
            boolean isSelectedFont = i == fontIndex;
            // Every button gets a new drawable with the current theme's page color, and only the
            // selected font size uses the selected border color.
            button.setBackground(createButtonBackground(mFontCornerRadius, theme.getPageColor(), mStrokeWidth,
                    isSelectedFont ? theme.getSelectedButtonBorderColor() : theme.getButtonBorderColor()));
            button.setTextColor(theme.getTextColor());
        }
    }

    private void updateThemeButtons(Theme selectedTheme) {
        Assertions.assertTrue(mThemeButtons.length == mThemes.length);
        for (int i = 0; i < mThemeButtons.length; ++i) {
            Button themeButton = mThemeButtons[i];
            Theme theme = mThemes[i];
            boolean isSelected = theme.getIdentifier().equals(selectedTheme.getIdentifier());
            // Each theme button previews its own theme's colors, but only the selected one gets a
            // stroke; unselected buttons get zero stroke width and color, so they show no border.
            themeButton.setBackground(
                    createButtonBackground(mThemeCornerRadius, theme.getPageColor(),
                    isSelected ? mStrokeWidth : 0,
                    isSelected ? selectedTheme.getSelectedButtonBorderColor() : 0));
            themeButton.setTextColor(theme.getTextColor());
        }
    }

    public void updateViews(int currentFontIndex, Theme currentTheme, boolean animated) {
        // Stored before scrolling so that a pending first-layout pass centers this index.
        mSelectedFontIndex = currentFontIndex;
        mContentView.setBackgroundColor(currentTheme.getAuxiliaryViewBackgroundColor());
        mFontSizeLabel.setTextColor(currentTheme.getTextColor());
        mThemesLabel.setTextColor(currentTheme.getTextColor());
        updateFontSizeButtons(currentFontIndex, currentTheme);
        updateFontSizeButtonScrollView(currentFontIndex, animated);
        updateThemeButtons(currentTheme);
    }
}
