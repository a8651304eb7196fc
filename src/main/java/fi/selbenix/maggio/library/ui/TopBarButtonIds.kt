/*
 * Holds the string ids of the top bar buttons as compile-time constants and says which of them act
 * as toggles: only BOOKMARK does, and any other string, unknown ones included, gives false.
 */
package fi.selbenix.maggio.library.ui

class TopBarButtonIds {
    companion object {
        const val DOWNLOADS = "Downloads"

        const val SETTINGS = "Settings"

        const val SEARCH = "Search"

        const val SHARE = "Share"

        const val BOOKMARK = "Bookmark"

        const val NOTIFICATIONS = "Notifications"

        fun isToggleButton(buttonId: String): Boolean {
            return (
                when (buttonId) {
                    BOOKMARK -> true
                    else -> false
                }
            )
        }
    }
}
