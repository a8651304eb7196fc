package fi.selbenix.maggio.library.ui.config;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import fi.selbenix.common.appconfig.ColorGroup;
import fi.selbenix.maggio.library.io.model.AppConfig;
import fi.selbenix.maggio.library.ui.config.colors.AppColorConfiguration;
import fi.selbenix.maggio.library.ui.config.colors.ReaderColorConfiguration;
import fi.selbenix.maggio.library.ui.config.colors.TabBarColorConfiguration;
import fi.selbenix.maggio.library.ui.view.styles.TextViewStyle;

/**
 * The library's look as the appconfig sets it: its colours and the tab bar's sizes and title
 * styles. Whatever the appconfig leaves out (or a missing appconfig) gets the library defaults:
 * the default background and foreground colours, a transparent button fill, and tab titles in
 * 14sp, the selected one bold.
 */
public final class UiConfiguration {
    private static final int DEFAULT_INDICATOR_HEIGHT_DP = 2;
    private static final float DEFAULT_TAB_TITLE_SIZE_SP = 14f;

    private final AppColorConfiguration appColorConfiguration;
    private final ColorConfiguration colorsConfiguration;
    private final AppUiConfiguration appUiConfiguration;

    public UiConfiguration(@NonNull Resources resources, @Nullable AppConfig appConfig) {
        AppColorConfiguration colors = appConfig != null ? appConfig.colorsConfiguration : null;
        appColorConfiguration = colors != null ? colors : defaultColors();
        colorsConfiguration = new ColorConfiguration(resources, appColorConfiguration);
        AppUiConfiguration ui = appConfig != null ? appConfig.appUiConfiguration : null;
        appUiConfiguration = ui != null ? ui : defaultUi(appColorConfiguration.getTabBarColorConfiguration());
    }

    @NonNull
    public ColorConfiguration getColorsConfiguration() {
        return colorsConfiguration;
    }

    @NonNull
    public AppUiConfiguration getAppUiConfiguration() {
        return appUiConfiguration;
    }

    public int getTabBarSelectedIndicatorHeight() {
        return appUiConfiguration.getTabBarSelectedIndicatorHeightDP();
    }

    /**
     * The button type that ColorConfiguration draws: 0 (an outline in the tint colour) when the
     * button has no fill colour (transparent in the light theme), 1 (a solid fill) otherwise. When
     * special is true, the purchase button is asked about instead of the primary one.
     */
    public int getButtonStyle(boolean special) {
        ColorGroup fill = special
                ? appColorConfiguration.getPurchaseButtonBackgroundColor()
                : appColorConfiguration.getPrimaryButtonBackgroundColor();
        return fill.getLight() == Color.TRANSPARENT ? 0 : 1;
    }

    private static AppUiConfiguration defaultUi(TabBarColorConfiguration tabBar) {
        return new AppUiConfiguration(
                DEFAULT_INDICATOR_HEIGHT_DP,
                0,
                0,
                new TextViewStyle(() -> Typeface.DEFAULT_BOLD, DEFAULT_TAB_TITLE_SIZE_SP, tabBar.getTabBarSelectedItemTitleColor()),
                new TextViewStyle(() -> Typeface.DEFAULT, DEFAULT_TAB_TITLE_SIZE_SP, tabBar.getTabBarUnselectedItemTitleColor()));
    }

    private static AppColorConfiguration defaultColors() {
        ColorGroup foreground = ColorGroup.Companion.getDefaultForeground();
        ColorGroup background = ColorGroup.Companion.getDefaultBackground();
        ColorGroup transparent = ColorGroup.Companion.getTransparent();
        ColorGroup grey = new ColorGroup(Color.GRAY);
        TabBarColorConfiguration tabBar = new TabBarColorConfiguration(
                background, foreground, foreground, foreground, foreground, grey, grey, background);
        return new AppColorConfiguration(
                foreground, foreground, background, foreground, background, background,
                foreground, foreground, foreground, foreground, background, foreground,
                background, transparent, transparent, background, grey, grey,
                foreground, foreground, foreground,
                new int[]{background.getLight(), background.getLight()},
                tabBar,
                new ReaderColorConfiguration(foreground));
    }
}
