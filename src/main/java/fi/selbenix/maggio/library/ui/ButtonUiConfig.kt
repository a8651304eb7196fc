/*
 * Groups a button's styling; underline defaults to false, and height in dp and text gradient
 * default to null.
 */
package fi.selbenix.maggio.library.ui

import android.content.res.ColorStateList

public data class ButtonUiConfig(
    val font: UiConfig.Font,
    val textColor: ColorStateList,
    val background: SettingsBackgroundConfig,
    val isAllCaps: Boolean,
    val underline: Boolean = false,
    val heightDp: Int? = null,
    val textGradient: ResolvedLinearGradient? = null,
)
