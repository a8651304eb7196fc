/*
 * Maps an AppColorConfiguration onto the colour roles the library UI asks for, and styles Buttons
 * from those colours. Most getters forward a ColorGroup from the configuration or from its tab bar
 * and reader sub-configurations, while a few return fixed values. Button styling runs through
 * three layers. The public normal and special wrappers choose primary or purchase colours, the
 * int-based setButtonStyle chooses a solid fill or an outline from the type, and the static
 * helpers build the GradientDrawable and apply it with text settings. The corner radius and stroke
 * width come from the Resources given to the constructor.
 */
package fi.selbenix.maggio.library.ui.config;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.widget.Button;

import androidx.annotation.NonNull;

import fi.selbenix.common.appconfig.ColorGroup;
import fi.selbenix.maggio.library.standalone.R;
import fi.selbenix.maggio.library.ui.config.colors.AppColorConfiguration;

public class ColorConfiguration {

    /**
     * Builds a rounded rectangle with an optional outline. The stroke width is truncated to int,
     * so 2.75 px becomes 2; solid buttons pass width 0 and colour 0, which gives no visible
     * stroke.
     */
    private static Drawable createButtonBackground(
        final float cornerRadius,
        final int fillColor,
        final float strokeWidthPixels,
        final int strokeColor) {
        final GradientDrawable gd = new GradientDrawable();
        gd.setColor(fillColor);
        gd.setCornerRadius(cornerRadius);
        gd.setStroke((int) strokeWidthPixels, strokeColor);
        return gd;
    }

    /**
     * Clearing the transformation method removes any text transformation, such as all caps, so the
     * label shows as given; the typeface is also reset to the default.
     */
    private static void setButtonStyle(final Button button, final Drawable background, int textColor) {
        button.setBackground(background);
        button.setTextColor(textColor);
        button.setTypeface(Typeface.DEFAULT);
        button.setTransformationMethod(null);
    }
    
    /**
     * Used only for dimension lookups, which return pixel values for the button radius, stroke
     * width and card corner radius.
     */
    private @NonNull
    final Resources mResources;
    /**
     * The source of every configurable colour; the getters below read from it on each call, so
     * nothing is cached here.
     */
    private @NonNull
    AppColorConfiguration mAppColorConfiguration;
    /**
     * Any type other than 0 gives a solid fill in color with no stroke. Type 0 gives a transparent
     * fill outlined in color at the resource stroke width. For example, type 1 with a blue color
     * gives a blue filled button with textColor text.
     */
    public void setButtonStyle(@NonNull Button button, int type, int textColor, int color) {
        final int fillColor;
        final int strokeColor;
        final float strokeWidth;
        boolean solid = (type != 0);

        final float buttonCornerRadius = mResources.getDimension(R.dimen.m_button_corner_radius);
        if (solid) { // Fill button
            fillColor = color;
            strokeColor = 0;
            strokeWidth = 0;
        } else {     // Stroke button
            fillColor = Color.TRANSPARENT;
            strokeWidth = mResources.getDimension(R.dimen.m_button_stroke_width);
            strokeColor = color;
        }

        setButtonStyle(button, createButtonBackground(
                buttonCornerRadius, fillColor, strokeWidth, strokeColor), textColor);
        // Removes the button's state-list animator, so pressing does not animate its elevation or
        // translation over the flat background.
        button.setStateListAnimator(null);
    }

    public ColorConfiguration(@NonNull final Resources resources, @NonNull AppColorConfiguration appColorConfiguration) {
        mResources = resources;
        mAppColorConfiguration = appColorConfiguration;
    }

    /**
     * Resolves every colour for the button's current theme before delegating. The special flag
     * chooses purchase colours over primary ones. Type 0, the outline, uses the tint colour for
     * the stroke; other types use the background colour as the fill. For example, special false
     * with type 0 gives primary text colour and a primary tint outline.
     */
    private void setButtonStyle(Button button, int type, boolean special) {
        setButtonStyle(button, type,
                special ? mAppColorConfiguration.getPurchaseButtonTextColor().colorForCurrentTheme(button.getContext()) : getPrimaryButtonTextColor().colorForCurrentTheme(button.getContext()),
                type == 0 ?
                        (special ? mAppColorConfiguration.getPurchaseButtonTintColor().colorForCurrentTheme(button.getContext()) : getPrimaryButtonTintColor().colorForCurrentTheme(button.getContext())) :
                        (special ? mAppColorConfiguration.getPurchaseButtonBackgroundColor().colorForCurrentTheme(button.getContext()) : getPrimaryButtonBackgroundColor().colorForCurrentTheme(button.getContext()))
        );
    }

    @NonNull
    public ColorGroup getColorAccent() {
        return mAppColorConfiguration.getLibraryTintColor();
    }

    /**
     * Returns the same tab bar background as getColorTabBarBackground.
     */
    @NonNull
    public ColorGroup getColorPrimary() {
        return mAppColorConfiguration.getTabBarColorConfiguration().getTabBarBackgroundColor();
    }

    /**
     * Fixed black for both ColorGroup arguments, independent of the configuration.
     */
    @NonNull
    public ColorGroup getColorPrimaryDark() {
        return new ColorGroup(Color.BLACK, Color.BLACK);
    }

    @NonNull
    public ColorGroup getColorTabBarBackground() {
        return mAppColorConfiguration.getTabBarColorConfiguration().getTabBarBackgroundColor();
    }

