/*
 * Builds the reader settings dialog: a row of font size buttons, one per text zoom level, and a
 * row of theme buttons, each reporting its choice through the Listener. The dialog has no title
 * and no dimming. It is pinned to the top of the screen, either centered or at the right, and
 * pushed down by bottomYOffset pixels. The dialog is returned in a Result together with a view
 * holder over its labels, containers and button arrays.
 */
package fi.selbenix.booklibraryui.books;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import fi.selbenix.booklibraryui.R;
import fi.selbenix.common.Helpers;
import fi.selbenix.common.Log;

public class SettingsDialogCreator {
    public interface Listener {
        void onSelectedFontSize(int index);
        void onSelectedTheme(Theme theme);
    }

    private static final int FONT_BUTTON_PADDING_DIP = 2;
    private static final int FONT_BUTTON_SIZE_DIP = 40;
    private static final int THEME_BUTTON_PADDING_DIP = 4;
    private static final int THEME_BUTTON_SIZE_DIP = 70;
    /**
     * Text size in dp of the lowest zoom level's button; each higher level adds 2 dp.
     */
    private static final float SMALLEST_FONT_SIZE = 11;
    private static final float THEME_FONT_SIZE = 13;

    public static Result createSettingsDialog(Context context, Theme[] themes, int bottomYOffset, int textZoomLevelCount, boolean centerHorizontally, boolean hideFontSizeControl, Listener listener) {
        final android.app.Dialog settingsDialog = new android.app.Dialog(context);
        settingsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        final View contents = View.inflate(context, R.layout.book_settings_layout, null);
        final HorizontalScrollView fontSizeButtonScrollView = contents.findViewById(R.id.fontSizeButtonScrollView);
        final LinearLayout fontSizeButtonContainer = contents.findViewById(R.id.fontSizeButtonContainer);
        // Font buttons are created even when the control is hidden below, so the view holder
        // always gets one per zoom level.
        Button[] fontSizeButtons = createFontSizeButtons(fontSizeButtonContainer, textZoomLevelCount, listener);

        if (hideFontSizeControl) {
            contents.findViewById(R.id.fontSizeLabel).setVisibility(View.GONE);
            fontSizeButtonScrollView.setVisibility(View.GONE);
        }

        final LinearLayout themeButtonContainer = contents.findViewById(R.id.themeButtonContainer);
        Button[] themeButtons = createThemeButtons(context.getResources(), themeButtonContainer, themes, listener);

        settingsDialog.setContentView(contents);

        final Window settingsDialogWindow = settingsDialog.getWindow();
        if (settingsDialogWindow != null) {
            // Clearing the dim flag leaves the screen behind the dialog at full brightness.
            settingsDialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            final WindowManager.LayoutParams layoutParams = settingsDialogWindow.getAttributes();
            // With TOP gravity, y is an offset from the top edge, so a bottomYOffset of 200 puts
            // the dialog 200 pixels below it.
            layoutParams.gravity = Gravity.TOP | (centerHorizontally ? Gravity.CENTER_HORIZONTAL : Gravity.RIGHT);
            layoutParams.y = bottomYOffset;
            settingsDialogWindow.setAttributes(layoutParams);
        }

        SettingsDialogViewHolder viewHolder = new SettingsDialogViewHolder(contents, fontSizeButtonScrollView, fontSizeButtonContainer,
                contents.findViewById(R.id.fontSizeLabel), contents.findViewById(R.id.themesLabel), fontSizeButtons, themeButtons, themes);

        return new Result(settingsDialog, viewHolder);
    }

