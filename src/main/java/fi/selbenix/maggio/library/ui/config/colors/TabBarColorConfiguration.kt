/*
 * Holds the color groups that style a tab bar: background, tint, selection view, and the titles
 * and tints of selected and unselected items.
 */
package fi.selbenix.maggio.library.ui.config.colors

import fi.selbenix.common.appconfig.ColorGroup

/**
 * As a data class, it gets value equality and copy().
 */
public data class TabBarColorConfiguration(
    public val tabBarBackgroundColor: ColorGroup,
    public val tabBarTintColor: ColorGroup,
    public val tabBarSelectionViewColor: ColorGroup,
    public val tabBarSelectedItemTitleColor: ColorGroup,
    public val tabBarSelectedItemTintColor: ColorGroup,
    public val tabBarUnselectedItemTintColor: ColorGroup,
    public val tabBarUnselectedItemTitleColor: ColorGroup,
    public val tabBarSelectionViewBackgroundColor: ColorGroup,
)
