/*
 * Closed set of top-bar title styles: hidden, back, app logo at a position, or a text title.
 */
package fi.selbenix.maggio.library.ui

import fi.selbenix.maggio.library.ui.config.AppLogoPosition

public sealed interface TopBarTitleMode {
    public data object Hidden : TopBarTitleMode
    public data object Back : TopBarTitleMode
    public data class Logo(val logoPosition: AppLogoPosition) : TopBarTitleMode
    public data class Title(val title: String) : TopBarTitleMode
}
