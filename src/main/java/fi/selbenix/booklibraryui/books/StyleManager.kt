/*
 * Keeps the reader's theme and font size in SharedPreferences, with separate stored themes for
 * dark and light system mode. Both values are loaded once at construction, and each setter writes
 * to preferences only when the value changes.
 */
package fi.selbenix.booklibraryui.books

import android.content.Context
import android.content.SharedPreferences

import fi.selbenix.common.utils.isDarkModeEnabled

public class StyleManager(
    private val preferences: SharedPreferences,
    private val context: Context
) {
    /**
     * Picked once in init, so this instance does not notice if the system dark mode changes
     * afterwards.
     */
    private val currentViewModeKey: String
    private var _theme: Theme
    private var _fontSize: Int

    public var fontSize: Int
        get() {
            return _fontSize
        }
        set(fontSize) {
            if (_fontSize == fontSize) {
                return
            }
            this._fontSize = fontSize

            val editor = preferences.edit()
            editor.putInt(FONT_SIZE_KEY, this._fontSize)
            editor.apply()
        }

    public var theme: Theme
        get() {
            return _theme
        }
        set(theme) {
            // Themes are compared by identifier, so setting a different Theme object with the same
            // identifier writes nothing.
            if (_theme.identifier == theme.identifier) {
                return
            }
            this._theme = theme;

            val editor = preferences.edit()
            editor.putString(currentViewModeKey, this._theme.identifier)
            editor.apply()
        }

    init {
        currentViewModeKey = if (context.isDarkModeEnabled()) THEME_DARK_KEY else THEME_KEY
        // Falls back to 5 when nothing was stored. The value then goes through
        // BookLayoutSpec.fontSizeFromInt before use.
        val fontSize = preferences.getInt(FONT_SIZE_KEY, 5)

        _theme = getThemeForCurrentViewMode()
        _fontSize = BookLayoutSpec.fontSizeFromInt(fontSize)
    }

    /**
     * Returns the default theme when no identifier is stored or when the stored identifier matches
     * no known theme.
     */
    private fun getThemeForCurrentViewMode(): Theme {
        preferences.getString(currentViewModeKey, null)?.let { themeIdentifier ->
            Theme.getThemeWithIdentifier(themeIdentifier)?.let { theme ->
                return theme
            }
        }

        return Theme.getDefaultTheme(context)
    }

    private companion object {
        private const val THEME_KEY = "RichieBooksThemeIdentifier"
        private const val THEME_DARK_KEY = "RichieBooksThemeDarkIdentifier"
        private const val FONT_SIZE_KEY = "RichieBooksFontSize"
    }
}
