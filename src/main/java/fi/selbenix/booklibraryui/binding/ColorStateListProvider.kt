/*
 * Supplies the text and tint color lists that bindings use for buttons, the tab bar, the audiobook
 * remaining-time label and the library edit-mode actions. Each property pairs view states with
 * colors read from ColorProvider and passes them to ColorStateListBuilder. The getters are custom,
 * so every read builds a new ColorStateList from the ColorProvider values current at that moment.
 */
package fi.selbenix.booklibraryui.binding

import android.content.res.ColorStateList
import androidx.databinding.BaseObservable
import fi.selbenix.common.utils.ColorStateListBuilder

object ColorStateListProvider : BaseObservable() {

    /**
     * For review buttons, the pressed state uses the review background color, so pressed text
     * matches that background rather than the normal text color.
     */
    val reviewButtonTitle: ColorStateList
        get() = ColorStateListBuilder.build {
            addState(android.R.attr.state_pressed, ColorProvider.bookDetailsReviewBackgroundColor)
            // A negated attribute marks a state that must be absent, so this entry covers views
            // that are not enabled.
            addState(-android.R.attr.state_enabled, ColorProvider.buttonDisabledColor)
            // A null state is added last as the entry for any other state.
            addState(null, ColorProvider.bookDetailsTextColor)
        }

    val buttonTitle: ColorStateList
        get() = ColorStateListBuilder.build {
            addState(android.R.attr.state_pressed, ColorProvider.bookDetailsTextColor)
            addState(-android.R.attr.state_enabled, ColorProvider.buttonDisabledColor)
            addState(null, ColorProvider.bookDetailsTextColor)
        }

    /**
     * All three entries give the same color, so the text stays one color whether pressed, disabled
     * or idle.
     */
    val buttonTitleInverted: ColorStateList
        get() = ColorStateListBuilder.build {
            addState(android.R.attr.state_pressed, ColorProvider.invertedButtonText)
            addState(-android.R.attr.state_enabled, ColorProvider.invertedButtonText)
            addState(null, ColorProvider.invertedButtonText)
        }

    /**
     * This list has no pressed entry: it only tells enabled from disabled.
     */
    val audiobooksTotalTimeRemaining: ColorStateList
        get() = ColorStateListBuilder.build {
            addState(-android.R.attr.state_enabled, ColorProvider.playerDarkTintColor)
            addState(null, ColorProvider.playerMainTintColor)
        }

    /**
     * This list keys on the selected state rather than pressed, so tab items change color as the
     * selection moves.
     */
    val tabBar: ColorStateList
        get() = ColorStateListBuilder.build {
            addState(android.R.attr.state_selected, ColorProvider.tabBarTintSelectedColor)
            addState(null, ColorProvider.tabBarTintUnselectedColor)
        }

    val emptyLibraryTitle: ColorStateList
        get() = ColorStateListBuilder.build {
            addState(android.R.attr.state_pressed, ColorProvider.emptyLibraryButtonBackgroundColor)
            addState(null, ColorProvider.emptyLibraryButtonTextColor)
        }

    val editModeDelete: ColorStateList
        get() = ColorStateListBuilder.build {
            addState(android.R.attr.state_pressed, ColorProvider.libraryEditModeDeleteButtonTextPressedColor)
            addState(
                -android.R.attr.state_enabled,
                ColorProvider.libraryEditModeDeleteButtonTextDisabledColor
            )
            addState(null, ColorProvider.libraryEditModeDeleteButtonTextDefaultColor)
        }

    val editModeSelectAll: ColorStateList
        get() = ColorStateListBuilder.build {
            addState(
                android.R.attr.state_pressed, ColorProvider.libraryEditModeSelectAllButtonTextPressedColor
            )
            addState(
                -android.R.attr.state_enabled,
                ColorProvider.libraryEditModeSelectAllButtonTextDisabledColor
            )
            addState(null, ColorProvider.libraryEditModeSelectAllButtonTextDefaultColor)
        }
}
