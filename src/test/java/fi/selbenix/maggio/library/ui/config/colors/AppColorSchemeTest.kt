/*
 * Tests check how AppColorScheme.from turns an AppColorConfiguration into Material roles. The
 * button fill becomes primary, the text colour is drawn on it, and the news background becomes
 * background. Container roles come from MaterialColors.getColorRoles of the primary colour's light
 * and dark values. When the fill and the news background are transparent, the text colour becomes
 * primary, onPrimary is derived from it, and the library background is used.
 */
package fi.selbenix.maggio.library.ui.config.colors

import android.graphics.Color
import com.google.android.material.color.MaterialColors
import fi.selbenix.common.appconfig.ColorGroup
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The Material colour roles that the library derives from the appconfig's colours. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AppColorSchemeTest {
    private val text = ColorGroup(Color.rgb(0x10, 0x40, 0xC0))
    private val fill = ColorGroup(Color.rgb(0xC0, 0x20, 0x20))
    private val news = ColorGroup(Color.rgb(0xF0, 0xF0, 0xE0))
    private val library = ColorGroup(Color.rgb(0xE0, 0xE0, 0xF0))

    /**
     * Every slot is grey except the news background, library background, text colour and button
     * fill (constructor arguments 3, 5, 7 and 14), so any non-grey role must come from one of
     * those four.
     */
    private fun colors(buttonFill: ColorGroup, newsBackground: ColorGroup): AppColorConfiguration {
        val any = ColorGroup(Color.GRAY)
        return AppColorConfiguration(
            any, any, newsBackground, any, library, any, text, any, any, any, any, any, any, buttonFill, any, any,
            any, any, any, any, any, IntArray(0),
            TabBarColorConfiguration(any, any, any, any, any, any, any, any),
            ReaderColorConfiguration(any),
        )
    }

    @Test
    fun buttonFillIsPrimaryAndTextIsOnPrimary() {
        val scheme = AppColorScheme.from(colors(buttonFill = fill, newsBackground = news))
        assertEquals(fill, scheme.primary)
        assertEquals(text, scheme.onPrimary)
        assertEquals(news, scheme.background)
        // Passing true asks for light-theme roles, which is why they are compared with the
        // scheme's light values.
        val roles = MaterialColors.getColorRoles(fill.light, true)
        assertEquals(roles.accentContainer, scheme.primaryContainer.light)
        assertEquals(roles.onAccentContainer, scheme.onPrimaryContainer.light)
    }

    @Test
    fun aColourWithOneValueForBothModesGetsDarkContainerRoles() {
        val scheme = AppColorScheme.from(colors(buttonFill = fill, newsBackground = news))
        // The fill was built from one colour, yet its dark container roles are the dark-theme
        // (false) roles of fill.dark, not the light ones.
        val dark = MaterialColors.getColorRoles(fill.dark, false)
        assertEquals(dark.accentContainer, scheme.primaryContainer.dark)
        assertEquals(dark.onAccentContainer, scheme.onPrimaryContainer.dark)
    }

    @Test
    fun withoutButtonFillTheTextColourIsPrimaryAndOnPrimaryIsDerived() {
        // Transparent counts as unset: both the fill and the news background fall back.
        val scheme = AppColorScheme.from(colors(buttonFill = ColorGroup.transparent, newsBackground = ColorGroup.transparent))
        assertEquals(text, scheme.primary)
        assertEquals(MaterialColors.getColorRoles(text.light, true).onAccent, scheme.onPrimary.light)
        assertEquals(MaterialColors.getColorRoles(text.dark, false).onAccent, scheme.onPrimary.dark)
        // A transparent news background falls back to the library background.
        assertEquals(library, scheme.background)
    }
}