    @NonNull
    public ColorGroup getColorTabBarIndicator() {
        return mAppColorConfiguration.getTabBarColorConfiguration().getTabBarSelectionViewColor();
    }

    @NonNull
    public ColorGroup getColorTabBarNonSelectedTitles() {
        return mAppColorConfiguration.getTabBarColorConfiguration().getTabBarUnselectedItemTitleColor();
    }

    @NonNull
    public ColorGroup getColorTabBarSelectedTitle() {
        return mAppColorConfiguration.getTabBarColorConfiguration().getTabBarSelectedItemTitleColor();
    }

    /**
     * Always fully transparent; the configuration is not consulted.
     */
    @NonNull
    public ColorGroup getLatestIssueBackground() {
        return new ColorGroup(Color.TRANSPARENT, Color.TRANSPARENT);
    }

    @NonNull
    public ColorGroup getLatestIssuesNewsTitleColor() {
        return mAppColorConfiguration.getNewsTitleColor();
    }

    @NonNull
    public ColorGroup getLibraryBackgroundColor() {
        return mAppColorConfiguration.getLibraryBackgroundColor();
    }

    /**
     * Two or more colours give a top-to-bottom gradient with the card corner radius. A single
     * colour gives a square ColorDrawable, and an empty array gives a transparent one. For
     * example, {A, B} fades from A at the top to B at the bottom.
     */
    @NonNull
    public Drawable getMainLatestIssuesBackground() {
        int[] colors = mAppColorConfiguration.getMainIssuesBackgroundGradientColorsArray();
        GradientDrawable drawable = null;
        if (colors.length > 1) {
            drawable = new GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM,
                    colors);
            drawable.setCornerRadius(mResources.getDimension(R.dimen.m_card_background_radius));
        }else if(colors.length > 0){
            return new ColorDrawable(colors[0]);
        }
        else {
            return new ColorDrawable(Color.TRANSPARENT);
        }

        return drawable;
    }

    /**
     * Shares the thumbnail title colour with getSecondaryLatestIssuesIssueTitleColor.
     */
    @NonNull
    public ColorGroup getMainLatestIssuesIssueTitleColor() {
        return mAppColorConfiguration.getThumbnailTitleColor();
    }

    @NonNull
    public ColorGroup getMainLatestIssuesSolidBackgroundColor() {
        return mAppColorConfiguration.getMainIssuesBackgroundColor();
    }
    
    @NonNull
    public ColorGroup getPrimaryButtonBackgroundColor() {
        return mAppColorConfiguration.getPrimaryButtonBackgroundColor();
    }

    @NonNull
    public ColorGroup getPrimaryButtonDisabledTextColor() {
        return mAppColorConfiguration.getPrimaryButtonDisabledTextColor();
    }

    @NonNull
    public ColorGroup getPrimaryButtonTextColor() {
        return mAppColorConfiguration.getPrimaryButtonTextColor();
    }

    @NonNull
    public ColorGroup getPrimaryButtonTintColor() {
        return mAppColorConfiguration.getPrimaryButtonTintColor();
    }

    /**
     * Resolves the colour for the given context's theme at call time and returns a new drawable on
     * each call, so a theme change needs a fresh call.
     */
    @NonNull
    public Drawable getSecondaryLatestIssuesBackground(@NonNull final Context context) {
        return new ColorDrawable(getSecondaryLatestIssuesSolidBackgroundColor().colorForCurrentTheme(context));
    }

    @NonNull
    public ColorGroup getSecondaryLatestIssuesIssueTitleColor() {
        return mAppColorConfiguration.getThumbnailTitleColor();
    }

    @NonNull
    public ColorGroup getSecondaryLatestIssuesSolidBackgroundColor() {
        return mAppColorConfiguration.getSecondaryIssuesBackgroundColor();
    }

    @NonNull
    public ColorGroup getSecondaryLatestIssuesTitleColor() {
        return mAppColorConfiguration.getSecondaryIssuesTitleColor();
    }

    @NonNull
    public ColorGroup getSelectionViewBackgroundColor() {
        return mAppColorConfiguration.getTabBarColorConfiguration().getTabBarSelectionViewBackgroundColor();
    }

    @NonNull
    public ColorGroup getSpreadSelectionFrameColor() {
        return mAppColorConfiguration.getReaderColorConfiguration().getActiveSpreadTintColor();
    }

    /**
     * The button counts as solid whenever the configured primary background is not equal to
     * ColorGroup.Companion.getTransparent().
     */
    public boolean normalButtonIsSolid() {
        return !mAppColorConfiguration.getPrimaryButtonBackgroundColor().equals(ColorGroup.Companion.getTransparent());
    }

    /**
     * Uses the purchase colours.
     */
    public void setButtonSpecialStyle(@NonNull Button button, int type) {
        setButtonStyle(button, type, true);
    }

    /**
     * Uses the primary colours.
     */
    public void setButtonStyleNormal(@NonNull Button button, int type) {
        setButtonStyle(button, type, false);
    }

    /**
     * Same test as normalButtonIsSolid, applied to the purchase button background.
     */
    public boolean specialButtonIsSolid() {
        return !mAppColorConfiguration.getPurchaseButtonBackgroundColor().equals(ColorGroup.Companion.getTransparent());
    }

}
