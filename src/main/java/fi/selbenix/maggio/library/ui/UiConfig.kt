/*
 * Groups optional fonts, colours, card background and toggle styling used to theme settings text
 * and toggle controls.
 */
package fi.selbenix.maggio.library.ui

import android.graphics.Typeface

data class UiConfig(
    val titleFont: Font?,
    val titleColor: Int? = null,
    val descriptionFont: Font?,
    val descriptionColor: Int? = null,
    val cardBackground: SettingsBackgroundConfig? = null,
    val toggleFont: Font? = null,
    val toggleSelectionColor: Int? = null,
) {
    data class Font(val typeface: Typeface, val size: Float)
}
