/*
 * Styles buttons and text buttons from configuration objects. Two internal overloads take an Int
 * or a ColorStateList text color. They apply typeface, size, color, background and caps in the
 * same way. The public ButtonDisplayConfig version resolves the font by name and the colors with
 * the button's context. It also builds a rounded, bordered background before delegating to the
 * matching overload. configureTextButtonStyle styles a plain TextView, including a text gradient
 * and an underline toggle.
 */
package fi.selbenix.maggio.library.ui.config

import android.content.res.ColorStateList
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.widget.Button
import android.widget.TextView

import fi.selbenix.maggio.library.assetpacks.typeface
import fi.selbenix.maggio.library.standalone.R
import fi.selbenix.maggio.library.ui.ButtonUiConfig
import fi.selbenix.maggio.library.ui.TextGradient
import fi.selbenix.maggio.library.ui.createRoundBorderBackground

internal fun configureButtonStyle(
    button: Button,
    typeface: Typeface,
    textSize: Float,
    textColor: Int,
    background: Drawable,
    allCaps: Boolean
) {
    button.typeface = typeface
    // Sizes are in scaled pixels, so 14f renders as 14sp and follows the user's font scale.
    button.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize)
    button.setTextColor(textColor)
    button.background = background
    button.setAllCaps(allCaps)
}

/**
 * A ColorStateList lets the text color change with the button's state, such as pressed or
 * disabled.
 */
internal fun configureButtonStyle(
    button: Button,
    typeface: Typeface,
    textSize: Float,
    textColor: ColorStateList,
    background: Drawable,
    allCaps: Boolean
) {
    button.typeface = typeface
    button.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize)
    button.setTextColor(textColor)
    button.background = background
    button.setAllCaps(allCaps)
}

fun configureButtonStyle(button: Button, config: ButtonDisplayConfig) {
    configureButtonStyle(
        button = button,
        typeface = typeface(config.font.name),
        textSize = config.font.size,
        textColor = config.textColor.colorForCurrentTheme(button.context),
        background = createRoundBorderBackground(
            radius = button.resources.getDimension(R.dimen.m_button_corner_radius),
            innerColor = config.backgroundColor.colorForCurrentTheme(button.context),
            borderWidth = button.resources.getDimension(R.dimen.m_button_stroke_width),
            borderColor = config.borderColor.colorForCurrentTheme(button.context)
        ),
        allCaps = config.allCaps
    )
}

fun configureTextButtonStyle(view: TextView, config: ButtonUiConfig) {
    view.typeface = config.font.typeface
    view.setTextSize(TypedValue.COMPLEX_UNIT_SP, config.font.size)
    view.setTextColor(config.textColor)
    TextGradient.apply(view, config.textGradient)
    view.isAllCaps = config.isAllCaps
    // Only the underline bit is changed, so other paint flags survive. For example, flags 1
    // (anti-alias) become 1 or 8 = 9 when underlined, and 9 and not 8 = 1 when not.
    view.paintFlags = if (config.underline) {
        view.paintFlags or Paint.UNDERLINE_TEXT_FLAG
    } else {
        view.paintFlags and Paint.UNDERLINE_TEXT_FLAG.inv()
    }
}
