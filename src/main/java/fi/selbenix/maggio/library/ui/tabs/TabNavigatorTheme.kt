package fi.selbenix.maggio.library.ui.tabs

import androidx.annotation.ColorInt
import fi.selbenix.maggio.library.ui.view.styles.TextViewStyle

/**
 * Colours, indicator and title styles of a tab navigator, resolved for the current theme.
 */
data class TabNavigatorTheme(
    @ColorInt val backgroundColor: Int,
    @ColorInt val indicatorColor: Int,
    val indicatorHeightDP: Int,
    @ColorInt val indicatorBackgroundColor: Int,
    val selectedTitleStyle: TextViewStyle,
    val unselectedTitleStyle: TextViewStyle,
    val topPaddingDp: Int,
    val bottomPaddingDp: Int,
)