    private static Button[] createFontSizeButtons(LinearLayout fontSizeButtonContainer, int textZoomLevelCount, Listener listener) {
        final Context context = fontSizeButtonContainer.getContext();
        // Dp sizes are converted to pixels once and truncated to int. Each button gets this margin
        // on both sides, so two neighbors sit about 4 dp apart.
        final int buttonSizeInPixels = (int) Helpers.convertDpToPixels(context, (float) FONT_BUTTON_SIZE_DIP);
        final int horizontalMarginInPixels = (int) Helpers.convertDpToPixels(context, (float) FONT_BUTTON_PADDING_DIP);

        // A count of 0 gives an empty array and an empty row.
        Button[] fontButtons = new Button[textZoomLevelCount];
        for (int zoomLevel = 0; zoomLevel < textZoomLevelCount; ++zoomLevel) {
            // Every button shows the same sample text at a growing size: level 0 uses 11 dp and
            // level 3 uses 11 + 3 * 2 = 17 dp.
            Button fontButton = getButton(context, "Aa", buttonSizeInPixels, horizontalMarginInPixels, SMALLEST_FONT_SIZE + zoomLevel * 2);
            // Copied into an effectively final local so that each click listener reports the level
            // of its own button.
            final int fZoomLevel = zoomLevel;
            fontButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onSelectedFontSize(fZoomLevel);
                }
            });
            fontSizeButtonContainer.addView(fontButton);
            fontButtons[zoomLevel] = fontButton;
        }

        return fontButtons;
    }

    private static Button[] createThemeButtons(Resources resources, LinearLayout themeButtonContainer, Theme[] themes, Listener listener) {
        final Context context = themeButtonContainer.getContext();
        final int buttonSizeInPixels = (int) Helpers.convertDpToPixels(context, (float) THEME_BUTTON_SIZE_DIP);
        final int horizontalMarginInPixels = (int) Helpers.convertDpToPixels(context, (float) THEME_BUTTON_PADDING_DIP);

        // Theme buttons follow the order of the themes array, and each click passes its Theme
        // object to the listener.
        Button[] themeButtons = new Button[themes.length];
        for (int index = 0; index < themes.length; ++index) {
            Theme theme = themes[index];
            Button themeButton = getButton(context, getNameForTheme(resources, theme), buttonSizeInPixels, horizontalMarginInPixels, THEME_FONT_SIZE);
            themeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onSelectedTheme(theme);
                }
            });
            themeButtonContainer.addView(themeButton);
            themeButtons[index] = themeButton;
        }

        return themeButtons;
    }

    // *** Private

    private static Button getButton(Context context, String name, int buttonSizeInPixels, int horizontalMarginInPixels, float textSizeInDp) {
        final Button button = new Button(context);
        button.setText(name);
        button.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        // Removing the transformation method keeps the label exactly as given, rather than in the
        // all-caps form buttons show by default.
        button.setTransformationMethod(null);

        // Strip the default button padding and minimum size.
        button.setPadding(0, 0, 0, 0);
        button.setMinimumWidth(0);
        button.setMinimumHeight(0);

        // The size is applied in dp units, matching the dp values the callers compute.
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeInDp);
        // Dropping the state list animator removes the default elevation change on press.
        button.setStateListAnimator(null);

        // Each button is a square of the given side, with margins only on the left and right.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(buttonSizeInPixels, buttonSizeInPixels);
        layoutParams.setMargins(horizontalMarginInPixels, 0, horizontalMarginInPixels, 0);
        button.setLayoutParams(layoutParams);

        return button;
    }

    private static String getNameForTheme(Resources resources, Theme theme) {
        String themeID = theme.getIdentifier();
        // Themes are matched by identifier against the four built-in themes to pick a localized
        // label.
        if (themeID.equals(Theme.white().getIdentifier())) {
            return resources.getString(R.string.theme_name_white);
        } else if (themeID.equals(Theme.sepia().getIdentifier())) {
            return resources.getString(R.string.theme_name_sepia);
        } else if (themeID.equals(Theme.dark().getIdentifier())) {
            return resources.getString(R.string.theme_name_dark);
        } else if (themeID.equals(Theme.black().getIdentifier())) {
            return resources.getString(R.string.theme_name_black);
        }

        // An unknown theme is logged and labeled with its raw identifier instead of failing.
        Log.error("Unknown theme '" + themeID + "', '" + theme + "'.");
        return themeID;
    }

    /**
     * Pairs the dialog with its view holder. Only the enclosing class can build one, because the
     * constructor is private.
     */
    public static class Result {
        public final Dialog dialog;
        public final SettingsDialogViewHolder viewHolder;

        private Result(Dialog dialog, SettingsDialogViewHolder viewHolder) {
            this.dialog = dialog;
            this.viewHolder = viewHolder;
        }
    }
}
