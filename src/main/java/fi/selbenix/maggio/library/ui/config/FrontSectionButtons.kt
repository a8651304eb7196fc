package fi.selbenix.maggio.library.ui.config

import fi.selbenix.maggio.library.ui.TopBarButtonId

/**
 * The built-in buttons of a section front's top bar: search, then settings, each when the
 * appconfig configures it. Without a top bar config there are none.
 */
fun TopBarConfig?.frontSectionButtons(): List<TopBarButtonId> {
    this ?: return emptyList()
    return listOfNotNull(
        searchConfig?.let { TopBarButtonId.Search },
        settingsConfig?.let { TopBarButtonId.Settings },
    )
}
