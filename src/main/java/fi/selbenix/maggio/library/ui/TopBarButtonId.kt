package fi.selbenix.maggio.library.ui

/**
 * A top bar button: one of the built-in buttons, named as in TopBarButtonIds, or a custom button
 * from the appconfig's identified buttons, known by its name.
 */
sealed class TopBarButtonId(open val name: String) {
    object Settings : TopBarButtonId(TopBarButtonIds.SETTINGS)
    object Search : TopBarButtonId(TopBarButtonIds.SEARCH)
    object Notifications : TopBarButtonId(TopBarButtonIds.NOTIFICATIONS)
    object Share : TopBarButtonId(TopBarButtonIds.SHARE)
    object Bookmark : TopBarButtonId(TopBarButtonIds.BOOKMARK)
    object Downloads : TopBarButtonId(TopBarButtonIds.DOWNLOADS)
    data class Custom(override val name: String) : TopBarButtonId(name)

    fun isToggleButton(): Boolean = TopBarButtonIds.isToggleButton(name)

    override fun toString(): String = name
}
